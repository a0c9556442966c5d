/*
 * Opens the information screen (request code 0) or the capture screen (request code 1) named by
 * the TYPE extra. When the result arrives it reads the matching extra on a worker thread and then
 * finishes. Unlike SSLSocketInterface, it holds no observer.
 */
package com.pelderex.pb510.socket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelderex.rdservice.CaptureActivity;
import com.pelderex.rdservice.Information;

public class SocketInterfaceActivity extends Activity {

	String type = "TYPE";
	String transactionType = "";
	String strDeviceInfo = "";
	String strRDServiceInfo = "";

	String captureResponseXML = "";

	protected static String PID_DATA = "PID_DATA";
	protected static String DeviceINFO_KEY = "DEVICE_INFO";
	protected static String RD_SERVICE_INFO = "RD_SERVICE_INFO";
	protected static String PID_OPTIONS = "PID_OPTIONS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intentGet = getIntent();
		transactionType = intentGet.getStringExtra(type);

		// Both info kinds launch the same intent; they differ only in which result extra is read
		// afterwards.
		if (transactionType.equalsIgnoreCase(RD_SERVICE_INFO)
				|| transactionType.equalsIgnoreCase(DeviceINFO_KEY)) {

			Intent intent = new Intent(this, Information.class);
			startActivityForResult(intent, 0);
		} else if (transactionType.equalsIgnoreCase(PID_OPTIONS)) {

			String pidOptions = intentGet.getStringExtra(PID_OPTIONS);
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra(PID_OPTIONS, pidOptions);
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onDestroy() {

		// Close the socket before finishing the activity.
		if (SocketCommunication.socket != null) {
			// The close runs on a separate thread, so onDestroy does not wait for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SocketCommunication.socket.close();
						SocketCommunication.socket = null;
					} catch (Exception ex) {
					}
				}
			}).start();
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			if (requestCode == 0) {
				// Both extras are read; transactionType decides which field is passed on.
				strDeviceInfo = data.getStringExtra(DeviceINFO_KEY);
				strRDServiceInfo = data.getStringExtra(RD_SERVICE_INFO);

				if (transactionType.equalsIgnoreCase(RD_SERVICE_INFO)) {
					// SendResponse runs on a worker thread, so onActivityResult returns at once.
					new Thread(new Runnable() {
						public void run() {
							SendResponse(strRDServiceInfo);
						}
					}).start();

				} else if (transactionType.equalsIgnoreCase(DeviceINFO_KEY)) {
					new Thread(new Runnable() {
						public void run() {
							SendResponse(strDeviceInfo);
						}
					}).start();
				}
			} else if (requestCode == 1) {
				captureResponseXML = data.getStringExtra(PID_DATA);

				new Thread(new Runnable() {
					public void run() {
						SendResponse(captureResponseXML);
					}
				}).start();

			}

		} catch (Exception ex) {
			// A cancelled screen returns null data, whose getStringExtra call throws, so this path
			// runs directly on the calling thread.
			SendResponse("");
		}

	}

	/**
	 * Ends this activity.
	 */
	private void SendResponse(String strData) {
		finish();
	}

}
