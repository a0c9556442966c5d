/*
 * Answers a device-information request for the fingerprint RD service and closes itself once the
 * reply is sent. onResume reports the device as in use when two static values in CaptureActivity
 * are equal, and otherwise starts a worker thread that runs GetInformation. That method reads the
 * scanner serial and model, looks up the registration record and key details in the local
 * database, and builds a device-info string and a service-info string with status READY or
 * NOTREADY. SendResponse then delivers both strings, either to the local HTTP server's observer or
 * as the activity result.
 */
package com.pelderex.rdservice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.pb510.rdservice.DatabaseDetails;
import com.pelderex.pb510.rdservice.MainActivity;
import com.pelderex.pb510.rdservice.PBDatabase;
import com.pelderex.pb510.rdservice.R;
import com.pelderex.pb510.socket.RDServiceHTTPServer;

import java.util.HashMap;
import java.util.Iterator;

public class Information extends Activity {
    private String RDSERVICE_INFO_ACTION = "in.gov.uidai.rdservice.fp.INFO";
    /**
     * Action string carried by the pending intent in GetPermission, so the USB permission answer
     * comes back as a broadcast with this action.
     */
    private String ACTION_USB_PERMISSION = "com.pelderex.biometric.USB_PERMISSION";

    /**
     * Extra names under which SendResponse puts the device-info and service-info strings in the
     * result intent.
     */
    private String DeviceINFO_KEY = "DEVICE_INFO";
    private String RDSERVICE_INFO_KEY = "RD_SERVICE_INFO";
    /**
     * Default info text sent with READY, USED and some NOTREADY replies; the other NOTREADY cases
     * use a more specific message instead.
     */
    private String information = "Precision PB510 RD Service";

