/*
 * An Android activity that checks a connected scanner and drives it through update, key rotation,
 * registration and optional SafetyNet attestation before it closes. onCreate reads the serial
 * number and model on a worker thread. If both are present, initManagementClient starts the web
 * server service and either finishes at once or runs UpdateRequest. UpdateRequest's outcome leads
 * to a root check, then to KeyRotation, RegistrationRequest or a SafetyNet attestation; an
 * attestation whose JWS is non-empty goes to SafetyNetRequest, which again leads to KeyRotation or
 * RegistrationRequest. Each AsyncTask shows a progress dialog that cannot be cancelled. Most
 * failures end in showdialog, which closes the activity when OK is pressed.
 */
package com.pelderex.pb510.rdservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.requestdetails.MetaDataFromDevice;
import com.pelderex.requestdetails.TransactionResponseData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import org.spongycastle.util.encoders.Base64;

public class CheckDevices  extends Activity{
    /**
     * Prefix used in the dialog title and in user messages.
     */
    public static String TAG = "PB510";
    private static final String HOST_DEVICE_NAME="";
    /**
     * Fixed text joined with the current time in SendSafetyNetRequest and passed to
     * getRequestNonce, so each attestation gets a different nonce.
     */
    public static String nounce = "PrecisionPB510RDService";

    private final Random mRandom = new SecureRandom();
    static PBDatabase pbDatabase;
    /**
     * Written by the worker thread in initManagementClient: true when the device is already
     * updated or not yet registered, false otherwise.
     */
    protected boolean isToastRequired=false;
    /**
     * Created in onCreate and later read by SafetyNetRequest through CheckDevices.this. The nested
     * tasks and initManagementClient's worker create their own local ManagementService instances
     * instead.
     */
    ManagementService managementService=null;

    private static final int REQUEST_WRITE_STORAGE=112;
    private static final int REQUEST_WIFI_STATE = 113;
    private static final int REQUEST_INTERNET= 114;
    private static final int REQUEST_NETWORK_STATE=115;
    private static final int REQUEST_COARSE_LOCATION=116;
    private static final int REQUEST_FINE_LOCATION=117;
     /**
      * Set to false by SafetyNetRequest just before it starts KeyRotation.
      */
     boolean isKeyRotationRequired=false;

    /**
     * Filled by UpdateRequest.onPostExecute with the device name reduced to letters and digits.
     * That form is what the root and SafetyNet checks receive.
     */
    String deviceName=null;
    String packageName=null;
    PackageInfo packageInfo=null;
    private  String ACTION_USB_PERMISSION = "com.pelderex.pb510.rdservice.USB_PERMISSION";

    /**
     * Result of doing SafetyNet attestation. This is an opaque JWS string.
     */
    private String mResult = null;

    /**
     * Listener for when the SafetyNet Attestation API has responded.
     */

