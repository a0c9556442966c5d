/*
 * Manages a connected scanner against a management server and a local database. It covers reading
 * the scanner's serial and model, the daily device update, registration, key rotation and
 * diagnostic reports, and it starts and stops the local HttpWebServer service. Most server calls
 * follow one path: refresh identity with getSerialNumber, build Meta and DeviceInfo, create a
 * transaction number, send the XML request, then accept the parsed reply only when its Txn matches
 * and its ErrCode parses as a number. Instance fields such as SerialNumber, model, InternalID,
 * keypolicy and the transaction numbers carry state from one call to the next. VendorID and
 * ProductID are static, so every instance shares them.
 */
package com.pelderex.pb510.rdservice;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.pelderex.auth.authrequest.CaptureFingerprint;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.credential.CredentialManager;
import com.pelderex.pb510.socket.HttpWebServer;
import com.pelderex.requestdetails.DeviceInfo;
import com.pelderex.requestdetails.Diagnostic;
import com.pelderex.requestdetails.KeyInfo;
import com.pelderex.requestdetails.Meta;
import com.pelderex.requestdetails.MetaDataFromDevice;
import com.pelderex.requestdetails.ReqType;
import com.pelderex.requestdetails.TransactionResponseData;
import com.pelderex.serverrequest.SendRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance keeps the identity of the scanner it read last and the key policy from the last
 * update or key generation. A second flow run on the same instance overwrites these fields. The
 * static fields are shared by every instance.
 */
public class ManagementService  {

    /**
     * Sent as the management version argument in every devupdate request that updateRequest
     * builds.
     */
    protected static String mgtVer = "1.0.2";
    /**
     * Static, so it is shared by all instances; StopManagementIntentService resets it to false.
     */
    protected static boolean isRequestFromManual = false;
    public static boolean bGUI = false;
    /*Serial number of corresponding device*/
    private String SerialNumber = "";
    /**
     * Built as model followed by serial number, so model "AB" and serial "123" give "AB123". This
     * value keys the device_synchronization and device_regitration rows. Only getSerialNumber
     * assigns it, and only when both parts are non-empty.
     */
    private String InternalID = "";/*Model name followed by serial number*/
    /*Model of the connected device*/
    String model = "";
    /*Minimum remaining key validity in minutes before key rotation is required*/
    protected static int MinimunkeyExpiryinMinutes = 7200;

    /*Expiry date of a device*/
    private Date expdate = null;
    /*Creation date of a device*/
    private Date createdate = null;
    /*keypolicy private integer*/
    private int keypolicy = 0;
    /**
     * Transaction numbers of the latest update, rotation and registration requests. A reply is
     * accepted only when its Txn equals the matching number, ignoring case.
     */
    private String upttxn = "";
    private String rottxn = "";
    private String regtxn = "";
    /*Set to true if any one of uidai keys failed to update*/
    private boolean uptflag = false;
    /**
     * Copied from the update reply in PBFirmwareUpdate and passed with every config_table write
     * made there.
     */
    protected String connectionTimeout = "";

    /**
     * Compared with the IDs that GetConnectedDeviceDetials records; updateRequest reads the
     * firmware version only when both of them match.
     */
    protected static int PB510_2010_VENDOR_ID = 11576;
    protected static int PB510_2010_PRODUCT_ID = 2010;

    /**
     * Static, so the last scanner found by GetConnectedDeviceDetials is shared by every instance.
     * A value of -1 means no lookup has succeeded yet or the lookup threw;
     * StopManagementIntentService also sets both to -1.
     */
    protected static int VendorID = -1;
    protected static int ProductID = -1;
    /**
     * Raw reply of the last SendDiagnosticReport. PBRegistrationRequest parses it and then sets it
     * back to null in a finally block.
     */
    private String diagnosticrespone = "";
    /**
     * Parsed reply of the last update request, returned by GetTransactionResponseData.
     * updateRequest clears it before sending, so a missing or unparsable reply leaves null rather
     * than an older reply.
     */
    private TransactionResponseData transactionResponseData = null;

    /**
     * Used for every PBDatabase instance, for the USB, settings and notification services, and for
     * the HTTP calls.
     */
    Context context = null;
    /********************************************************************************
     * 			Constructor Function - Start Here
     * 					Arguments:
     * 						Context context
     *******************************************************************************/
    public ManagementService(Context context) {
        this.context=context;
    }

