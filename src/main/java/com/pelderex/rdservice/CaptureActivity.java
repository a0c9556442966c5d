/*
 * Runs one fingerprint capture request from start to finish. It reads the PID options XML from the
 * launching intent and validates it on a worker thread. It then checks the scanner's serial number
 * and model, the locking rules and the local registration record, and captures either one finger
 * automatically or several fingers one button press at a time, each in an AsyncTask. The captured
 * data becomes a PID block that goes back either as the activity result or through the HTTP
 * server's observer. The static iDeviceInUseCheck claim, the fCount counter and the
 * authrequest/requestData pair are shared by these steps, and every finished request passes
 * through SendResponse, which resets them and finishes the activity.
 */
package com.pelderex.rdservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.global.PBLogger;
import com.pelderex.pb510.rdservice.CheckDevices;
import com.pelderex.pb510.rdservice.CustomerDetails;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.PBDatabase;
import com.pelderex.pb510.rdservice.R;
import com.pelderex.pb510.socket.RDServiceHTTPServer;

public class CaptureActivity extends Activity {

    private String RDSERVICE_CAPTURE_ACTION = "in.gov.uidai.rdservice.fp.CAPTURE";

    private String PID_DATA = "PID_DATA";
    private String PID_OPTIONS = "PID_OPTIONS";

    private AuthRequestrdservice authrequest = null;
    private RequestData requestData = null;
    DatabaseRDservice ldatabaseRDservice = null;
    private String serialNumber = null;
    private String UserSerialnumber = null;
    private String model = null;
    /**
     * The claim flags are static, so every instance of this activity in the process sees them; a
     * second request that finds iDeviceInUseCheck set is refused as busy.
     */
    public static int iDeviceInUse = 1;
    public static int iDeviceNotInUse = 0;
    public static int iDeviceInUseCheck = iDeviceNotInUse;
    /**
     * Static and decided once per request in CheckAndSetUpUI; the capture tasks read it to decide
     * whether to show the progress dialog and the final image.
     */
    private static boolean isUIRequired = true;

    private GifImageView gifImageView = null;
    private ImageView fpImageView = null;
    private TextView txtResult = null;
    public Button btnCapture = null;
    public Button btnAbort = null;
    /**
     * Zero-based index of the finger passed to the current multi-finger Capture, or -1 when no
     * capture is set up.
     */
    private int Captureiterator = -1;

    /**
     * One-based count of fingers in the multi-finger flow: raised on each capture press, lowered
     * again when that capture fails, and reset to 0 when a response is sent.
     */
    private int fCount = 0;
    private String strCompatibilityResult = "";
    private String input = null;
    RelativeLayout layout = null;

