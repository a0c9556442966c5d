/*
 * Runs as a started Android service that asks ManagementService for a device update every 15
 * minutes and acts on the reply. A Timer thread calls CheckForUpdate, which either rotates keys,
 * directly or only after a SafetyNet attestation depending on Utilities checks, or opens the
 * OpenPlaystore activity with an update URL. The attestation result arrives later on
 * mSuccessListener, which repeats the key rotation step once the server accepts the token. A
 * failed rotation, or an update reply without a URL, ends in UpdateSynch(0).
 */
package com.pelderex.pb510.rdservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.requestdetails.MetaDataFromDevice;
import com.pelderex.requestdetails.TransactionResponseData;

import java.util.Timer;
import java.util.TimerTask;

import org.spongycastle.util.encoders.Base64;

public class CheckForUpdateRequest extends Service {
	
	String TAG = "Update Service";
	String SerialNumber = null;
	String model = null;
	/**
	 * Both are 900,000 ms, so the first check also waits 15 minutes after each start command.
	 */
	long starttime = 15 * 60 * 1000;//15 min
	long period = 15 * 60 * 1000; //15 min

	boolean timerThread = false;
	String internalID = "";
	private Timer timer = null;
	int attempts = 1;
	
	/**
	 * Handles the attestation token: Utilities builds a request from it, and two sentinel replies
	 * stop here. Only a parsed reply whose ErrCode equals the success code as a decimal string
	 * triggers KeyRotation; every exception is swallowed.
	 */
	private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
		@Override
		public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
			String token = attestationResponse.getJwsResult();
			if (token != null && !token.isEmpty()) {
				try {
					String responseGenerated = new Utilities().CheckAndGenerateSafetyNetRequest(CheckForUpdateRequest.this,
							token);
					if (responseGenerated.equals("SerialNumberisEmpty")) {
						return;
					}
					if (responseGenerated.equals("XMLFORMATIONFAILED")) {
						return;
					}
					TransactionResponseData RespData = new ServerRequestMain()
							.SplitInputXML(responseGenerated);
					if (RespData == null) {
						return;
					}
					String ErrCode = RespData.ErrCode();
					if (ErrCode.equals(TransactionErrorCodes.PB_ERRORCODE_SUCCESS + "")) {
						ManagementService msobj = new ManagementService(CheckForUpdateRequest.this);
						int ReturnResponse= msobj.KeyRotation();
						if(ReturnResponse!=TransactionErrorCodes.PB_ERRORCODE_SUCCESS)
							msobj.UpdateSynch(0);
					}
				}catch (Exception e){
				}
			}
		}
	};
	
	/**
	 * Attestation failures are ignored, so nothing happens until the next timer tick runs
	 * CheckForUpdate again.
	 */
	private OnFailureListener mFailureListener = new OnFailureListener() {
		@Override
		public void onFailure(Exception e) {
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Service onStartCommand");

		try {
			// Cancelling the previous timer first keeps repeated start commands from stacking
			// timers.
			if(timer!=null)
				this.timer.cancel();
		}catch(Exception error){

		}
		//Schedule the periodic update check
		try {
			this.timer = new Timer();
			this.timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					CheckForUpdate();
				}
			}, this.starttime, this.period);
		}catch (Exception error){
			this.timerThread = false;
			if(timer!=null)
				this.timer.cancel();
		}
		// The system restarts the service after killing it.
		return START_STICKY;
	}
	
	/**
	 * Runs on the Timer thread; any exception is only logged, so a failed check waits for the next
	 * period.
	 */
	private void CheckForUpdate(){
		try {
				Log.i("CheckForUpdate","started!!");				
				ManagementService objmanag = new ManagementService(this);
				int estatus = objmanag.PBDeviceUpdateRequest();
				if(estatus == TransactionErrorCodes.PB_ERRORCODE_SUCCESS){
					TransactionResponseData RespData = objmanag.GetTransactionResponseData();
					if(RespData!=null){
						int key_R_status = objmanag.isKeyRotationRequired(RespData);
						if(key_R_status == TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED){
							// Non-alphanumeric characters are stripped from the device name before
							// both Utilities checks receive it.
							String deviceName = MetaDataFromDevice.getDeviceName().replaceAll("[^a-zA-Z0-9]", "");
							if (new Utilities().NeedToCheckRootorNot(this, deviceName)) {
								//Check for safetynet service requirement
								int isSafeRequired = new Utilities().isSafetynetRequired(this, false, deviceName);
								// A missing scanner stops the check with neither key rotation nor
								// UpdateSynch.
								if(isSafeRequired == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND){
									return;
								}
								if (isSafeRequired == TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED
										|| isSafeRequired == TransactionErrorCodes.PB_ERRORCODE_HOST_DEVICE_ROOTED_CHECK_NOT_REQUIRED) {
									ManagementService objmanag1 = new ManagementService(this);
									int status = objmanag1.KeyRotation();
									if (status != TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
										objmanag1.UpdateSynch(0);
									}
								}else{
									SendSafetyNetRequest(this);
								}
							} else {
								ManagementService objmanag1 = new ManagementService(this);
								int status = objmanag1.KeyRotation();
								if (status != TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
									objmanag1.UpdateSynch(0);
								}
							}
						}			
					}
				}else if (estatus == TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE) {
					TransactionResponseData RespData = objmanag.GetTransactionResponseData();
					if(RespData!=null){
						if(RespData.URL()!=null && !RespData.URL().isEmpty()){
							openPlaystore(RespData.URL());
						}else{
							objmanag.UpdateSynch(0);
						}
					} else {
						objmanag.UpdateSynch(0);
					}
				}
		}catch (Exception e){
			Log.i("CheckForUpdate",""+e.getMessage());
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context; the URL
	 * travels in the extra named URL.
	 */
	protected void openPlaystore(String playstoreUrl){
		try{
		Intent intent = new Intent(getBaseContext(), OpenPlaystore.class);
		intent.putExtra("URL", playstoreUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		}catch(Exception e){}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (timer != null)
			this.timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Sets internalID to the model followed by the serial only when the scanner call succeeds and
	 * both values are non-empty; an exception clears both.
	 */
	private void getSerialNumber(){
		try {
			AuthRequestMain rd = new AuthRequestMain();
			rd.setApplicationContext(getBaseContext());
			int ret = rd.GetSerialNumberFromScanner();
			if(ret==PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS)
			{
				SerialNumber = rd.SerialNumber();
				model = rd.GetConnectedDeviceModel(getBaseContext());
				if(SerialNumber==null || SerialNumber.isEmpty()){
					return;
				}
				if(model==null || model.isEmpty()){
					return;
				}
				internalID = model+SerialNumber;
			}

		}catch (Exception e){
			SerialNumber = null;
			model = null;
		}
	}
	
	protected void SendSafetyNetRequest(Context context){
		try {
			ServerRequestMain srequest = new ServerRequestMain();
			// Appending the current time makes the nonce differ between attempts.
			byte[] nonce = CheckDevices.getRequestNonce(CheckDevices.nounce + System.currentTimeMillis());
			boolean isInternetAvailable = srequest.isNetworkAvailable(this);
			// Without a network no attestation is sent, so no key rotation follows from this call.
			if(isInternetAvailable){
				// Listeners are not bound to an Activity, since this runs from a Service
				SafetyNet.getClient(context).attest(nonce,
						new String(Base64.decode(getApplicationContext().getResources().getString(R.string.safety_net_api_key))))
						.addOnSuccessListener(mSuccessListener)
						.addOnFailureListener(mFailureListener);
			}
		}catch (Exception e){

		}
	}
}
