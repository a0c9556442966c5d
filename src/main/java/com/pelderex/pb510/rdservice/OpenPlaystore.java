/*
 * Activity launched with a "URL" extra. When Google Play services report SUCCESS it sends the user
 * to this app's store listing; otherwise it downloads an update from that URL in the background.
 * The download runs in the UpdateRDService AsyncTask: onPreExecute shows a non-cancelable progress
 * dialog, ServerRequestMain.downloadUpdates runs off the UI thread, and onPostExecute dismisses
 * the progress and shows an OK dialog. Pressing OK finishes the activity. onCreate sets the URL
 * field before either path runs.
 */
package com.pelderex.pb510.rdservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;

public class OpenPlaystore extends Activity {

    String URL = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra returns null if the launcher omitted the extra, and that null is passed
        // on as is.
        URL = intent.getStringExtra("URL");

        openPlaystore(URL);
    }

    protected void openPlaystore(String URL) {
        String appPackageName = getPackageName();
        try {
            // If the availability check or startActivity throws, the method ends silently: no
            // dialog is shown and the activity stays open.
            final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (code == ConnectionResult.SUCCESS) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } else {
                new UpdateRDService(URL).execute();
            }
        } catch (Exception e) {
        }
    }

    // Downloads updates from the URL stored in this activity
    public int download(String URL) {
        // Stays -1 if creating ServerRequestMain or downloading throws; otherwise the status comes
        // straight from downloadUpdates.
        int download_status = -1;
        try {
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            download_status = serverRequestMain.downloadUpdates(this.URL,this);
        } catch (Exception e) {
        }
        return download_status;
    }

    /**
     * The dialog cannot be cancelled by the back key. When newactivity is true, pressing OK
     * finishes the activity as well as dismissing the dialog.
     */
    private void showdialog(String message, int blocking,String resultcode,boolean newactivity)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(OpenPlaystore.this);
            builder.setTitle("Precision " + CheckDevices.TAG + " Management Client");
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (newactivity) {
                                finish();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    private class UpdateRDService extends AsyncTask<Void, Void, Integer> {

        /**
         * Created when the task is constructed in openPlaystore, so the progress dialog belongs to
         * this activity.
         */
        private ProgressDialog dialog = new ProgressDialog(OpenPlaystore.this);
        ServerRequestMain serverRequestMain = null;
        String URL = "";

        protected UpdateRDService(String URL){
            this.URL = URL;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(CheckDevices.TAG+" RD Service downloading updates ...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int download_status = -1;
            try {
                serverRequestMain = new ServerRequestMain();
                // Uses the task's own copy of the URL. An exception leaves the status at -1, and
                // onPostExecute shows the success message only when the status equals
                // PB_ERRORCODE_SUCCESS.
                download_status = serverRequestMain.downloadUpdates(this.URL,OpenPlaystore.this);
            } catch (Exception e) {
            }
            return download_status;
        }
        @Override
        protected void onPostExecute(Integer result) {

            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // result is unboxed for the comparison. Every other status, and any exception
                // while dismissing, leads to the same manual-update message. Every branch passes
                // newactivity true, so OK always closes the activity.
                if (result == TransactionErrorCodes.PB_ERRORCODE_SUCCESS) {
                    showdialog("Please open Downloads folder and click PB510RDService.apk to install the updates", 0,null,true);
                } else {
                    showdialog(CheckDevices.TAG + " Download updates failed,Please update manually",0,null,true);
                }
            } catch (Exception e) {
                showdialog(CheckDevices.TAG + " Download updates failed,Please update manually",0,null,true);
            }
        }
    }
}
