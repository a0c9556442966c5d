/*
 * Bridges a waiting server request to the information or capture screen below Android 8.0.
 * onCreate starts the screen named by the TYPE extra for a result. onActivityResult picks the
 * reply out of the returned data, and SendResponse passes it to the observer set through
 * setObserver, then closes the activity. The observer has to be set before this activity starts,
 * because its reply is what ends the server's wait.
 */
package com.pelderex.pb510.socket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelderex.rdservice.CaptureActivity;
import com.pelderex.rdservice.Information;

public class SSLSocketInterface extends Activity {

	String type = "TYPE";
	String transactionType = "";
	String pidoption = "";
	String strDeviceInfo = "";
	String strRDServiceInfo = "";

	String captureResponseXML = "";
	/**
	 * Static, so it is set by RDServiceHTTPServer before the activity exists.
	 */
	private static SocketInterface socketInterface;

	public static void setObserver(SocketInterface observer) {
		socketInterface = observer;
	}

	protected static String PID_DATA = "PID_DATA";
	protected static String DeviceINFO_KEY = "DEVICE_INFO";
	protected static String RD_SERVICE_INFO = "RD_SERVICE_INFO";
	protected static String PID_OPTIONS = "PID_OPTIONS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intentGet = getIntent();
		transactionType = intentGet.getStringExtra(type);

		// Both info kinds use request code 0; only RD_SERVICE_INFO adds the "status" extra to the
		// screen's intent.
		if (transactionType.equalsIgnoreCase(RD_SERVICE_INFO) || transactionType.equalsIgnoreCase(DeviceINFO_KEY)) {

			Intent intent = new Intent(this, Information.class);
			if (transactionType.equalsIgnoreCase(RD_SERVICE_INFO))
				intent.putExtra("status", "");
			startActivityForResult(intent, 0);
		} else if (transactionType.equalsIgnoreCase(PID_OPTIONS)) {

			String pidOptions = intentGet.getStringExtra(PID_OPTIONS);
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra(PID_OPTIONS, pidOptions);
			// Request code 1 marks a capture, whose result carries PID_DATA.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	protected void onDestroy() {

		// Close the socket before finishing the activity.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The close runs on a separate thread, so onDestroy does not wait for it.
				if (SSLSocketCommunication.sslSocket != null) {
					try {
						SSLSocketCommunication.sslSocket.close();
						SSLSocketCommunication.sslSocket = null;

					} catch (Exception e) {
						System.out.println("Exception:" + e.getMessage());
					}
				}
			}
		}).start();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			Log.d("RDService", "RequestCode:" + requestCode);
			if (requestCode == 0) {
				// Both extras are read; transactionType decides which one is sent back.
				strDeviceInfo = data.getStringExtra(DeviceINFO_KEY);
				strRDServiceInfo = data.getStringExtra(RD_SERVICE_INFO);
				if (transactionType.equalsIgnoreCase(RD_SERVICE_INFO)) {
					SendResponse(strRDServiceInfo);
				} else if (transactionType.equalsIgnoreCase(DeviceINFO_KEY)){
					SendResponse(strDeviceInfo);
				}

			} else if (requestCode == 1) {
				captureResponseXML = data.getStringExtra(PID_DATA);
				SendResponse(captureResponseXML);
			}
		} catch (Exception ex) {
			// no result (the screen was cancelled): the request is answered empty, as on dismissal
			SendResponse("");
		}

	}

	private void SendResponse(String strData) {
		try {
			// Calls the server's setResponse, which releases the thread waiting in serve.
			socketInterface.setResponse(strData);
		} catch (Exception ex) {
			System.out.println("Exception:" + ex.getMessage());
		} finally {
			// Posted to the UI thread from finally, so the activity closes even when the observer
			// is null or throws.
			Runnable finishRunnable = new Runnable() {
				@Override
				public void run() {
					finish();
				}
			};
			runOnUiThread(finishRunnable);
		}
	}

}