    /********************************************************************************
     * 			PBDeviceUpdateRequest - Start Here
     * 					Arguments:
     *
     * 					Returns:
     * 						Integer - int - Message enumeration of statuses
     *******************************************************************************/
    protected int PBDeviceUpdateRequest() {
        // Decides whether today's update has already been done. Every path that needs the server
        // ends in updateRequest, and its code becomes the result.
        int nResult = PBCaptureErrorCodes.PB_ERRORCODE_FAILED;
        PBDatabase db = null;
        try {
            db = new PBDatabase(context);
            // Refreshes SerialNumber, model and InternalID from the scanner before they are
            // checked. If either part is missing, the call returns SERIAL_NUMBER_EMPTY before any
            // database write.
            getSerialNumber();
            String serialnumber = SerialNumber();
            String model = Model();
            if(serialnumber == null || serialnumber.isEmpty() ||model == null || model.isEmpty()){
                return TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY;
            }
            // Checked separately because InternalID, not the bare serial number, keys the
            // synchronization and registration rows read below.
            if(InternalID == null || InternalID.isEmpty()){
                return TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY;
            }
            DatabaseDetails details = db.GetDeviceSynchronizationDetails(InternalID);
            DatabaseDetails detailsUIDAI = db.GetUIDAIKeyDetails();
            /*Fetching keypolicy from db*/
            String keyPolicy = db.GetKeyPolicy();
            // The safetynet_check row holds one date. On the first call of a new day it is reset
            // to today with the checked flag "N". When no date is stored, a new row is inserted
            // with those values. A second call on the same day leaves the flag as it is.
            String safetyNetCheck = db.GetDateOfSafetynet();
	    // Dates are compared as yyyy/MM/dd strings in the device's default time zone, so "same
	    // day" is a plain string match against the stored value.
	    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            String todaysDate = dateFormat.format(date);
            if(safetyNetCheck != null && !safetyNetCheck.isEmpty()){
                if(!safetyNetCheck.equalsIgnoreCase(todaysDate)){
                    db.UpdateSafetynetCheck(todaysDate,"N");
                }
            }
            else{
                DatabaseDetails safetynetDetails = new DatabaseDetails();
                safetynetDetails.Date(todaysDate);
                safetynetDetails.isSafetynetChecked("N");
                safetynetDetails.TableName("safetynet_check");
                db.InsertData(safetynetDetails);
            }
            // With no synchronization row, the device is treated as new. A sync row dated today
            // with IsSynch 0 and an empty config_table row with SafetynetRequired "Y" are inserted
            // before the first server call. If either insert fails, the method returns
            // DONT_PORCEED_FURTHER without contacting the server.
            if(details == null){
                /*Device entry not exist in the db, so creating new entry in db*/
                DatabaseDetails deviceSynchronizationDetails = new DatabaseDetails();
                deviceSynchronizationDetails.Date(todaysDate);
                deviceSynchronizationDetails.SerialNumber(InternalID);
                deviceSynchronizationDetails.IsSynch(0);/*New entry starts as not synched*/
                deviceSynchronizationDetails.CustName("");
                deviceSynchronizationDetails.CustCode("");
                deviceSynchronizationDetails.LockingType("");
                deviceSynchronizationDetails.LockingRequired("");
                deviceSynchronizationDetails.TableName("device_synchronization");
                if(db.InsertData(deviceSynchronizationDetails)){
                    DatabaseDetails configDetails = new DatabaseDetails();
                    configDetails.UIDAIPreProductionKey("");
                    configDetails.UIDAIProductionKey("");
                    configDetails.UIDAIStagingKey("");
                    configDetails.KeyPolicy("");
                    configDetails.ConnectionTimeout("");
                    configDetails.serverTime("");
                    configDetails.DiagnosticReport("");
                    configDetails.SafetynetChecked(0);
                    configDetails.SafetynetRequired("Y");
                    configDetails.host_name("");
                    configDetails.PackageName("");
                    configDetails.TableName("config_table");
                    if(db.InsertData(configDetails)){
                        nResult = updateRequest();
                    }else{
                        nResult = TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER;
                    }
                }
                else{
                    nResult = TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER;
                }
            }else{
                /*Device entry exist in the db, so verifying isSynched field*/
                String lastSynchedDate = details.Date();
                // A row dated today skips the server only when all of these hold: IsSynch is 1,
                // the stored key policy is non-empty and not "0", all three UIDAI keys are
                // non-empty, and SafetynetRequired is set. Any missing part sends updateRequest
                // again. detailsUIDAI is dereferenced here, so with no key row this ends in the
                // INTERNAL_ERROR handler.
                if(lastSynchedDate.equalsIgnoreCase(todaysDate)){
                    if((details.IsSynch() == 1 && keyPolicy != null && !keyPolicy.isEmpty() && !keyPolicy.equalsIgnoreCase("0"))
                            && (detailsUIDAI.UIDAIProductionKey() != null && !detailsUIDAI.UIDAIProductionKey().isEmpty())
                            && (detailsUIDAI.UIDAIPreProductionKey() != null && !detailsUIDAI.UIDAIPreProductionKey().isEmpty()) &&
                            (detailsUIDAI.UIDAIStagingKey() != null && !detailsUIDAI.UIDAIStagingKey().isEmpty()) &&
                            detailsUIDAI.SafetynetRequired() != null && !detailsUIDAI.SafetynetRequired().isEmpty()){
                        nResult = TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                    }else{
                        nResult = updateRequest();
                    }
                }else{
                    // A row from an earlier day is first reset to today with empty locking fields
                    // and IsSynch 0. If the update then fails, the row stays unsynched for today,
                    // and the next call on the same day reaches updateRequest again.
                    if(db.UpdateDeviceSynchronization(InternalID, todaysDate, "", "",0)){
                        nResult = updateRequest();
                    }else{
                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the database helpers or updateRequest's
            // callers, maps to INTERNAL_ERROR.
            nResult = TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
        }
        return  nResult;
    }
    /********************************************************************************
     * 			GetTransactionResponseData Start here
     * 					Returns:
     * 						Response data of the last device update request
     *******************************************************************************/
    protected TransactionResponseData GetTransactionResponseData(){
        // Null before any update has run, and null after an update whose reply was missing or
        // could not be parsed.
        return transactionResponseData;
    }
    /********************************************************************************
     * 			updateRequest Function - Start Here
     * 					Arguments:
     *
     * 					Returns:
     * 						Integer - int - Integer message enumeration of status
     *******************************************************************************/
    protected int updateRequest() {
        // Sends one devupdate request and maps the reply to a result code. The three branches
        // below differ only in the ninth GenerateRequestXML argument. It is "Y" when no key row
        // exists or any of the three keys is empty, and "N" when all three keys are stored. Reply
        // handling is identical in every branch.
        int nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
        // Cleared first so that the stored reply always belongs to this call.
        transactionResponseData = null;
        try {
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            getSerialNumber();
            // Meta and DeviceInfo use the fields that getSerialNumber has just refreshed.
            // getDeviceInfo returns null only when building the object throws.
            Meta metadata = getMetaData(context);
            DeviceInfo deviceinfo = getDeviceInfo(SerialNumber, model);
            if(deviceinfo == null)
                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
            // A null or empty transaction number stops the call before any database, USB or
            // network work.
            upttxn = serverRequestMain.generateTransactionNumber(SerialNumber);
            if (upttxn == null || upttxn.isEmpty()) {
                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
            }
            PBDatabase db = new PBDatabase(context);
            DatabaseDetails detailsUIDAI = db.GetUIDAIKeyDetails();
            // Refreshes the static VendorID and ProductID from the attached USB devices. The
            // firmware version is read only for the matching pair, and any exception there sends a
            // null version instead of failing the update.
            GetConnectedDeviceDetials(context);
            String firmwareVersion = null;
            if(ProductID == PB510_2010_PRODUCT_ID && VendorID == PB510_2010_VENDOR_ID)
                try{
                    AuthRequestMain authActRequestMain = new AuthRequestMain();
                    authActRequestMain.setApplicationContext(context);
                    firmwareVersion = authActRequestMain.GetFirmwareVersion();
                }catch (Exception e){
                    firmwareVersion = null;
                }
            /*Fetching customer code from db*/
            String custcode = db.GetCaptureCustomerCode(InternalID);
            // The key row was read before the request, so the choice of branch ignores any writes
            // that the reply handling makes later in this call.
            if (detailsUIDAI == null) {
                String reqXMl = serverRequestMain.GenerateRequestXML(deviceinfo, null,metadata,null, ReqType.devupdate, upttxn, CaptureFingerprint.rdsVer, mgtVer, "Y", null, null, firmwareVersion, custcode);
                // A null or empty reply is reported as NETWORK_ISSUE_IN_UPDATE. A reply that
                // SplitInputXML cannot turn into an object returns FAILED.
                String respXML = serverRequestMain.sendHttpRequest(reqXMl, SendRequest.UPDATE_CLIENT_URL, context);
                if (respXML != null && !respXML.isEmpty()) {
                    TransactionResponseData response = serverRequestMain.SplitInputXML(respXML);
                    if(response != null) {
                        // Stored before the Txn and error checks, so GetTransactionResponseData
                        // also exposes a reply that is rejected below.
                        transactionResponseData = response;
                        // A non-numeric ErrCode throws NumberFormatException, and the outer
                        // handler turns it into INTERNAL_ERROR.
                        int err = Integer.parseInt(response.ErrCode());
                        // A reply whose Txn differs from upttxn, ignoring case, is treated as
                        // FAILED without touching the database.
                        if (response.Txn().equalsIgnoreCase(upttxn)) {
                            // Success and DEVICE_NOT_REGISTERED both continue, provided Reqtype is
                            // devupdate. Upt "Y" returns UPDATE_RD_SERVICE with no local change.
                            // Upt "N" applies the reply through PBFirmwareUpdate. Any other Upt
                            // value gives FAILED.
                            if (err == TransactionErrorCodes.PB_ERRORCODE_SUCCESS || err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_REGISTERED) {
                                if (response.Reqtype().equalsIgnoreCase(ReqType.devupdate.name())) {
                                    if (response.Upt().equalsIgnoreCase("Y")) {
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE;
                                    }else if(response.Upt().equalsIgnoreCase("N")){
                                        nResult = PBFirmwareUpdate(err,response);
                                    }else{
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                    }
                                }else {
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                }
                            }else if(err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED){
                                DatabaseDetails check = db.GetDeviceRegistrationDetails(InternalID);
                                deleteKeyInfo();
                                if(check != null){
                                    // The registration key is cleared only after the status update
                                    // reports success.
                                    if(db.UpdateRegistrationStatus(InternalID,PBDatabase.device_already_deregistered,null, null,null,null, null)){
                                        db.UpdateRegistrationKey(InternalID,null);
                                    }
                                }else{
                                    DatabaseDetails register = new DatabaseDetails();
                                    register.RegisterStatus(PBDatabase.device_already_deregistered);
                                    register.TableName("device_regitration");
                                    register.SerialNumber(InternalID);
                                    register.UUID(null);
                                    register.CertCreateDate(null);
                                    register.CertExpiryDate(null);
                                    register.SignedPublicKey(null);
                                    db.InsertData(register);
                                }
                                nResult = TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED;
                            }else if(err == TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER){
                                db.UpdateConfig(null,null,null,null,null,0,-1,null,null,null);
                                db.UpdateAllDeviceSynchronization(0);
                                nResult = TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER;
                            }
                            else if(err == TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID) {
                                /*Store updated details*/
                                DatabaseDetails config = new DatabaseDetails();
                                // For an invalid scanner, a new config_table row holding only the
                                // reply's package names, host names and safetynet flag is
                                // inserted. CONNECTED_SCANNER_INVALID is returned only when that
                                // insert succeeds; otherwise the result is FAILED.
                                config.PackageName(response.PackageNames());
                                config.host_name(response.HostNames());
                                config.SafetynetRequired(response.SafetynetRequired());
                                config.TableName("config_table");
                                if(db.InsertData(config))
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID;
                                else
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                            }else{
                                // Any other server error code gives FAILED with no local change.
                                nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                            }
                        }else{
                            nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                        }
                    }else{
                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                    }
                }else{
                    nResult = TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE;
                }
            } else {
                // All three keys are stored, so the same request is sent with the flag "N". The
                // reply checks that follow mirror the no-key-row branch.
                if (detailsUIDAI.UIDAIProductionKey() != null && !detailsUIDAI.UIDAIProductionKey().isEmpty() && detailsUIDAI.UIDAIPreProductionKey() != null && !detailsUIDAI.UIDAIPreProductionKey().isEmpty() && detailsUIDAI.UIDAIStagingKey() != null && !detailsUIDAI.UIDAIStagingKey().isEmpty()) {
                    String reqXMl = serverRequestMain.GenerateRequestXML(deviceinfo, null,metadata,null, ReqType.devupdate, upttxn, CaptureFingerprint.rdsVer, mgtVer, "N", null, null, firmwareVersion, custcode);
                    String respXML = serverRequestMain.sendHttpRequest(reqXMl, SendRequest.UPDATE_CLIENT_URL, context);
                    if (respXML != null && !respXML.isEmpty()) {
                        TransactionResponseData response = serverRequestMain.SplitInputXML(respXML);
                        if(response != null) {
                            transactionResponseData = response;
                            int err = Integer.parseInt(response.ErrCode());
                            if (response.Txn().equalsIgnoreCase(upttxn)) {
                                if (err == TransactionErrorCodes.PB_ERRORCODE_SUCCESS || err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_REGISTERED) {
                                    if (response.Reqtype().equalsIgnoreCase(ReqType.devupdate.name())) {
                                        if (response.Upt().equalsIgnoreCase("Y")) {
                                            nResult = TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE;
                                        } else if (response.Upt().equalsIgnoreCase("N")) {
                                            nResult = PBFirmwareUpdate(err,response);
                                        } else {
                                            nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                        }
                                    } else {
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                    }
                                }else if(err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED){
                                    DatabaseDetails check = db.GetDeviceRegistrationDetails(InternalID);
                                    deleteKeyInfo();
                                    if(check != null){
                                        if(db.UpdateRegistrationStatus(InternalID,PBDatabase.device_already_deregistered,null, null,null,null, null)){
                                            db.UpdateRegistrationKey(InternalID,null);
                                        }
                                    }else{
                                        DatabaseDetails register = new DatabaseDetails();
                                        register.RegisterStatus(PBDatabase.device_already_deregistered);
                                        register.TableName("device_regitration");
                                        register.SerialNumber(InternalID);
                                        register.UUID(null);
                                        register.CertCreateDate(null);
                                        register.CertExpiryDate(null);
                                        register.SignedPublicKey(null);
                                        db.InsertData(register);
                                    }
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED;
                                }else if(err == TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER){
                                    db.UpdateConfig(null,null,null,null,null,0,-1,null,null,null);
                                    db.UpdateAllDeviceSynchronization(0);
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER;
                                }
                                else if(err == TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID) {
                                    /*Store updated details*/
                                    DatabaseDetails config = new DatabaseDetails();
                                    config.PackageName(response.PackageNames());
                                    config.host_name(response.HostNames());
                                    config.SafetynetRequired(response.SafetynetRequired());
                                    config.TableName("config_table");
                                    if(db.InsertData(config))
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID;
                                    else
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                }else{
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                }
                            }else{
                                nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                            }
                        }else{
                            nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                        }
                    }else{
                        nResult = TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE;
                    }
                } else {
                    // A key row exists but at least one key is empty, so the flag is "Y", as when
                    // no key row exists at all.
                    String reqXMl = serverRequestMain.GenerateRequestXML(deviceinfo, null,metadata,null, ReqType.devupdate, upttxn, CaptureFingerprint.rdsVer, mgtVer, "Y", null, null, firmwareVersion, custcode);
                    String respXML = serverRequestMain.sendHttpRequest(reqXMl, SendRequest.UPDATE_CLIENT_URL, context);
                    if (respXML != null && !respXML.isEmpty()) {
                        TransactionResponseData response = serverRequestMain.SplitInputXML(respXML);
                        if(response != null) {
                            transactionResponseData = response;
                            int err = Integer.parseInt(response.ErrCode());
                            if (response.Txn().equalsIgnoreCase(upttxn)) {
                                if (err == TransactionErrorCodes.PB_ERRORCODE_SUCCESS || err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_REGISTERED) {
                                    if (response.Reqtype().equalsIgnoreCase(ReqType.devupdate.name())) {
                                        if (response.Upt().equalsIgnoreCase("Y")) {
                                            nResult = TransactionErrorCodes.PB_ERRORCODE_UPDATE_RD_SERVICE;
                                        } else if (response.Upt().equalsIgnoreCase("N")) {
                                            nResult = PBFirmwareUpdate(err,response);
                                        } else {
                                            nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                        }
                                    } else {
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                    }
                                }else if(err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED){
                                    DatabaseDetails check = db.GetDeviceRegistrationDetails(InternalID);
                                    deleteKeyInfo();
                                    if(check != null){
                                        if(db.UpdateRegistrationStatus(InternalID,PBDatabase.device_already_deregistered,null, null,null,null, null)){
                                            db.UpdateRegistrationKey(InternalID,null);
                                        }
                                    }else{
                                        DatabaseDetails register = new DatabaseDetails();
                                        register.RegisterStatus(PBDatabase.device_already_deregistered);
                                        register.TableName("device_regitration");
                                        register.SerialNumber(InternalID);
                                        register.UUID(null);
                                        register.CertCreateDate(null);
                                        register.CertExpiryDate(null);
                                        register.SignedPublicKey(null);
                                        db.InsertData(register);
                                    }
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED;
                                }else if(err == TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER){
                                    db.UpdateConfig(null,null,null,null,null,0,-1,null,null,null);
                                    db.UpdateAllDeviceSynchronization(0);
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_CLIENT_TIME_NOT_SYNCHED_WITH_SERVER;
                                }
                                else if(err == TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID){
                                    /*Store updated details*/
                                    DatabaseDetails config = new DatabaseDetails();
                                    config.PackageName(response.PackageNames());
                                    config.host_name(response.HostNames());
                                    config.SafetynetRequired(response.SafetynetRequired());
                                    config.TableName("config_table");
                                    if(db.InsertData(config))
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_CONNECTED_SCANNER_INVALID;
                                    else
                                        nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                }else{
                                    nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                                }
                            }else{
                                nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                            }
                        }else{
                            nResult = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                        }
                    }else{
                        nResult = TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions from PBFirmwareUpdate, number parsing or the database all end here as
            // INTERNAL_ERROR.
            nResult = TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
        }
        return nResult;
    }

    /********************************************************************************
     * 			PBFirmwareUpdate Function - Start Here
     * 					Applies a device update response that needs no RD service update:
     * 					firmware, customer details, synchronization and UIDAI keys
     * 					Arguments:
     * 						err - error code of the response
     * 						response - parsed update response
     * 					Returns:
     * 						Integer - int - Integer message enumeration of status
     *******************************************************************************/
    private int PBFirmwareUpdate(int err, TransactionResponseData response) throws Exception {
        // Applies a devupdate reply in a fixed order: registration reset, firmware, key policy,
        // customer details, synchronization, then keys. An early return leaves the steps before it
        // applied.
        PBDatabase db = new PBDatabase(context);
        // A DEVICE_NOT_REGISTERED reply resets an existing registration row to status 0, but the
        // rest of the update is still applied.
        if (err == TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_REGISTERED) {
            if (db.GetDeviceRegistrationDetails(InternalID) != null) {
                db.UpdateRegistrationStatus(InternalID, 0, null, null, null, null, null);
            }
        }
        // The firmware arrives Base64 encoded. It is decoded without line wrapping and written to
        // the scanner before any database change. An exception here propagates to updateRequest.
        if (response.FirmWare() != null && !response.FirmWare().isEmpty()) {
            AuthRequestMain authActRequestMain = new AuthRequestMain();
            authActRequestMain.setApplicationContext(context);
            authActRequestMain.UpdateDeviceFirmware(Base64.decode(response.FirmWare(), Base64.NO_WRAP));
        }
        // Without a key policy nothing is stored and the caller gets DONT_PORCEED_FURTHER. The
        // firmware step above has already run by this point.
        if (response.KeyPolicy() == null || response.KeyPolicy().isEmpty()) {
            return TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER;
        }
        // The policy is a number of minutes. It is kept in keypolicy for the config writes below
        // and for expiry dates computed later. A non-numeric value throws to the caller.
        keypolicy = Integer.parseInt(response.KeyPolicy());
        connectionTimeout = response.connectionTimeout();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        String todaysDate = dateFormat.format(new Date());
        // Customer details, then the synchronization row (marked IsSynch 1 with today's date and
        // the reply's locking fields), must both be written. If either write fails, the method
        // returns DONT_PORCEED_FURTHER and leaves the keys unchanged.
        if (!db.UpdateCustDetails(response.CustName(), response.CustCode(), InternalID)) {
            return TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER;
        }
        if (!db.UpdateDeviceSynchronization(InternalID, todaysDate, response.LockingType(), response.isLockRequired(), 1)) {
            return TransactionErrorCodes.PB_ERRORCODE_DONT_PORCEED_FURTHER;
        }
        // With an existing key row, each of the production, pre-production and staging keys is
        // written only when the reply carries a non-empty value that differs from the stored one.
        // Each key gets its own UpdateConfig call with the other two key arguments null. uptflag
        // is overwritten by each call made, so it reflects the last key write.
        DatabaseDetails detailsUIDAI = db.GetUIDAIKeyDetails();
        if (detailsUIDAI != null) {
            if (response.Production() != null && !response.Production().isEmpty()
                    && (detailsUIDAI.UIDAIProductionKey() == null || !detailsUIDAI.UIDAIProductionKey().equals(response.Production()))) {
                if (db.UpdateConfig(response.Production(), null, null, "" + keypolicy, connectionTimeout, 1, -1, null, null, null)) {
                    uptflag = false;
                } else {
                    uptflag = true;
                }
            }
            if (response.Preproduction() != null && !response.Preproduction().isEmpty()
                    && (detailsUIDAI.UIDAIPreProductionKey() == null || !detailsUIDAI.UIDAIPreProductionKey().equals(response.Preproduction()))) {
                if (db.UpdateConfig(null, response.Preproduction(), null, "" + keypolicy, connectionTimeout, 1, -1, null, null, null)) {
                    uptflag = false;
                } else {
                    uptflag = true;
                }
            }
            if (response.Staging() != null && !response.Staging().isEmpty()
                    && (detailsUIDAI.UIDAIStagingKey() == null || !detailsUIDAI.UIDAIStagingKey().equals(response.Staging()))) {
                if (db.UpdateConfig(null, null, response.Staging(), "" + keypolicy, connectionTimeout, 1, -1, null, null, null)) {
                    uptflag = false;
                } else {
                    uptflag = true;
                }
            }
            // Runs on every pass through this branch, so the key policy, timeout, host names,
            // package names and safetynet flag are saved even when no key changed. Its return
            // value is not checked.
            db.UpdateConfig(null, null, null, "" + keypolicy, connectionTimeout, 1, -1, response.HostNames(), response.PackageNames(), response.SafetynetRequired());
        } else {
            // With no key row yet, one config_table row is inserted holding whichever keys, policy
            // and timeout are non-empty, plus time-synch 1 and diagnostic report "N". uptflag
            // records whether the insert failed.
            DatabaseDetails config = new DatabaseDetails();
            if (response.Production() != null && !response.Production().isEmpty()) {
                config.UIDAIProductionKey(response.Production());
            }
            if (response.Preproduction() != null && !response.Preproduction().isEmpty()) {
                config.UIDAIPreProductionKey(response.Preproduction());
            }
            if (response.Staging() != null && !response.Staging().isEmpty()) {
                config.UIDAIStagingKey(response.Staging());
            }
            if (response.KeyPolicy() != null && !response.KeyPolicy().isEmpty()) {
                config.KeyPolicy(response.KeyPolicy());
            }
            if (response.connectionTimeout() != null && !response.connectionTimeout().isEmpty()) {
                config.ConnectionTimeout(response.connectionTimeout());
            }
            config.isTimeSynch(1);
            config.DiagnosticReport("N");
            config.PackageName(response.PackageNames());
            config.host_name(response.HostNames());
            config.SafetynetRequired(response.SafetynetRequired());
            config.TableName("config_table");
            if (db.InsertData(config)) {
                uptflag = false;
            } else {
                uptflag = true;
            }
        }
        // SUCCESS is returned even after a failed key write; only uptflag records that outcome.
        return TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
    }

    /********************************************************************************
     * 			keyrotation Function - Start Here
     * 					Arguments:
     *
     * 					Returns:
     * 						Integer - int - Integer message enumeration of status
     *******************************************************************************/
    protected int KeyRotation(){
        try{
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            getSerialNumber();
            Meta metadata = getMetaData(context);
            DeviceInfo deviceinfo = getDeviceInfo(SerialNumber, model);
            // getKeyInfo generates the new key pair and sets keypolicy from the stored policy. It
            // returns null when no policy is stored or generation fails, and the rotation then
            // returns FAILED.
            KeyInfo keyinfo = getKeyInfo();
            // The transaction number is generated before the null checks, so rottxn is replaced
            // even on a call that then returns FAILED.
            rottxn = serverRequestMain.generateTransactionNumber(SerialNumber);
            if(deviceinfo == null || keyinfo == null){
                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
            }
            if(rottxn == null || rottxn.isEmpty()){
                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
            }
            String reqXml = serverRequestMain.GenerateRequestXML(deviceinfo, null,metadata, keyinfo, ReqType.devrot, rottxn, null, null, null, null, null, null, null);
            String respXml = serverRequestMain.sendHttpRequest(reqXml,SendRequest.KEYROTATION_CLIENT_URL, context);
            // Only a null reply counts as a network issue here; an empty reply goes on to parsing.
            if (respXml == null) {
                return TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE;
            }
            TransactionResponseData varRespData = serverRequestMain.SplitInputXML(respXml);
            if(varRespData != null){
                // Txn must match rottxn ignoring case, while Reqtype must equal the devrot name
                // exactly.
                if(varRespData.Txn().equalsIgnoreCase(rottxn)){
                    if(varRespData.Reqtype().equals(ReqType.devrot.name())){
                        int errorcode = Integer.parseInt(varRespData.ErrCode());
                        if(errorcode == TransactionErrorCodes.PB_ERRORCODE_SUCCESS){
                            // The new expiry is now plus keypolicy minutes, so a policy of 10080
                            // gives an expiry seven days ahead. Both dates use yyyy/MM/dd
                            // HH:mm:ss, the format that isKeyRotationRequired parses back.
                            Calendar calendar = new GregorianCalendar();
                            calendar.add(Calendar.MINUTE,keypolicy);
                            SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            String expDate = formater.format(calendar.getTime());
                            SimpleDateFormat formater1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date date = new Date();
                            String creDate = formater1.format(date);
                            PBDatabase db = new PBDatabase(context);
                            // Stores status 1, the new dates, and the server's public key and
                            // UUID. The rotation succeeds only if this write does.
                            if(db.UpdateRegistrationStatus(InternalID, 1,expDate,creDate,varRespData.PubKey(),varRespData.UUID(),null))
                            {
                                return  TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                            }
                            else{
                                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
                            }
                        }else if(errorcode == TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_REGISTERED){
                            return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_REGISTERED;
                        }else if(errorcode == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED){
                            return TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED;
                        }
                        else{
                            return TransactionErrorCodes.PB_ERRORCODE_FAILED;
                        }
                    }else{
                        return TransactionErrorCodes.PB_ERRORCODE_FAILED;
                    }
                }else{
                    return TransactionErrorCodes.PB_ERRORCODE_FAILED;
                }
            }else{
                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
            }
        }catch (Exception e){
            return TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
        }
    }
    /**
     * 			Function to get serial number available in the connected capture device
     * 					It updates the class local variables SerialNumber, model and InternalID
     */
    protected void getSerialNumber() {
        // Fields change only when the scanner call returns SUCCESS. Any other code leaves the
        // previous SerialNumber, model and InternalID in place.
        try {
            AuthRequestMain varAuthObject = new AuthRequestMain();
            varAuthObject.setApplicationContext(context);
            int ret = varAuthObject.GetSerialNumberFromScanner();
            if (ret == PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS) {
                SerialNumber = varAuthObject.SerialNumber();
                model = varAuthObject.GetConnectedDeviceModel(context);
                /*Internal id is built only when both serial number and model name are available*/
                if(SerialNumber == null || SerialNumber.isEmpty() || model == null || model.isEmpty()){
                    return;
                }
                // The same model-then-serial concatenation is used by getDeviceInfo and by the
                // is-checks below, so all of them find the same database rows.
                InternalID = model + SerialNumber;
            }
        } catch (Exception e) {
            // An exception clears all three fields, so later empty checks fail rather than act on
            // an earlier scanner's identity.
            SerialNumber = "";
            model = "";
            InternalID = "";
        }
    }

    /**
     * 			Function to get Serial Number
     * @return SerialNumber
     */
    protected String SerialNumber() {
        return SerialNumber;
    }
    /**
     *
     * @return model
     */
    protected String Model(){
        return model;
    }
    /**
     * 			To get Meta Data
     * 					Arguments:
     *                      context
     * 				Returns:
     * 					MetaData class instance
     */
    protected static Meta getMetaData(Context context) {

        Meta metaDetails = null;
        try {
            metaDetails = new Meta();
            String sMacAddress = "";
            // Each source has its own try block, so a failure leaves only that field empty instead
            // of losing the whole Meta. metaDetails becomes null only when a setter throws.
            try {
                sMacAddress = MetaDataFromDevice.getMacAddr();
            } catch (Exception e) {
            }
            metaDetails.MAC(sMacAddress);

            metaDetails.RegPlatform(MetaDataFromDevice.RegisteredPlatform);

            String sRegOS = "";
            try {
                sRegOS = MetaDataFromDevice.getAndroidVersion();
            } catch (Exception e1) {
            }
            metaDetails.RegOS(sRegOS);

            String sPlatFormModel = "";
            try {
                sPlatFormModel = MetaDataFromDevice.getDeviceName();
            } catch (Exception e) {
            }
            metaDetails.PlatformModel(sPlatFormModel);

            // GPS is always sent as an empty value.
            metaDetails.GPS("");
        } catch (Exception e) {
            metaDetails = null;
        }
        return metaDetails;
    }
    /**
     * 			Function to generate the key information
     * 				Generates a key pair valid for the stored key policy
     * @return key information with public key, or null on failure
     */
    private KeyInfo getKeyInfo() {
        KeyInfo keyInfo = null;
        try {
            KeyInfo newKeyInfo = new KeyInfo();

            KeyAcessMain keyDetails = new KeyAcessMain();
            CredentialManager credential = new CredentialManager();
            //Get info for key generation
            PBDatabase db = new PBDatabase(context);
            // The alias combines the serial number, the Android ID and the key's expiry day.
            // deleteKeyInfo can rebuild it only from those same three values.
            String deviceIdSecure = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Loading the stored policy sets keypolicy as a side effect, and later expiry
            // calculations depend on it. A null or empty policy returns null before any key is
            // made; a non-numeric policy throws and also yields null.
            String policy = db.GetKeyPolicy();
            if(policy != null && !policy.isEmpty()) {
                keypolicy = Integer.parseInt(policy);
            }
            if(policy == null || policy.isEmpty())
            {
                return null;
            }
            // The alias date is the day of now plus keypolicy minutes, formatted yyyyMMdd; a
            // 1440-minute policy names the key after tomorrow's day. The same instant is passed as
            // the end of the key's validity.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.MINUTE,keypolicy);
            SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
            String expDate=formater.format(calendar.getTime());
            String aliasName = credential.GetAliasName(SerialNumber, deviceIdSecure,expDate);
            //Generation of Key Pair
            if (keyDetails.generateKey(context,aliasName,calendar.getTime()) == true)
            {
                // The public key is encoded with the project's Base64 encoder before it is placed
                // in KeyInfo. A failed generation leaves the result null.
                byte[] pubKey = keyDetails.PubKey();
                newKeyInfo.PubKey(com.pelderex.auth.encryptor.Base64.EncryptFunc(pubKey));
                keyInfo = newKeyInfo;
            }
        } catch (Exception e) {

        }
        return keyInfo;
    }
    /**
     * 			function to delete key information
     * 					Deletes the key stored for the connected device
     * @return
     * 			Boolean value indicates the function process status.
     * 			true - successfully done with function
     * 			false - failed in execution of the function
     */
    private boolean deleteKeyInfo() {
        // Deletes the key for the current scanner by rebuilding its alias from the registration
        // row. The result is false when the row or its date is missing or any step throws.
        boolean ret = false;
        try {
            KeyAcessMain keyDetails = new KeyAcessMain();
            PBDatabase db = new PBDatabase(context);
            CredentialManager credManager = new CredentialManager();
            String deviceIdSecure = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            /*The alias carries the key's expiry date, which its registration row keeps*/
            Date keyExpiry = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(db.GetDeviceRegistrationDetails(InternalID).CertExpiryDate());
            Log.e("Activation","inside register device - after key policy");
            // The stored expiry (yyyy/MM/dd HH:mm:ss) is reduced to yyyyMMdd to rebuild the alias.
            // The alias matches only when this day equals the one used at key generation. A
            // missing registration row or an unparsable date throws before the log line, and
            // nothing is deleted.
            Calendar expiryCalendar = new GregorianCalendar();
            expiryCalendar.setTime(keyExpiry);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String expDate = format.format(expiryCalendar.getTime());
            String aliasName = credManager.GetAliasName(SerialNumber,deviceIdSecure,expDate);
            // Returns the key store's delete result; the callers in this class ignore it.
            ret = keyDetails.DeleateKey(aliasName);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }
    /**
     * 			To get instance of Device Info
     * 					Arguments:
     * 						Serial Number
     * 						Model
     * 					Returns:
     * 						DeviceInfo class instance
     */
    protected static DeviceInfo getDeviceInfo(String serialNumber,String model) {
        DeviceInfo deviceDetails = null;
        try {
            deviceDetails = new DeviceInfo();
            deviceDetails.SerialNumber(serialNumber);
            deviceDetails.Model(model);
            // InternalID is rebuilt from the arguments as model followed by serial, matching the
            // concatenation in getSerialNumber.
            deviceDetails.InternalID(model+serialNumber);
            deviceDetails.Devtype(CaptureFingerprint.DeviceType);
        } catch (Exception e) {
            deviceDetails = null;
        }
        return deviceDetails;
    }

    /********************************************************************************
     * 			DeviceRegistrationRequest Function - Start Here
     * 					Arguments:
     *
     * 					Returns:
     * 						Interger - int - Integer message enumeration of status
     *******************************************************************************/
    protected int PBRegistrationRequest() {
        int varRetVal = 0;
        boolean registrationupt = false;
        String diagnosticstatus = null;
        PBDatabase db = null;
        DatabaseDetails varDataBaseDetails=null;
        try {
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            getSerialNumber();
            // Device identity is refreshed first. An empty InternalID returns SERIAL_NUMBER_EMPTY
            // before any database access.
            if(InternalID == null || InternalID.isEmpty()){
                return TransactionErrorCodes.PB_ERRORCODE_SERIAL_NUMBER_EMPTY;
            }
            db = new PBDatabase(context);
            /*Getting device registration details from db based on serial number and model together*/
            varDataBaseDetails = db.GetDeviceRegistrationDetails(InternalID);
            // A missing row is created with registration_failure and null certificate fields, so
            // the later status update has a row to change. An existing registration_success row
            // returns SUCCESS without a server call.
            if(varDataBaseDetails == null){
                DatabaseDetails regDetails = new DatabaseDetails();
                regDetails.CertCreateDate(null);
                regDetails.SerialNumber(InternalID);
                regDetails.CertExpiryDate(null);
                regDetails.UUID(null);
                regDetails.SignedPublicKey(null);
                regDetails.RegisterStatus(PBDatabase.registration_failure);
                regDetails.TableName("device_regitration");
                if(!db.InsertData(regDetails)){
                    return TransactionErrorCodes.PB_ERRORCODE_FAILED;
                }
            }else{
                if(varDataBaseDetails.RegisterStatus() == PBDatabase.registration_success){
                    return TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                }
            }
            Meta varMetaData = getMetaData(context);
            DeviceInfo varDeviceInfo = getDeviceInfo(SerialNumber, model);
            // getKeyInfo must run before the expiry is computed below, because it loads keypolicy
            // from the database. A new key pair is generated on every attempt that reaches this
            // point.
            KeyInfo keyinfo = getKeyInfo();
            regtxn = serverRequestMain.generateTransactionNumber(SerialNumber);
            if(varDeviceInfo == null || keyinfo == null || regtxn == null || regtxn.isEmpty())
                return TransactionErrorCodes.PB_ERRORCODE_FAILED;
            // The request carries the new public key. A null or empty reply returns
            // NETWORK_ISSUE_IN_UPDATE and leaves the row at its current status.
            String rawxml = serverRequestMain.GenerateRequestXML(varDeviceInfo,null,varMetaData, keyinfo, ReqType.devreg, regtxn, null, null, null, null,  null, null, null);
            String respxml = serverRequestMain.sendHttpRequest(rawxml, SendRequest.DEVICE_REGISTRATION_WITHOUT_OTP, context);
            if (respxml == null || respxml.isEmpty()) {
                return  TransactionErrorCodes.PB_ERRORCODE_NETWORK_ISSUE_IN_UPDATE;
            }
            TransactionResponseData varRespData = serverRequestMain.SplitInputXML(respxml);
            if(varRespData != null){
                // ErrCode is parsed before the Txn check, so a non-numeric code yields
                // INTERNAL_ERROR even for a reply with a different Txn.
                int errorcode = Integer.parseInt(varRespData.ErrCode());
                if(varRespData.Txn().equalsIgnoreCase(regtxn)){
                    // DEVICE_ALREADY_REGISTERED is handled like success. The row is set to status
                    // 1 with an expiry of now plus keypolicy minutes, together with the server's
                    // public key and UUID.
                    if(errorcode == TransactionErrorCodes.PB_ERRORCODE_SUCCESS || errorcode == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_REGISTERED){
                        Calendar calendar = new GregorianCalendar();
                        calendar.add(Calendar.MINUTE,keypolicy);
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String expDate = formater.format(calendar.getTime());
                        SimpleDateFormat formater1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = new Date();
                        String creDate = formater1.format(date);
                        registrationupt=db.UpdateRegistrationStatus(InternalID,1,expDate,creDate,varRespData.PubKey(),varRespData.UUID(),null);
                        /*Diagnostic report once registered successfully based on stored diagnostic report status*/
                        try {
                            // The diagnostic report is sent when its stored status is null, empty
                            // or "N"; a status of "Y" skips it. A sent report is marked "Y" only
                            // when the reply's ErrCode is "0", and "N" otherwise. When the network
                            // is unavailable, the status is left as it was.
                            diagnosticstatus = db.GetDiagnosticReportStatus();
                            /*Sending diagnostic report when no status is stored yet*/
                            if(diagnosticstatus == null){
                                if(SendDiagnosticReport(SerialNumber, model)){
                                    if(diagnosticrespone != null && !diagnosticrespone.isEmpty()){
                                        TransactionResponseData response = SplitResponse(diagnosticrespone);
                                        if(response.ErrCode().equalsIgnoreCase("0"))
                                            db.UpdateDiagnosticReportStatus("Y");
                                        else
                                            db.UpdateDiagnosticReportStatus("N");
                                    }else
                                        db.UpdateDiagnosticReportStatus("N");
                                }
                            }else if(diagnosticstatus.isEmpty() || diagnosticstatus.equals("N")){
                                if(SendDiagnosticReport(SerialNumber, model)){
                                    if(diagnosticrespone != null && !diagnosticrespone.isEmpty()){
                                        TransactionResponseData response = SplitResponse(diagnosticrespone);
                                        if(response.ErrCode().equalsIgnoreCase("0"))
                                            db.UpdateDiagnosticReportStatus("Y");
                                        else
                                            db.UpdateDiagnosticReportStatus("N");
                                    }else
                                        db.UpdateDiagnosticReportStatus("N");
                                }
                            }
                        } catch (Exception e) {
                            /*Diagnostic report failures do not change the registration result*/
                        } finally {
                            // Cleared on every path, so a later call never reads this report's
                            // reply.
                            diagnosticrespone = null;
                        }
                        // The result depends only on the registration write; the diagnostic
                        // outcome never changes it.
                        if(registrationupt){
                            varRetVal = TransactionErrorCodes.PB_ERRORCODE_SUCCESS;
                        }else{
                            varRetVal = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                        }
                    }else if(errorcode == TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED){
                        // Marks the local row device_already_deregistered. Unlike the update path,
                        // no key is deleted here.
                        varRetVal = TransactionErrorCodes.PB_ERRORCODE_DEVICE_ALREADY_DE_REGISTERED;
                        db.UpdateRegistrationStatus(InternalID, PBDatabase.device_already_deregistered,null, null,null,null, null);
                    }else{
                        varRetVal = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                    }
                }else{
                    varRetVal = TransactionErrorCodes.PB_ERRORCODE_FAILED;
                }
            }else{
                varRetVal =  TransactionErrorCodes.PB_ERRORCODE_FAILED;
            }
        } catch (Exception e) {
            varRetVal = TransactionErrorCodes.PB_ERRORCODE_INTERNAL_ERROR;
        }
        return varRetVal;
    }

    /********************************************************************************
     * 			GetConnectedDeviceDetials Function - Start Here
     * 					Arguments:
     * 							Context used to reach the USB service
     *******************************************************************************/
    protected static void GetConnectedDeviceDetials(Context con) {
        UsbDevice usbDevice = null;
        UsbManager usbManager = null;
        try {
            usbManager = (UsbManager) con.getSystemService(Context.USB_SERVICE);
            // Scans the attached USB devices and keeps the first one whose product ID equals
            // PB510_2010_PRODUCT_ID. Its vendor ID is recorded as found, and updateRequest
            // compares it. With no match, the static IDs keep their previous values. An exception,
            // such as a missing USB service, resets both to -1.
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                usbDevice = deviceIterator.next();
                if (PB510_2010_PRODUCT_ID == usbDevice.getProductId())
                {
                    VendorID = usbDevice.getVendorId();
                    ProductID = usbDevice.getProductId();
                    break;
                }
            }
        } catch (Exception e) {
            VendorID = -1;
            ProductID = -1;
        }
    }

    /********************************************************************************
     * 			StopManagementIntentService Function - Start Here
     * 					Resets the state held by this instance
     *******************************************************************************/
    protected void StopManagementIntentService() {
        try {
            // Instance strings become null, not empty, so SerialNumber() and Model() return null
            // until getSerialNumber runs again. VendorID, ProductID and isRequestFromManual are
            // static, so this reset also affects every other instance.
            SerialNumber = null;
            InternalID = null;
            model =null;
            expdate = null;
            createdate = null;
            keypolicy = 0;
            upttxn = null;
            rottxn = null;
            regtxn = null;
            uptflag = false;
            VendorID = -1;
            ProductID = -1;
            connectionTimeout = null;
            diagnosticrespone = null;
            isRequestFromManual = false;
        } catch (Exception e) {
        }
    }

    /********************************************************************************
     * 			SendDiagnosticReport - Start Here
     * 					Arguments:
     * 								 serialNumber, modelName
     * 					Returns:
     * 							Boolean
     *******************************************************************************/
    protected boolean SendDiagnosticReport(String serialNumber,String modelName) {
        boolean varRetVal = false;
        try {
            // The whole logcat dump becomes the report body. It is read before the network check,
            // so it is collected even when nothing is sent.
            String diagnosticReport = GetDiagnosticDetails();
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            Meta varMetaData = getMetaData(context);
            Diagnostic varDiagnosticDetails = new Diagnostic();
            varDiagnosticDetails.Diagnostic_Report(diagnosticReport);
            DeviceInfo varDeviceInfo = getDeviceInfo(serialNumber, modelName);
            // The transaction number comes from the SerialNumber field, while the device info uses
            // the serialNumber argument. The caller in this class passes the field, so the two
            // agree.
            String diagtxn = serverRequestMain.generateTransactionNumber(SerialNumber);
            String rawxml = serverRequestMain.GenerateRequestXML(varDeviceInfo,null,varMetaData, null, ReqType.devdia, diagtxn,null, null ,null, null, varDiagnosticDetails, null, null);
            // A true result means only that the request was sent. diagnosticrespone then holds the
            // reply, which may be null or empty, and the caller inspects it. No network gives
            // false and sends no request.
            boolean isNetworkAvailable = serverRequestMain.isNetworkAvailable(context);
            if(isNetworkAvailable){
                diagnosticrespone = serverRequestMain.sendHttpRequest(rawxml,SendRequest.DIAGNOSTIC_REPORT, context);
                varRetVal = true;
            }else{
                varRetVal = false;
            }
        } catch (Exception e) {
            varRetVal = false;
        }
        return varRetVal;
    }
    /**
     * function to split diagnostic response
     * @param diagresponse
     * @return parsed response, or null on failure
     */
    protected TransactionResponseData SplitResponse(String diagresponse){
        // Wraps SplitInputXML so that a parse exception becomes null. PBRegistrationRequest calls
        // ErrCode on the result, where a null lands in its diagnostic catch block.
        TransactionResponseData result = null;
        try{
            ServerRequestMain serverRequestMain = new ServerRequestMain();
            result = serverRequestMain.SplitInputXML(diagresponse);
        }catch (Exception e){
            return null;
        }
        return result;
    }
    /**
     *
     * @return diagnosticrespone
     */
    protected String diag_response(){
        return diagnosticrespone;
    }
    /**
     * Function to get diagnostic details
     * @return output string
     */
    protected String GetDiagnosticDetails() {
        Process process = null;
        StringBuilder logText = null;
        String output ="";
        try {
            // logcat -d dumps the current log buffer and exits, so the read loop ends at end of
            // stream. Lines are joined with no separator between them.
            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            logText = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                logText.append(line);
            }
            // An empty log gives the empty string, the same value an exception returns.
            if(logText.length()>0){
                output = logText.toString();
            }
            return output;
        } catch (Exception e) {
            return "";
        } finally {
            // The process is destroyed on every path, including after the successful return.
            if (process != null) {
                process.destroy();
            }
        }
    }
    /**
     * Verify whether device already updated or not
     * @return true when updated, otherwise false
     */
    protected boolean isAlreadyUpdated(){
        boolean RetVal = false;
        PBDatabase db = null;
        DatabaseDetails update = null;
        String serialno = "";
        String model = "";
        String internalID = "";
        try{
            getSerialNumber();
            serialno = SerialNumber();
            model = Model();
            if(serialno == null || serialno.isEmpty() || model == null || model.isEmpty()) {
                return false;
            }
            // Uses a local ID built the same way as InternalID; the field changes only through
            // getSerialNumber.
            internalID = model + serialno;
            db = new PBDatabase(context);
            update = db.GetDeviceSynchronizationDetails(internalID);
            if(update==null){
                return false;
            }
		    DatabaseDetails details = db.GetUIDAIKeyDetails();
            String keyPolicy = db.GetKeyPolicy();
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            String todaysDate = dateFormat.format(date);
            String lastSynchedDate = update.Date();
            // Applies the same test PBDeviceUpdateRequest uses to skip the server, without the
            // SafetynetRequired check: the row is dated today, IsSynch is 1, the key policy is
            // neither empty nor "0", and all three keys are present. No row, or any exception
            // including a missing key row, gives false.
            if(lastSynchedDate.equalsIgnoreCase(todaysDate)){
                if((update.IsSynch() == 1 && keyPolicy != null && !keyPolicy.isEmpty() && !keyPolicy.equalsIgnoreCase("0"))
                        && (details.UIDAIProductionKey() != null && !details.UIDAIProductionKey().isEmpty()) &&
                        (details.UIDAIPreProductionKey() != null && !details.UIDAIPreProductionKey().isEmpty()) &&
                        (details.UIDAIStagingKey() != null && !details.UIDAIStagingKey().isEmpty())){
                    RetVal = true;
                }else
                    RetVal =  false;
            }else
                RetVal =  false;
        }catch (Exception e){

        }
        return RetVal;
    }

    /**
     * Verifying whether device already registered or not
     * @return true when registered, otherwise false
     */
    protected boolean isDeviceRegistered(){
        boolean RetVal = false;
        PBDatabase db = null;
        DatabaseDetails register = null;
        String serialno = "";
        String model = "";
        String internalID = "";
        try{
            getSerialNumber();
            serialno = SerialNumber();
            model = Model();
            if(serialno == null || serialno.isEmpty() || model == null || model.isEmpty()) {
                return false;
            }
            internalID = model + serialno;
            db = new PBDatabase(context);
            register = db.GetDeviceRegistrationDetails(internalID);
            if(register==null)
                return false;
            // Only registration_success counts as registered. Any other status gives false, as do
            // a missing scanner, a missing row or an exception.
            if(register.RegisterStatus() == PBDatabase.registration_success)
                RetVal = true;
            else
                RetVal =  false;
        }catch (Exception e){

        }
        return RetVal;
    }
    /*Functions related to key rotation*/
    /**
     *  Function to verify key rotation required or not
     * @return - Message Enumerations
     */
    protected int isKeyRotationRequired(TransactionResponseData data){
        int RetVal = TransactionErrorCodes.PB_ERRORCODE_FAILED;
        PBDatabase db =null;
        DatabaseDetails details=null;
        String serialno = "";
        String model = "";
        String internalID = "";
        try{
            getSerialNumber();
            serialno = SerialNumber();
            model = Model();
            if(serialno == null || serialno.isEmpty() || model == null || model.isEmpty()) {
                // A scanner without a serial or model reports DEVICE_NOT_AVAILABLE_TO_DE_REGISTER
                // rather than a rotation code.
                return TransactionErrorCodes.PB_ERRORCODE_DEVICE_NOT_AVAILABLE_TO_DE_REGISTER;
            }
            internalID = model + serialno;
            db = new PBDatabase(context);
            details = db.GetDeviceRegistrationDetails(internalID);

            // No registration row, or a row not in registration_success, means there is no key to
            // rotate.
            if(details == null)
                return TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED;

            Date expdate = null;
            Date createdate = null;
            if(details.RegisterStatus() == PBDatabase.registration_success){
                SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                expdate = formater.parse(details.CertExpiryDate());
                createdate = formater.parse(details.CertCreateDate());
                // keyuptillnowinmin is the key's age and minfromupdate its lifetime at creation,
                // both in whole minutes. A key created ten days ago with a thirty-day expiry gives
                // 14400 and 43200.
                int keyuptillnowinmin = (int) ((new Date().getTime() - createdate.getTime())/(60*1000));
                long minfromupdate = (expdate.getTime() - createdate.getTime())/(60*1000);
                if (data != null) {
                    // A reply carrying a key policy decides directly. With an empty policy, or
                    // with no reply, getKeyrotationstatus uses the stored policy instead. A null
                    // KeyPolicy or Rot throws and ends as NOT_REQUIRED.
                    if (!data.KeyPolicy().isEmpty()) {
                        int ptime = Integer.parseInt(data.KeyPolicy());
                        // Rot "Y" from the server forces rotation whatever the key's age.
                        if (data.Rot().equalsIgnoreCase("Y")) {
                            RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED;
                        } else {
                            // Rotation is skipped only when at least MinimunkeyExpiryinMinutes
                            // would remain under the policy and the policy equals the key's
                            // lifetime. With ptime 43200: an age of 14400 leaves 28800, which is
                            // at least 7200, so rotation is not required; an age of 37000 leaves
                            // 6200, so it is required. A policy of 20160 differs from a 43200
                            // lifetime, so it is required.
                            if (((ptime - keyuptillnowinmin) >= MinimunkeyExpiryinMinutes) && (ptime == minfromupdate)) {
                                RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED;
                            } else {
                                RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED;
                            }
                        }
                    } else {

                        RetVal = getKeyrotationstatus(keyuptillnowinmin,minfromupdate);
                    }
                } else {
                    RetVal = getKeyrotationstatus(keyuptillnowinmin,minfromupdate);
                }
            }else
                RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED;
        }catch (Exception e){
            // Parse failures of the stored dates or the policy report NOT_REQUIRED instead of an
            // error.
            RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED;
        }
        return RetVal;
    }

    /**
     * Applies the same rule as isKeyRotationRequired, using the policy stored in the database.
     * With no stored policy, or on an exception such as a non-numeric policy, the result stays
     * NOT_REQUIRED.
     */
    protected int getKeyrotationstatus(int keyuptillnowinmin,long minfromupdate){
        int RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED;
        String tempKeyPolicy="";
        try {
            PBDatabase db = new PBDatabase(context);
            tempKeyPolicy = db.GetKeyPolicy();
            if (tempKeyPolicy != null && !tempKeyPolicy.isEmpty()) {
                int ptime = Integer.parseInt(tempKeyPolicy);
                if (((ptime - keyuptillnowinmin) >= MinimunkeyExpiryinMinutes) && (ptime == minfromupdate)) {
                    RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_NOT_REQUIRED;
                } else {
                    RetVal = TransactionErrorCodes.PB_ERRORCODE_KEY_ROTATION_REQUIRED;
                }
            }
        }catch (Exception e){

        }

        return RetVal;
    }

    /**
     * Sets the synch flag of the current scanner's synchronization row to value. When the row is
     * already dated today an empty date is passed, otherwise today's date; the locking fields are
     * passed empty. A missing scanner identity, a missing row, a failed write or an exception
     * gives false.
     */
    protected boolean UpdateSynch(int value){
        boolean RetVal = false;
        PBDatabase db = null;
        DatabaseDetails details=null;
        String date = "";
        String serialno = "";
        String model = "";
        String internalID = "";
        try {
            getSerialNumber();
            serialno = SerialNumber();
            model = Model();
            if(serialno == null || serialno.isEmpty() || model == null || model.isEmpty()) {
                return false;
            }
            internalID = model + serialno;
            db = new PBDatabase(context);
            details = db.GetDeviceSynchronizationDetails(internalID);
            if(details != null){
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                Date date1 = new Date();
                date = dateFormat.format(date1);
                String lastSynchedDate = details.Date();
                if(lastSynchedDate.equalsIgnoreCase(date)){
                    if(db.UpdateDeviceSynchronization(internalID, "","", "",value)){
                        RetVal = true;
                    }else{
                        RetVal = false;
                    }
                }else{
                    if(db.UpdateDeviceSynchronization(internalID, date, "", "",value)){
                        RetVal = true;
                    }else{
                        RetVal = false;
                    }
                }
            }else{
                RetVal = false;
            }
        }catch (Exception e){
            RetVal = false;
        }
        return RetVal;
    }
    /**
     * These three methods each create a new Utilities instance per call and return its result
     * unchanged.
     */
    protected boolean NeedToCheckRootorNot(Context context,String deviceName){
        Utilities utilities = new Utilities();
        return utilities.NeedToCheckRootorNot(context,deviceName);
    }
    protected int isSafetynetRequired(Context context,boolean needtocheckforparticulardate,String deviceName){
        Utilities utilities = new Utilities();
        return utilities.isSafetynetRequired(context,needtocheckforparticulardate,deviceName);
    }
    protected String CheckAndGenerateSafetyNetRequest(Context context,String jwsResult){
        Utilities utilities = new Utilities();
        return utilities.CheckAndGenerateSafetyNetRequest(context,jwsResult);
    }
    /**
     * This method is used to start a web server to make interaction between RD service and web browser.
     */
    protected void startWebserverService(Context context) {
        try {
            // The start is skipped while isHttpServiceRunning finds the service, so repeated calls
            // do not issue a second start request.
            if(!isHttpServiceRunning(context)){
                Intent serviceIntent = new Intent(context, HttpWebServer.class);

                /*Foreground service only when notifications can be shown*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android O and later, a foreground start is used only when
                    // areNotificationsEnabled passes; otherwise, and on older versions, a plain
                    // startService is used. Exceptions are printed and swallowed.
                    if(areNotificationsEnabled(context)){
                        context.startForegroundService(serviceIntent);
                    }else{
                        context.startService(serviceIntent);
                    }
                }
                else
                    context.startService(serviceIntent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks if the HTTP service is currently running.
     * @return {@code true} if the HTTP service is running, {@code false} otherwise.
     */
    boolean isHttpServiceRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Compares each running service's class name with the HttpWebServer class name written
            // as a literal. Any exception reports the service as not running. On recent Android
            // versions, getRunningServices lists only the caller's own services.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.pelderex.pb510.socket.HttpWebServer".equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This method checks whether notifications are enabled or not.
     * @param context
     * @return true when enabled, otherwise false
     */
    private boolean areNotificationsEnabled(Context context) {
        // On O and later, notifications count as enabled only when the app-level switch is on and
        // no channel has IMPORTANCE_NONE; an app with no channels passes. Older versions use
        // NotificationManagerCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * This method is used to stop a web server to make interaction between RD service and web browser.
     */
    protected void stopWebserverService(Context context) {
        try {
            // Stops HttpWebServer only when it is found running. Exceptions are printed and
            // swallowed.
            if(isHttpServiceRunning(context)){
                Intent serviceIntent = new Intent(context, HttpWebServer.class);
                context.stopService(serviceIntent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