    String TAG = "CaptureActivity";
    CaptureSingleFinger captureSingFinger = null;
    FormandSendResponse formandSendResponse = null;
    Capture capture = null;
    Intent intent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_progress);
        gifImageView = (GifImageView) findViewById(R.id.GifImageView);
        fpImageView = (ImageView) findViewById(R.id.fpfinalIamge);
        txtResult = (TextView) findViewById(R.id.textViewresult);
        btnCapture = (Button) findViewById(R.id.btnCapture);
        btnAbort = (Button) findViewById(R.id.btnAbort);
        layout = (RelativeLayout) findViewById(R.id.rel_1);
        // Every view starts hidden; CheckAndSetUpUI shows only those the request needs, and
        // headless single-finger requests never show any.
        gifImageView.setVisibility(View.GONE);
        fpImageView.setVisibility(View.GONE);
        txtResult.setVisibility(View.GONE);
        btnCapture.setVisibility(View.GONE);
        btnAbort.setVisibility(View.GONE);

        intent = getIntent();
        // Raw PID options XML; CheckAndSetUpUI parses it on the worker thread started below.
        input = intent.getStringExtra(PID_OPTIONS);
        // Validation, scanner queries and database lookups run off the UI thread, and any view
        // change from there is posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                CheckAndSetUpUI();
            }
        });
        thread.start();

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays unclickable until Capture.onPostExecute turns it back on, so a
                // second capture cannot start while one is running.
                btnCapture.setClickable(false);
                btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonClickColor));
                fpImageView.setVisibility(View.INVISIBLE);
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView.setGifImageResource(R.drawable.fp_progress);
                // fCount is capped at the requested count. Example with 3 requested: presses give
                // fCount 1, 2, 3 and Captureiterator 0, 1, 2; after a failure fCount drops back,
                // so the next press retries the same index.
                if (fCount < requestData.Opts().fCount()) {
                    fCount += 1;
                }
                Captureiterator = fCount - 1;
                capture = new Capture(Captureiterator);
                capture.execute();

            }
        });

        btnAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(CaptureActivity.this);
                builder1.setTitle(CheckDevices.TAG + " RD Service");
                builder1.setMessage("Do you want to abort capture");
                builder1.setIcon(R.drawable.ic_launcher);
                builder1.setCancelable(false);
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A confirmed abort goes through SendResponse, which releases the
                                // device claim and finishes the activity, like any other ending.
                                String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, "Precision - Fingerprint capture aborted", "", requestData);
                                SendResponse(response);
                            }
                        });

                builder1.setNegativeButton(
                        "CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder1.create();
                builder1.show();
            }
        });
    }

    public void CheckAndSetUpUI() {
        int retVal = -1;
        try {

            // Another instance holds the claim. This one answers busy without taking the claim;
            // requestData is still null here, so its onDestroy will not release the running
            // capture's claim either.
            if (iDeviceInUseCheck == iDeviceInUse) {
                authrequest = new AuthRequestrdservice();
                authrequest.setApplicationContext(this);
                String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION, TransactionErrorCodes.PB_ERRORCODE_USED_BY_ANOTHER_APPLICATION_INFO, "", requestData);
                SendResponseDeviceInUse(response);
                return;
            }

            // The claim is taken before validation, and every later exit goes through
            // SendResponse, which releases it.
            iDeviceInUseCheck = iDeviceInUse;
            authrequest = new AuthRequestrdservice();
            authrequest.setApplicationContext(this);
            authrequest.setEnableLog(0);
            // A null result means the XML failed validation; XMLValidationResult supplies the
            // matching error response.
            requestData = authrequest.ValidateSplitInputXML(input);
            if (requestData == null) {
                String strResult = authrequest.XMLValidationResult();
                SendResponse(strResult);
                return;
            }

            // Which views to show: with CustOpts and UI requested, the progress views; with
            // CustOpts, no UI and more than one finger, the buttons as well, because each finger
            // needs a press; with CustOpts, no UI and one finger, nothing; without CustOpts, the
            // progress views plus the buttons when fCount is over 1.
            if (requestData.CustOpts() != null) {
                if (requestData.CustOpts().isUIRequired()) {
                    isUIRequired = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gifImageView.setVisibility(View.VISIBLE);
                            fpImageView.setVisibility(View.VISIBLE);
                            txtResult.setVisibility(View.VISIBLE);
                            layout.setBackgroundResource(R.drawable.background);
                        }
                    });
                } else {
                    if (requestData.Opts().fCount() > 1) {
                        isUIRequired = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnCapture.setVisibility(View.VISIBLE);
                                btnAbort.setVisibility(View.VISIBLE);
                                gifImageView.setVisibility(View.VISIBLE);
                                fpImageView.setVisibility(View.VISIBLE);
                                txtResult.setVisibility(View.VISIBLE);
                                layout.setBackgroundResource(R.drawable.background);
                            }
                        });
                    } else {
                        isUIRequired = false;
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gifImageView.setVisibility(View.VISIBLE);
                        fpImageView.setVisibility(View.VISIBLE);
                        txtResult.setVisibility(View.VISIBLE);
                        layout.setBackgroundResource(R.drawable.background);
                    }
                });
                isUIRequired = true;
                if (requestData.Opts().fCount() > 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnCapture.setVisibility(View.VISIBLE);
                            btnAbort.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }


            // Only a success code goes on to the device checks. No scanner found and any other
            // code both answer device-not-ready, with different messages.
            retVal = authrequest.GetSerialNumberFromScanner();
            if (retVal == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {

                serialNumber = authrequest.SerialNumber();
                UserSerialnumber = authrequest.UserSerialNumber();
                try {
                    // A failed model lookup is treated like a missing model and ends in the
                    // device-not-ready response below.
                    model = authrequest.GetConnectedDeviceModel(this);
                } catch (Exception e) {
                    model = null;
                }
                if (serialNumber == null || serialNumber.isEmpty() || (model == null) || model.isEmpty()) {
                    String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, "Precision - Fingerprint scanner not connected properly", "", requestData);
                    SendResponse(response);
                    return;
                }
                // The device key is model followed by serial, e.g. model "M" and serial "123" give
                // "M123"; the locking and registration lookups both use it.
                String deviceid = model + serialNumber;

                ldatabaseRDservice = new DatabaseRDservice(this);
                String Islockingrequired = ldatabaseRDservice.isLockingRequired(deviceid);
                // The compatibility check runs only when the database marks this device for
                // locking with "Y", in any letter case.
                if (Islockingrequired != null && !Islockingrequired.isEmpty() && Islockingrequired.equalsIgnoreCase("Y")) {
                    if (!CheckDeviceCompatibility(requestData, deviceid)) {
                        String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INCOMPATIBLE_INFO, "", requestData);
                        SendResponse(response);
                        return;
                    }
                }
                // The device counts as registered only if the record exists, has the success
                // status, and has a non-empty signed public key and a non-empty UUID.
                DatabaseDetails dbDetails = ldatabaseRDservice.GetDeviceRegistrationDetails(deviceid);
                if (dbDetails == null) { //they need to register
                    String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, "Precision - Fingerprint scanner not registered", "", requestData);
                    SendResponse(response);
                    return;
                } else if (dbDetails.RegisterStatus() != PBDatabase.registration_success || dbDetails.SignedPublicKey() == null || dbDetails.SignedPublicKey().isEmpty() || dbDetails.UUID() == null || dbDetails.UUID().isEmpty()) {
                    //they are incorrect
                    String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, "Precision - Fingerprint scanner not registered", "", requestData);
                    SendResponse(response);
                    return;
                } else {
                    // From here the outcome is chosen on the UI thread, where the AsyncTasks are
                    // started. fCount of exactly 1 captures automatically. Zero or fewer with
                    // demographics or an OTP sends a PID block without fingerprints. Zero or fewer
                    // with neither is rejected as an invalid option. More than 1 waits for the
                    // capture button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestData.Opts().fCount() == 1) {
                                PBLogger.Write(TAG + "::FCount is one", Information.logenabled, PBLogger.DEBUG_LOG_TYPE);
                                if (isUIRequired) {
                                    fpImageView.setVisibility(View.INVISIBLE);
                                    btnCapture.setVisibility(View.INVISIBLE);
                                    btnAbort.setVisibility(View.INVISIBLE);
                                }
                                new CaptureSingleFinger(0).execute();
                            } else {
                                // no fingers requested: demographic or OTP only
                                if (requestData.Opts().fCount() <= 0 && (requestData.Demo() != null || (requestData.Opts().Otp() != null && !requestData.Opts().Otp().isEmpty()))) {
                                    if (isUIRequired) {
                                        fpImageView.setVisibility(View.INVISIBLE);
                                        btnCapture.setVisibility(View.INVISIBLE);
                                        btnAbort.setVisibility(View.INVISIBLE);
                                    }
                                    String strPidData = authrequest.FormPIDData(requestData);

                                    if (strPidData != null) {
                                        SendResponse(strPidData);
                                    } else {
                                        String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, "Precision - Internal error, Please try again", "", requestData);
                                        SendResponse(response);
                                    }
                                } else if (requestData.Opts().fCount() <= 0 && requestData.Demo() == null) {
                                    String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION, TransactionErrorCodes.PB_ERRORCODE_INVALID_INPUT_PIDOPTION_INFO, "", requestData);
                                    SendResponse(response);
                                } else if (requestData.Opts().fCount() > 1) {
                                    fpImageView.setVisibility(View.VISIBLE);
                                    btnCapture.setVisibility(View.VISIBLE);
                                    btnAbort.setVisibility(View.VISIBLE);
                                    txtResult.setVisibility(View.VISIBLE);
                                    txtResult.setText("Please click capture button to start capture");
                                }


                            }
                        }
                    });
                    // Returning inside the try still runs the finally block, so the intent
                    // reference is dropped on this path too.
                    return;
                }

            } else if (retVal == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) {
                String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, "Precision - Fingerprint scanner not connected properly", "", requestData);
                SendResponse(response);
                return;
            } else {
                String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_READY, "Precision - Scanner Not Connected properly", "", requestData);
                SendResponse(response);
                return;
            }
        } catch (Exception ex) {
            // Any exception during setup ends the request as an internal error, and the claim is
            // released through SendResponse.
            String response = authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR_INFO, "", requestData);
            SendResponse(response);
        } finally {
            // Runs on every exit path, including the busy and validation-failure returns.
            intent = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back press only shows a notice and never finishes the activity, so a request ends only
        // by abort, by completion or by an error response.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(CheckDevices.TAG + " RD Service");
        builder1.setMessage("Capture is in progress,Please wait!!");
        builder1.setIcon(R.drawable.ic_launcher);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder1.create();
        builder1.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exceptions while invalidating the image views are ignored, so pausing never fails.
        try{
            if(gifImageView != null)
            {
                gifImageView.invalidate();
            }
            if(fpImageView != null)
            {
                fpImageView.invalidate();
            }

        }catch(Exception ex)
        {

        }
    }

    /**
     * Cancels any pending task with interruption allowed and drops the per-request references.
     * Cancelling a task that has already finished, as when SendResponse is reached from that
     * task's own onPostExecute, returns false and changes nothing.
     */
    public void clearAll() {
        try {
            if(formandSendResponse != null && !formandSendResponse.isCancelled()){
                formandSendResponse.cancel(true);
            }
            if(captureSingFinger != null && ! captureSingFinger.isCancelled())
                captureSingFinger.cancel(true);

            if(capture != null && ! capture.isCancelled()){
                capture.cancel(true);
            }

            formandSendResponse = null;
            capture = null;
            captureSingFinger = null;
            authrequest = null;
            requestData = null;
            serialNumber = null;
            UserSerialnumber = null;
            model = null;
            ldatabaseRDservice = null;

        } catch (Exception ex) {

        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * This releases the static device claim in case the activity is destroyed without SendResponse
     * having run. A request refused as busy never held the claim (its requestData stays null), so
     * it leaves the claim of the running capture alone.
     */
    @Override
    public void onDestroy() {
        // Sampled before requestData is cleared below, because clearing it first would lose the
        // record of whether this instance took the claim.
        boolean holdsDevice = requestData != null;
        if (authrequest != null)
            authrequest.clearData();
        fCount = 0;
        authrequest = null;
        requestData = null;
        serialNumber = null;
        model = null;
        Captureiterator = -1;
        if (holdsDevice)
            iDeviceInUseCheck = iDeviceNotInUse;
        clearAll();
        super.onDestroy();
    }

    /**
     * Called both from the CheckAndSetUpUI worker thread and from task callbacks on the UI thread.
     * It resets the per-request state and releases the static claim before it delivers the
     * response.
     */
    private void SendResponse(final String response) {
        if (authrequest != null)
            authrequest.clearData();
        fCount = 0;
        authrequest = null;
        requestData = null;
        serialNumber = null;
        model = null;
        Captureiterator = -1;
        iDeviceInUseCheck = iDeviceNotInUse;
        clearAll();

        // requests that came in over the HTTP server get the response through its observer
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RDServiceHTTPServer.isWeb())
        {
            // On this path the response reaches the HTTP server's observer and no result intent is
            // set.
            RDServiceHTTPServer.getObserver().setResponse(response);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else{
                finish();
            }
        }
        else {
            // setResult and finish are posted to the UI thread because this method may run on the
            // worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent iResponse = new Intent();
                    iResponse.putExtra(PID_DATA, response);
                    setResult(RESULT_OK, iResponse);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else{
                        finish();
                    }

                }
            });
        }
    }

    /**
     * Unlike SendResponse, it leaves the shared state and the claim alone, because this instance
     * never took the claim. It also sets the result intent even when the observer has received the
     * response, and it runs on whatever thread calls it.
     */
    private void SendResponseDeviceInUse(String response) {
        // requests that came in over the HTTP server get the response through its observer
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RDServiceHTTPServer.isWeb())
            RDServiceHTTPServer.getObserver().setResponse(response);
        Intent iResponse = new Intent();
        iResponse.putExtra(PID_DATA, response);
        setResult(RESULT_OK, iResponse);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else{
            finish();
        }
    }

    /**
     * With a locking key in the request, a customer record with non-empty locking type and code is
     * required. L1 passes when the key equals UserSerialnumber, which CheckAndSetUpUI sets before
     * calling here. L2 passes when the key equals the code or one comma-separated entry exactly,
     * with no trimming: code "A1,B2" accepts "B2", while "A1, B2" does not. Without a key, only a
     * customer named "COMMON" in any case passes. Any exception yields false.
     */
    protected boolean CheckDeviceCompatibility(RequestData requestData, String deviceid) {
        CustomerDetails lstrcustomerdetails = null;
        try {
            DatabaseRDservice ldatabaseRDservice = new DatabaseRDservice(this);
            lstrcustomerdetails = ldatabaseRDservice.GetCustomerDetails(deviceid);
            if (requestData.CustOpts() != null && requestData.CustOpts().LockingKey() != null && !requestData.CustOpts().LockingKey().isEmpty()) {
                if (lstrcustomerdetails != null && lstrcustomerdetails.LockingType() != null && !lstrcustomerdetails.LockingType().isEmpty()
                        && lstrcustomerdetails.CustCode() != null && !lstrcustomerdetails.CustCode().isEmpty()) {
                    if (lstrcustomerdetails.LockingType().equalsIgnoreCase("L1")) {
                        if (requestData.CustOpts().LockingKey().equals(UserSerialnumber)) {
                            return true;
                        }
                    } else if (lstrcustomerdetails.LockingType().equalsIgnoreCase("L2")) {
                        if (lstrcustomerdetails.CustCode().contains(",")) {
                            String[] strcustcode =  lstrcustomerdetails.CustCode().split(",");

                            for (String strdetails : strcustcode) {
                                if (strdetails.equals(requestData.CustOpts().LockingKey())) {
                                    return true;
                                }
                            }
                        } else if (lstrcustomerdetails.CustCode().equals(requestData.CustOpts().LockingKey())) {
                            return true;
                        }
                    }
                }
            } else {
                if (lstrcustomerdetails != null && lstrcustomerdetails.CustName().equalsIgnoreCase("COMMON")) {
                    return true;
                }
            }
        } catch (Exception ex) {
        } finally {
            lstrcustomerdetails = null;
        }
        return false;
    }

    public String GetcompatibilityResult() {
        return strCompatibilityResult;
    }

    /**
     * Maps 2 to 10 to their ordinal words; every other value, including 1, 0, negatives and 11 or
     * more, gives "1st".
     */
    private String ordinal(int fCount) {
        String ordinal;
        switch (fCount) {
            case 2:
                ordinal = "2nd";
                break;
            case 3:
                ordinal = "3rd";
                break;
            case 4:
                ordinal = "4th";
                break;
            case 5:
                ordinal = "5th";
                break;
            case 6:
                ordinal = "6th";
                break;
            case 7:
                ordinal = "7th";
                break;
            case 8:
                ordinal = "8th";
                break;
            case 9:
                ordinal = "9th";
                break;
            case 10:
                ordinal = "10th";
                break;
            default:
                ordinal = "1st";
                break;
        }
        return ordinal;
    }
    /**
     * Forms the final PID block off the UI thread and sends it. A null result is sent as an
     * internal-error response.
     */
    private class FormandSendResponse extends AsyncTask<Void, Void, String> {
        /**
         * Created with the task but shown only when the request has a UI, so onPostExecute checks
         * isShowing before dismissing.
         */
        private ProgressDialog dialog = new ProgressDialog(CaptureActivity.this);

        @Override
        protected void onPreExecute() {
            if (isUIRequired) {
                dialog.setMessage("processing...");
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a background thread; a null return is turned into an internal-error response
            // in onPostExecute.
            return authrequest.FormPIDData(requestData);
        }

        @Override
        protected void onPostExecute(final String result) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            if (isUIRequired) {
                fpImageView.setImageDrawable(getResources().getDrawable(R.drawable.capture_finish));
            }
            if (result != null)
                SendResponse(result);
            else
                SendResponse(authrequest.formresponse(TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR, "Precision - Internal error, Please try again", "", requestData));
        }
    }

    /**
     * One finger of the multi-finger flow at a zero-based iteration; the finger's position name is
     * looked up from the request's Posh list when the task is built.
     */
    private class Capture extends AsyncTask<Void, Void, Integer> {

        int iteration = 0;
        String fingerPosition = "";

        protected Capture(int iteration) {
            this.iteration = iteration;
            fingerPosition = authrequest.getFingerPosition(requestData.Opts().Posh(), this.iteration);
        }

        @Override
        protected void onPreExecute() {
            // With no named position, the text falls back to the numeric index, e.g. "Capturing 2
            // out of 3".
            if (fingerPosition == "" || fingerPosition == "UNKNOWN")
                txtResult.setText("Capturing " + (iteration + 1) + " out of " + requestData.Opts().fCount());
            else
                txtResult.setText("Capturing " + fingerPosition + " out of " + requestData.Opts().fCount());

            gifImageView.setGifImageResource(R.drawable.fp_progress);
            btnCapture.setClickable(false);
            btnAbort.setClickable(false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The claim is set again for the capture and cleared in onPostExecute, so between
            // presses it is off until the next capture starts.
            iDeviceInUseCheck = iDeviceInUse;
            return authrequest.CaptureFingerprintRequest(requestData, iteration);
        }

        @Override
        protected void onPostExecute(final Integer errorcode) {
            iDeviceInUseCheck=iDeviceNotInUse;
            gifImageView.setVisibility(View.INVISIBLE);
            fpImageView.setVisibility(View.VISIBLE);
            fpImageView.setImageDrawable(getResources().getDrawable(R.drawable.capture_finish));
            btnCapture.setBackgroundColor(getResources().getColor(R.color.buttonColor));
            btnCapture.setClickable(true);
            btnAbort.setClickable(true);

            if (errorcode == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {

                // Here fCount is 1-based, so it counts the finger that was just captured.
                // ordinal(fCount + 1) names the next one. Example: after the 2nd of 3, the
                // text asks for the "3rd".
                if (fCount == requestData.Opts().fCount()) {
                    if (fingerPosition == "" || fingerPosition == "UNKNOWN")
                        txtResult.setText(ordinal(fCount) + " finger capture success");
                    else
                        txtResult.setText(fingerPosition + " finger capture success");
                } else {

                    // fCount, read as a zero-based index, names the finger after the one just
                    // captured: after index 0 (fCount 1), the lookup uses index 1.
                    String nextfingerPosition = authrequest.getFingerPosition(requestData.Opts().Posh(), fCount);
                    if (nextfingerPosition == "" || nextfingerPosition == "UNKNOWN" || fingerPosition == "" || fingerPosition == "UNKNOWN")
                        txtResult.setText(ordinal(fCount) + " finger capture success, Click capture for " + ordinal(fCount + 1) + " finger");
                    else
                        txtResult.setText(fingerPosition + " finger capture success, Click capture for " + nextfingerPosition + " finger");
                }

            } else if (errorcode == TransactionErrorCodes.PB_ERRORCODE_CAPTURE_TIMEOUT) {

                if (fingerPosition == "" || fingerPosition == "UNKNOWN")
                    txtResult.setText("Fingerprint capture timeout, Please place the " + ordinal(fCount) + " fingerprint again");
                else
                    txtResult.setText("Fingerprint capture timeout, Please place the " + fingerPosition + " fingerprint again");
                // Lowering fCount makes the next press reuse the same index. Example: a failure at
                // fCount 2 drops it to 1, and the next press brings it back to 2 with
                // Captureiterator 1.
                fCount = fCount - 1;
            } else {
                if (fingerPosition == "" || fingerPosition == "UNKNOWN")
                    txtResult.setText("Fingerprint capture failed,Please place the " + ordinal(fCount) + " fingerprint again");
                else
                    txtResult.setText("Fingerprint capture failed,Please place the " + fingerPosition + " fingerprint again");
                fCount = fCount - 1;
            }
            // Only a success on the last requested finger leaves fCount equal to the requested
            // count, because a failure has just lowered it; only then is the PID block formed and
            // sent.
            if (fCount == requestData.Opts().fCount()) {
                formandSendResponse = new FormandSendResponse();
                formandSendResponse.execute();
            }
        }
    }

    /**
     * Automatic capture for a request with exactly one finger, always at index 0. Success forms
     * the PID block; any other result sends authrequest's capture response at once, with no retry.
     */
    private class CaptureSingleFinger extends AsyncTask<Void, Void, Integer> {

        int iteration = 0;
        String fingerPosition = "";

        protected CaptureSingleFinger(int iteration) {
            this.iteration = iteration;
            fingerPosition = authrequest.getFingerPosition(requestData.Opts().Posh(), this.iteration);
        }

        @Override
        protected void onPreExecute() {
            if (fingerPosition == "" || fingerPosition == "UNKNOWN")
                txtResult.setText("Please place your finger on scanner");
            else
                txtResult.setText("Please place your " + fingerPosition + " finger on scanner");
            gifImageView.setGifImageResource(R.drawable.fp_progress);
            fpImageView.setVisibility(View.INVISIBLE);
            btnCapture.setVisibility(View.INVISIBLE);
            btnAbort.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return authrequest.CaptureFingerprintRequest(requestData, iteration);
        }

        @Override
        protected void onPostExecute(final Integer result) {

            // The boxed result is unboxed to compare with the int code; only the success code
            // continues to the PID block.
            if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {

                gifImageView.setVisibility(View.INVISIBLE);
                if (isUIRequired)
                    fpImageView.setVisibility(View.VISIBLE);
                else
                    fpImageView.setVisibility(View.GONE);

                fpImageView.setImageDrawable(getResources().getDrawable(R.drawable.capture_finish));
                if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
                    txtResult.setText("Fingerprint capture success");
                    formandSendResponse = new FormandSendResponse();
                    formandSendResponse.execute();
                } else if (result == TransactionErrorCodes.PB_ERRORCODE_CAPTURE_TIMEOUT) {
                    txtResult.setText("Fingerprint capture timeout");
                    String response = authrequest.CaptureResponse();
                    SendResponse(response);
                } else {
                    txtResult.setText("Fingerprint capture failed");
                    String response = authrequest.CaptureResponse();
                    SendResponse(response);
                }
            } else {
                // Any non-success result ends the request with authrequest's capture response,
                // which also releases the claim through SendResponse.
                txtResult.setText("Fingerprint capture failed");
                String response = authrequest.CaptureResponse();
                SendResponse(response);
            }
        }
    }

}