    private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener =
            new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                // Registered with an Activity in SendSafetyNetRequest, so the Tasks API calls it
                // on the main thread and only while that activity is active.
                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse response) {


                    // Kept in mResult as well as passed on to SafetyNetRequest.
                    mResult = response.getJwsResult();
                    // A null or empty JWS counts as a failed attestation and shows a dialog that
                    // closes the activity.
                    if(mResult==null|| mResult.isEmpty())
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showdialog("SafetyNet validation failed",0,null,true);

                            }
                        });
                    }
                    else
                    {
                        // A non-empty JWS goes to SafetyNetRequest, whose doInBackground sends it
                        // off the main thread.
                        new SafetyNetRequest().execute(mResult);
                    }
                }
            };

    /**
     * Listener for the case when the SafetyNet Attestation API has an error.
     */
    private OnFailureListener mFailureListener = new OnFailureListener() {
        // Runs when attestation cannot be obtained. It clears any earlier result and ends the flow
        // through a closing dialog.
        @Override
        public void onFailure(Exception e) {
            mResult = null;
            try
            {
                // Any exception from building the dialog is ignored, so on that path the activity
                // stays open with nothing shown.
                showdialog("SafetyNet validation failed",0,null,true);
            }
            catch (Exception e1)
            {}
        }
    };



    /**
     * Returns a sequence of bytes to use as the request's nonce value. This is 24 bytes of
     * randomness followed by the bytes of the given string.
     */
    public static byte[] getRequestNonce(String data) {
        // The returned array is 24 random bytes followed by data in the platform's default
        // charset. For example, a 10-character ASCII string gives 34 bytes. Each call draws fresh
        // random bytes, so equal input never yields equal output.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        try {
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(nonce);
            bytes.write(nonce);
            // A null data throws NullPointerException here; that exception is not caught, because
            // only IOException is handled.
            bytes.write(data.getBytes());
        } catch (IOException e) {
            // write(byte[]) is inherited from OutputStream and declares IOException, so this catch
            // is needed to compile; on that path the caller receives null.
            return null;
        }
        return bytes.toByteArray();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_devices);

        // Must exist before the worker thread starts, because that thread and SafetyNetRequest
        // both use this instance.
        managementService=new ManagementService(this);

        // The scanner query and the start-up decision run on a separate thread, leaving the main
        // thread free. Every UI step is posted back with runOnUiThread.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // getSerialNumber is called first; SerialNumber() and Model() are read only
                    // after it returns.
                    managementService.getSerialNumber();
                    String serialNumber=managementService.SerialNumber();
                    String modelNo=managementService.Model();
                    // A missing or empty serial number or model stops the flow: the dialog closes
                    // the activity and initManagementClient is never reached.
                    if(serialNumber==null||serialNumber.isEmpty()
                            ||modelNo==null||modelNo.isEmpty())
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showdialog("Please check whether the "+TAG+" scanner connected properly",0,null,true);
                            }
                        });
                    }
                    else {

                        // Called from the worker thread. initManagementClient itself posts its UI
                        // work and starts its own thread.
                        initManagementClient();
                    }

                }
                catch (Exception e)
                {}
                finally {

                }

            }
        });
        thread.start();

    }
    /**
     * Reached only from showdialog when isupdate is 1. If Google Play services report SUCCESS, the
     * store page for this app's own package opens and url is ignored. Otherwise url is downloaded
     * directly. For example, no Play services and a null url gives the "Update ... failed" dialog.
     */
    protected void openPlaystore(String url)
    {
        try {



            String packageName=getPackageName();
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            final int isAvailable = apiAvailability.isGooglePlayServicesAvailable(this);
            if(isAvailable==ConnectionResult.SUCCESS)
            {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
                startActivity(intent);
            }
            else
            {
                if(url!=null&&!url.isEmpty())
                {
                    ServerRequestMain serverRequestMain=new ServerRequestMain();
                    // The network check comes before the download, so UpdateRDService is never
                    // started offline.
                    if(!serverRequestMain.isNetworkAvailable(this))
                    {
                        showdialog("Please check the network connectivity to update "+TAG+" RD Service",0,null,true);
                        return;
                    }
                    // UpdateRDService downloads from url and reports its result in a dialog.
                    new UpdateRDService(url).execute();
                }
                else
                {
                    showdialog("Update "+TAG+" RD Service failed",0,null,true);
                }
            }
        }
        catch (Exception e)
        {}

    }
    /**
     * Returns true only if a running service has exactly the class name below. It returns false
     * when none matches or any exception occurs.
     */
    private boolean isServiceRunning() {



        try {
             boolean isRunning=false;
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // Integer.MAX_VALUE puts no limit on how many running services are listed.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

                if ("com.pelderex.pb510.rdservice.CheckForUpdateRequest".equals(service.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
            return  isRunning;
        }
        catch (Exception e)
        {

        }
        return  false;
    }
    /**
     * Shows a modal message with a single OK button. isupdate equal to 1 makes OK call
     * openPlaystore(url), and isfinishRequired makes OK finish the activity. Both can apply, in
     * that order. Because the dialog is built with CheckDevices.this and shown at once, callers
     * run it on the main thread.
     */
    private void showdialog(final String message , final int isupdate , final String url, final boolean isfinishRequired)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(CheckDevices.this);

            builder.setTitle("Precision "+TAG+" Management Client");

            // setCancelable(false) means back and outside taps do not dismiss it, so the only exit
            // is OK and the actions it triggers.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                    if(isupdate==1)
                                    {
                                        openPlaystore(url);
                                    }

                                    // With false, for example the update dialog that carries a
                                    // download URL, the activity stays open after OK, so the store
                                    // or download can run.
                                    if(isfinishRequired)
                                    {
                                        finish();
                                    }

                                }
                            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception e)
        {

        }
        finally {

        }

    }

    /**
     * Starts a SafetyNet attestation. Its result arrives later in mSuccessListener or
     * mFailureListener, both bound to the activity passed in. Without a network, a closing dialog
     * is shown and no request is made.
     */
    protected void SendSafetyNetRequest(final Activity activity)
    {
        try
        {
            ServerRequestMain serverRequestMain=new ServerRequestMain();
            // A fresh nonce for every call: 24 random bytes, then the fixed prefix and the current
            // time in milliseconds.
            byte[] nonce = getRequestNonce(nounce+System.currentTimeMillis());
            if(!serverRequestMain.isNetworkAvailable(this))
            {
                showdialog("Please check the network connectivity and try again",0,null,true);
            }
            else {
                // The API key is stored Base64-encoded in a string resource and decoded just
                // before the call.
                SafetyNet.getClient(activity).attest(nonce, new String(Base64.decode(getApplicationContext().getResources().getString(R.string.safety_net_api_key)))).addOnSuccessListener(activity,mSuccessListener).addOnFailureListener(activity,mFailureListener);
            }

        }
        catch (Exception e)
        {}
        finally {

        }
    }

    ///RequestsExecution
    protected void initManagementClient()
    {
       // Must be called after the scanner serial and model have been read. It may be called from a
       // worker thread, because it posts its UI step and starts a thread for the rest.
       try
       {

           // The web server service is started from the main thread, before the update or
           // registration decision.
           runOnUiThread(new Runnable() {
               @Override
               public void run() {

                   try {

                       managementService.startWebserverService(CheckDevices.this);

                   }
                   catch (Exception e)
                   {}
               }
           });

           Thread thread=new Thread(new Runnable() {
               @Override
               public void run() {
                   // This local instance hides the activity's field inside the worker thread.
                   ManagementService managementService=new ManagementService(CheckDevices.this);

                   // Sets isToastRequired to true for a device that is already updated or is not
                   // registered.
                   if(managementService.isAlreadyUpdated()||!managementService.isDeviceRegistered())
                   {
                       isToastRequired=true;
                   }
                   else
                   {
                       isToastRequired=false;
                   }
                   // Decision: already updated and registered means a toast and finish. Every
                   // other combination runs UpdateRequest.
                   if(managementService.isAlreadyUpdated())
                   {
                       if(managementService.isDeviceRegistered())
                       {

                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {

                                   Toast.makeText(CheckDevices.this, TAG+" Ready to use", Toast.LENGTH_SHORT).show();
                                   finish();
                               }
                           });

                       }
                       else
                       {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // AsyncTask instances are created and executed on the main
                                   // thread, so each execute call here is posted with
                                   // runOnUiThread.
                                   new UpdateRequest().execute();
                               }
                           });
                       }
                   }
                   else
                   {
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               new UpdateRequest().execute();
                           }
                       });
                   }

               }
           });
           thread.start();

       }
       catch (Exception e)
       {}
       finally {

       }

    }
    /**
     * Takes the SafetyNet JWS as its single parameter. doInBackground turns it into a server
     * exchange through Utilities and returns either the server's XML or one of two marker strings.
     * onPostExecute maps the reply to KeyRotation, RegistrationRequest or a closing dialog.
     */
    private class SafetyNetRequest extends AsyncTask<String, Void, String> {
        PBDatabase pbDatabase;
        TransactionResponseData transactionResponseData;
        ServerRequestMain serverRequestMain;
        private ProgressDialog dialog;

        public SafetyNetRequest() {
            this.pbDatabase = null;
            serverRequestMain=null;
            transactionResponseData = null;
            this.dialog = new ProgressDialog(CheckDevices.this);
        }

        protected void onPreExecute() {
            String saftyNetPrepare=TAG+" RD Service security check in process...";
            dialog.setMessage(saftyNetPrepare);
            dialog.setCancelable(false);
            dialog.show();
        }



        protected String doInBackground(String... params) {

            String XmlResponse = null;
            try
            {

                Utilities utilities =new Utilities();
                 // Only params[0] is used. An exception here yields null, which onPostExecute
                 // reports as a network problem.
                 XmlResponse= utilities.CheckAndGenerateSafetyNetRequest(CheckDevices.this,params[0]);

                return XmlResponse;
            }
            catch (Exception e)
            {}
            finally {

            }

            return  null;
        }

        protected void onPostExecute(String result) {
            try
            {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }

                // The order matters: null or empty is checked first, then the two marker strings,
                // and only after that is the reply parsed as XML.
                if (result == null||result.isEmpty()) {

                    showdialog("Please check the network connectivity and try again",0,null,true);
                }
                else if(result.equals("SerialNumberisEmpty"))
                {
                    showdialog("Please connect the scanner properly and try again",0,null,true);
                }
                else if(result.equals("XMLFORMATIONFAILED"))
                {
                    showdialog("Please reconnect the device and try again",0,null,true);

                }
                else {

                    serverRequestMain=new ServerRequestMain();
                    // A null parse result is reported as a network problem.
                    this.transactionResponseData = serverRequestMain.SplitInputXML(result);

                    if (this.transactionResponseData == null) {
                        showdialog("Please check the network connectivity",0,null,true);
                    } else if (this.transactionResponseData.ErrCode().equalsIgnoreCase("" + TransactionErrorCodes.PB_ERRORCODE_SUCCESS)) {


                        pbDatabase = new PBDatabase(CheckDevices.this);
                        // The two UpdateConfig calls differ only in the seventh argument: 1 here,
                        // 0 before key rotation. Rotation starts only if the second call returns
                        // true.
                        pbDatabase.UpdateConfig(null, null, null, null, null, -1, 1, null,null,null);

                        // Uses the instance created in onCreate, not a new one, to read the stored
                        // transaction response.
                        ManagementService managementService=CheckDevices.this.managementService;


                        if (managementService.isKeyRotationRequired(managementService.GetTransactionResponseData()) == TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED) {

                            pbDatabase = new PBDatabase(CheckDevices.this);
                            boolean isSynchued = pbDatabase.UpdateConfig(null, null, null, null, null, -1, 0, null,null,null);

                            if (isSynchued) {
                                isKeyRotationRequired = false;
                                new KeyRotation().execute();
                            } else {


                                showdialog("Please reconnect the device and try again",0,null,true);
                            }
                        } else {
                            // With no key rotation needed, registration is the next step after a
                            // successful check.
                            new RegistrationRequest().execute();
                        }
                    } else if (this.transactionResponseData.ErrCode().equalsIgnoreCase("" + TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID)) {
                        showdialog("Invalid Device connected,Please contact device vendor",0,null,true);
                    }
                    else if(this.transactionResponseData.ErrCode().equalsIgnoreCase(""+TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INCOMPATIBLE))
                    {

                        showdialog("Hosted device is not a genuine,Please use different Mobile/Tablet",0,null,true);
                    } else {

                        showdialog("Please disconnect and connect the " + TAG + " scanner again to proceed",0,null,true);
                    }

                }
            }
            catch (Exception e)
            {


                // Any exception during parsing or branching ends in the reconnect dialog, which
                // closes the activity.
                showdialog("Please disconnect and connect the " + TAG + " scanner again to proceed",0,null,true);
            }
            finally {

            }

        }
    }

    /**
     * Runs the device registration request off the main thread and turns its code into a message.
     * Success closes the activity through toasts; every other result closes it through a dialog.
     */
    private class RegistrationRequest extends AsyncTask<Void,Void,Integer> {
        ManagementService managementService;
        PBDatabase pbDatabase;
        private ProgressDialog dialog;

        public RegistrationRequest() {

            this.managementService = null;
            this.pbDatabase = null;
            dialog = new ProgressDialog(CheckDevices.this);

        }

        protected void onPreExecute() {
            String registration=TAG+" RD Service Registering ...";
            dialog.setMessage(registration);
            dialog.setCancelable(false);
            dialog.show();
        }



        protected Integer doInBackground(Void... params) {

            // -1 is returned if anything in the request throws.
            int updateStatus=-1;
            try
            {

                managementService=new ManagementService(CheckDevices.this);
                return managementService.PBRegistrationRequest();

            }
            catch (Exception e)
            {}
            finally {

            }

            return  updateStatus;
        }

        protected void onPostExecute(Integer result) {
            try
            {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // result is unboxed for each comparison. doInBackground always returns a boxed
                // int, never null.
                if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

                    Toast.makeText(CheckDevices.this, TAG+" Registration success", Toast.LENGTH_SHORT).show();
                    Toast.makeText(CheckDevices.this, TAG+" Ready to use", Toast.LENGTH_SHORT).show();
                    // The toasts stay visible after finish, because they are not tied to the
                    // activity's window.
                    finish();
                } else if (result == TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE) {

                    showdialog("P510 Registration failed, Please check the network connectivity and reconnect the scanner again",0,null,true);
                } else if (result == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED) {

                    showdialog("P510 device already de-registered,Please contact device vendor",0,null,true);

                } else if (result == TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY) {

                    showdialog("P510 registration failed,Please connect the scanner properly",0,null,true);
                } else {

                    showdialog("P510 registration failed,Please disconnect and connect the scanner again",0,null,true);
                }
            }
            catch (Exception e)
            {}
            finally {

            }


        }
    }

    //update Rd Service
    private class UpdateRDService extends AsyncTask<Void,Void,Integer>
    {
        /**
         * Downloads an update package from URL and reports the result. In both branches the
         * activity closes when OK is pressed.
         */
        ServerRequestMain serverRequestMain;
        private ProgressDialog dialog = new ProgressDialog(CheckDevices.this);
        String URL="";
        protected UpdateRDService(String url)
        {
            serverRequestMain=null;
            this.URL=url;
        }

        protected void onPreExecute() {

            String updateRDService=TAG+" RD Service downloading updates ...";
            dialog.setMessage(updateRDService);
            dialog.setCancelable(false);
            dialog.show();
        }



        protected Integer doInBackground(Void... params) {

            int updateStatus=-1;
            try
            {
                serverRequestMain=new ServerRequestMain();
                // downloadUpdates returns a status code. Only PB_ERRORCODE_SUCCESS leads to the
                // install hint; any other code or an exception leads to the manual-update message.
                updateStatus=serverRequestMain.downloadUpdates(URL,CheckDevices.this);
                return  updateStatus;
            }
            catch (Exception e)
            {
                updateStatus=-1;
            }
            finally {

            }

            return  updateStatus;
        }

        protected void onPostExecute(Integer result) {
            try
            {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }



                if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

                    showdialog("Please open Downloads folder and click PB510RDService.apk to install the updates",0,null,true);
                } else {


                    showdialog(TAG+" Download updates failed,Please update manually",0,null,true);

                }
            }
            catch (Exception e)
            {

                showdialog(TAG+" Download updates failed,Please update manually",0,null,true);
            }
            finally {

            }

        }
    }

    /**
     * Sends the device update request. Its result decides what follows: a terminal dialog, or the
     * root, key-rotation, registration and SafetyNet steps.
     */
    private class UpdateRequest extends AsyncTask<Void,Void,Integer> {
        ManagementService managementService;
        PBDatabase pbDatabase;
        private ProgressDialog dialog;

        public UpdateRequest() {

            this.managementService = null;
            this.pbDatabase = null;
            dialog = new ProgressDialog(CheckDevices.this);

        }

        protected void onPreExecute() {
            String securityChecks=TAG+" RD Service security check in process...";
            dialog.setMessage(securityChecks);
            dialog.setCancelable(false);
            dialog.show();
        }



        protected Integer doInBackground(Void... params) {

            int updateStatus=-1;
            try
            {

                managementService=new ManagementService(CheckDevices.this);
                // The instance assigned here is the one onPostExecute reads for the response URL,
                // key rotation and registration state.
                return managementService.PBDeviceUpdateRequest();

            }
            catch (Exception e)
            {}
            finally {

            }

            return  updateStatus;
        }

        protected void onPostExecute(Integer result) {
            try
            {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // These failure codes only show a toast. Unlike the branches that return, they
                // fall through to the root and SafetyNet checks below.
                if (result== TransactionErrorCodes.PB_ERRORCODE_FAILED || result==TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR) {

                    Toast.makeText(CheckDevices.this, TAG+" Update failed", Toast.LENGTH_SHORT).show();


                } else if (result == TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY
                        ||result == TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER)
                {

                    showdialog(TAG+" Registration Failed,Please disconnect and connect the scanner again",0,null,true);
                    return;

                } else if (result == TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE) {



                        // With a non-empty URL, isupdate is 1 and the activity is kept open for
                        // the download. Without one, isupdate is still 1 but the URL is null and
                        // finish is true, so openPlaystore tries only the store page.
                        if (managementService.GetTransactionResponseData() != null && !managementService.GetTransactionResponseData().URL().isEmpty()) {
                            showdialog(TAG+" Update Failed,Please update the latest version of RD Service", 1, managementService.GetTransactionResponseData().URL(), false);
                        } else {
                            showdialog(TAG+" Update Failed,Please update with latest version and proceed", 1, null, true);
                        }
                        return;

                } else if (result == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED) {

                    showdialog(TAG+" device already de-registered,Please contact device vendor",0,null,true);
                    return;

                } else if (result == TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER) {


                    showdialog("System time is incorrect",0,null,true);
                    return;
                } else if (result == TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID) {



                    showdialog("Connected scanner is invalid,Please contact vendor",0,null,true);
                    return;

                } else if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

                    // Success also falls through to the checks below.
                    Toast.makeText(CheckDevices.this, TAG + " Update success", Toast.LENGTH_SHORT).show();
                } else if (result == TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE) {

                    showdialog(TAG+" Update failed,Please check network connectivity and try again",0,null,true);
                    return;
                } else {

                    Toast.makeText(CheckDevices.this, TAG + " Update failed", Toast.LENGTH_SHORT).show();
                }
                CheckDevices.this.deviceName= MetaDataFromDevice.getDeviceName();
                // Every character that is not an ASCII letter or digit is removed. For example,
                // "Model X-1" becomes "ModelX1".
                CheckDevices.this.deviceName=CheckDevices.this.deviceName.replaceAll("[^a-zA-Z0-9]", "");
                Utilities utilities=new Utilities();
                // The root test runs only when Utilities says this device name needs it. A rooted
                // result ends the flow in a closing dialog.
                if(utilities.NeedToCheckRootorNot(CheckDevices.this,CheckDevices.this.deviceName))
                {
                    if(new Utilities().isRooted())
                    {
                        showdialog(TAG+" does not support rooted devices",0,null,true);

                        return  ;
                    }
                }

                // The result is compared with a capture code and two transaction codes. No scanner
                // shows a dialog; either "not required" code goes straight to key rotation or
                // registration; any other value starts SafetyNet attestation.
                int IseSafetyNetRequired = new Utilities().isSafetynetRequired(CheckDevices.this, false, CheckDevices.this.deviceName);

                if(IseSafetyNetRequired==PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND)
                {
                    showdialog("Please connect the scanner properly",0,null,true);
                }
                else if(IseSafetyNetRequired==TransactionErrorCodes.PB_ERRORCODE_SAFETYNET_CHECK_NOT_REQUIRED
                        || IseSafetyNetRequired== TransactionErrorCodes.PB_ERRORCODE_HOST_DEVICE_ROOTED_CHECK_NOT_REQUIRED)
                {

                    // Key rotation takes priority over registration. A registered device that
                    // needs no rotation is ready and the activity finishes.
                    if (managementService.isKeyRotationRequired(managementService.GetTransactionResponseData()) == TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED) {
                        new KeyRotation().execute();
                    } else {
                        if (managementService.isDeviceRegistered()) {

                            Toast.makeText(CheckDevices.this, TAG + " Ready to use", Toast.LENGTH_SHORT).show();

                            finish();

                        } else {


                            new RegistrationRequest().execute();
                        }

                    }
                }
                else
                {

                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          // The flow continues asynchronously in mSuccessListener or
                          // mFailureListener.
                          SendSafetyNetRequest(CheckDevices.this);
                      }
                  });

                }
            }
            catch (Exception e)
            {

                // Any exception in this handler only shows a toast, and the activity stays open.
                Toast.makeText(CheckDevices.this, TAG+" Update failed", Toast.LENGTH_SHORT).show();
            }
            finally {

            }


        }
    }
    /**
     * Runs key rotation and reports it. Because of the finally block, the activity finishes on
     * every path, including success and the early returns.
     */
    private class KeyRotation extends AsyncTask<Void,Void,Integer> {
        ManagementService managementService;
        PBDatabase pbDatabase;
        private ProgressDialog dialog;

        public KeyRotation() {

            this.managementService = null;
            this.pbDatabase = null;
            dialog = new ProgressDialog(CheckDevices.this);

        }

        protected void onPreExecute() {
            String keyRotation=TAG+" RD Service Key Rotation ...";

            dialog.setMessage(keyRotation);
            dialog.setCancelable(false);
            dialog.show();
        }



        protected Integer doInBackground(Void... params) {

            int updateStatus=-1;
            try
            {

                managementService=new ManagementService(CheckDevices.this);
                // -1 is returned instead if this call throws.
                return managementService.KeyRotation();

            }
            catch (Exception e)
            {}
            finally {

            }

            return  updateStatus;
        }

        protected void onPostExecute(Integer result) {
            try
            {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On failure, internal error and any unlisted code, UpdateSynch(0) runs after the
                // toast. Success and de-registration return before it.
                if (result == TransactionErrorCodes.PB_ERRORCODE_FAILED || result == TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR) {

                    Toast.makeText(CheckDevices.this, TAG + " Key Rotation Failed", Toast.LENGTH_SHORT).show();


                } else if (result == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED) {

                    showdialog(TAG+" device already de-registered,Please contact device vendor",0,null,true);
                    return;


                } else if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

                    Toast.makeText(CheckDevices.this, TAG + " Key Rotation success", Toast.LENGTH_SHORT).show();
                    Toast.makeText(CheckDevices.this, TAG+" Ready to use", Toast.LENGTH_SHORT).show();
                    // This return skips UpdateSynch(0), but the finally block still finishes the
                    // activity.
                    return;

                } else {

                    Toast.makeText(CheckDevices.this, TAG + " Rotation failed", Toast.LENGTH_SHORT).show();
                }
                // UpdateSynch(0) runs on the failure paths and again in the catch, where its own
                // exception is ignored.
                managementService.UpdateSynch(0);
            }
            catch (Exception e)
            {
                Toast.makeText(CheckDevices.this, TAG+" Key Rotation failed", Toast.LENGTH_SHORT).show();

                try {
                    managementService.UpdateSynch(0);
                }
                catch (Exception e1)
                {}
            }
            finally {



                // Runs after every branch, including the dialog branch, so the de-registration
                // dialog is shown while the activity is already finishing.
                CheckDevices.this.finish();
            }

        }
    }

}