    static public int logenabled = 0; //0- disabled, 1- enabled

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to its current rotation while the reply is pending.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.activity_information);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Equal values mean the scanner is taken by a capture, so USED is reported at once without
        // touching the scanner; otherwise the scanner and database are queried on a worker thread,
        // off the UI thread.
        if (CaptureActivity.iDeviceInUseCheck == CaptureActivity.iDeviceInUse)
            DeviceInUse();
        else
            new Thread(new Runnable() {
                public void run() {
                    GetInformation();
                }
            }).start();
    }

    /**
     * Information check is done and information is returned to the caller.
     */
    protected void GetInformation() {
        // Declared outside the try so the catch block can still build a NOTREADY reply with it.
        AuthRequestrdservice authrequest = null;
        try {
            authrequest = new AuthRequestrdservice();
            DatabaseRDservice database = new DatabaseRDservice(this);

            authrequest.setApplicationContext(Information.this);
            authrequest.setEnableLog(0);

            // Only a success code leads on to SerialNumber; NO_SCANNER_FOUND and any other code
            // each pick their own message in the else branch.
            int check = authrequest.GetSerialNumberFromScanner();
            if (check == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                String strSerialNumber = authrequest.SerialNumber();

                String strDeviceModel = null;
                // A failing model query is ignored and leaves the model null, which falls through
                // to the not-connected reply below.
                try {
                    strDeviceModel = authrequest.GetConnectedDeviceModel(Information.this);
                } catch (Exception e) {

                }

                if (strDeviceModel != null && !strDeviceModel.isEmpty()) {

                    // Registration rows are keyed by model followed by serial, so model "M1" with
                    // serial "123" looks up "M1123"; a null result means the device was never
                    // stored and gives a not-registered reply.
                    DatabaseDetails details = database.GetDeviceRegistrationDetails(strDeviceModel + strSerialNumber);

                    if (details != null) {
                        String signed_public_key = details.SignedPublicKey();
                        String deviceUUID = details.UUID();

                        int devicestate = details.RegisterStatus();
                        // A stored but unregistered device still reports its signed key and UUID,
                        // but with an empty serial and status NOTREADY.
                        if (devicestate != PBDatabase.registration_success) {
                            String DeviceInfo = authrequest.GetDeviceInformation(signed_public_key, deviceUUID, "");
                            String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information);

                            SendResponse(DeviceInfo, RDServiceInfo, "device not registered", null);
                        } else {
                            // READY needs a non-empty signed key and all three stored keys
                            // (production, pre-production, staging) non-null and non-empty; any
                            // gap gives NOTREADY with blank device info and the not-registered
                            // message.
                            if (signed_public_key != null && !signed_public_key.isEmpty()) {
                                DatabaseDetails uidaikeydetails = database.GetUIDAIKeyDetails();
                                if (uidaikeydetails != null) {
                                    if (uidaikeydetails.UIDAIProductionKey() != null && !uidaikeydetails.UIDAIProductionKey().isEmpty() &&
                                            uidaikeydetails.UIDAIPreProductionKey() != null && !uidaikeydetails.UIDAIPreProductionKey().isEmpty() &&
                                            uidaikeydetails.UIDAIStagingKey() != null && !uidaikeydetails.UIDAIStagingKey().isEmpty()) {
                                        // Only this path passes the real serial into the device
                                        // info.
                                        String DeviceInfo = authrequest.GetDeviceInformation(signed_public_key, deviceUUID, strSerialNumber);
                                        String RDServiceInfo = authrequest.FormRDServiceInfo("READY", information);
                                        Log.d("RDServiceInfo", RDServiceInfo);
                                        Log.d("DeviceInfo", DeviceInfo);
                                        SendResponse(DeviceInfo, RDServiceInfo, null, null);
                                    } else {
                                        String information_msg = "Precision PB510 - Fingerprint scanner not registered, Please reconnect the scanner and try again";
                                        String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                                        String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);

                                        SendResponse(DeviceInfo, RDServiceInfo, "device not registered", null);
                                    }
                                } else {
                                    String information_msg = "Precision PB510 - Fingerprint scanner not registered, Please reconnect the scanner and try again";
                                    String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                                    String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);
                                    SendResponse(DeviceInfo, RDServiceInfo, "device not registered", null);
                                }
                            } else {
                                String information_msg = "Precision PB510 - Fingerprint scanner not registered, Please reconnect the scanner and try again";
                                String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                                String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);
                                SendResponse(DeviceInfo, RDServiceInfo, "device not registered", null);
                            }
                        }
                    } else {
                        String information_msg = "Precision PB510 - Fingerprint scanner not registered, Please reconnect the scanner and try again";
                        String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                        String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);
                        SendResponse(DeviceInfo, RDServiceInfo, "device not registered", null);
                    }
                } else {
                    // No model string counts as not connected: DNC is set and DNR is left null.
                    String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                    String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information);
                    SendResponse(DeviceInfo, RDServiceInfo, null, "Device not Connected");
                }
            } else {
                // Both error codes report DNC; only the message differs, a connection hint for a
                // missing scanner and a reconnect hint for any other code.
                if (check == PBCaptureErrorCodes.PB_ERRORCODE_NO_SCANNER_FOUND) {
                    String information_msg = "Precision PB510 - Fingerprint scanner not connected properly";
                    String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                    String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);
                    SendResponse(DeviceInfo, RDServiceInfo, null, "Device not connected");
                } else {
                    String information_msg = "Precision PB510 - Please reconnect the fingerprint scanner and try again";
                    String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
                    String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);
                    SendResponse(DeviceInfo, RDServiceInfo, null, "Device not connected");
                }
            }
        } catch (Exception e) {
            // Any exception above ends here with NOTREADY and both DNR and DNC null.
            String information_msg = "Precision PB510 - Please reconnect the fingerprint scanner and try again";
            String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
            String RDServiceInfo = authrequest.FormRDServiceInfo("NOTREADY", information_msg);
            SendResponse(DeviceInfo, RDServiceInfo, null, null);
        }
    }

    /**
     * Device in used state check is done and information is returned to the caller.
     */
    protected void DeviceInUse() {
        try {
            AuthRequestrdservice authrequest = new AuthRequestrdservice();
            authrequest.setApplicationContext(Information.this);
            authrequest.setEnableLog(0);

            // No scanner or database query is made here; the device info is blank and the status
            // is USED.
            String DeviceInfo = authrequest.GetDeviceInformation("", "", "");
            String RDServiceInfo = authrequest.FormRDServiceInfo("USED", information);

            SendResponse(DeviceInfo, RDServiceInfo, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Sending information/ intent sending result to the caller.
     * @param DeviceInfo - device information
     * @param RDServiceInfo - rd service information
     * @param DNR - device not registered
     * @param DNC - device not connected
     */
    protected void SendResponse(final String DeviceInfo, final String RDServiceInfo, final String DNR, final String DNC) {
        // On Android O and later, when the HTTP server reports a web request, the reply goes to
        // the server's observer instead of an activity result: an intent whose extras hold a
        // status key receives the service info, and an intent without extras, or no intent,
        // receives the device info.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RDServiceHTTPServer.isWeb()) {
            if (getIntent() != null) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("status"))
                        RDServiceHTTPServer.getObserver().setResponse(RDServiceInfo);
                } else
                    RDServiceHTTPServer.getObserver().setResponse(DeviceInfo);
            } else
                RDServiceHTTPServer.getObserver().setResponse(DeviceInfo);

            // Closes the activity without setting a result, since the reply already went to the
            // observer.
            finish();
        } else {
            // SendResponse is reached from the worker thread in GetInformation, so setting the
            // result and finishing are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("DNC", DNC);
                    intent.putExtra("DNR", DNR);
                    intent.putExtra(DeviceINFO_KEY, DeviceInfo);
                    intent.putExtra(RDSERVICE_INFO_KEY, RDServiceInfo);
                    // RESULT_OK is used for every status, so the caller tells the cases apart by
                    // READY, NOTREADY or USED and by the DNR and DNC extras, either of which may
                    // be null.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * Getting USB permission.
     */
    private void GetPermission() {
        try {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);

            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            UsbDevice device;
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();

                // Asks for USB access only for attached devices whose vendor ID matches one of the
                // two scanner IDs and that lack permission; the answer arrives later as a
                // broadcast with ACTION_USB_PERMISSION.
                if(device.getVendorId() == MainActivity.PB510_2010_VendorID
                        || device.getVendorId() == MainActivity.PB510_VendorID) {
                    if (!usbManager.hasPermission(device))
                        usbManager.requestPermission(device, permissionIntent);
                }
            }
        } catch (Exception e) {
        }
    }
}
