/*
 * Gives classes in this package access to the protected capture and request-building methods of
 * AuthRequest, each overridden with a plain call to super, so behavior stays the same. In this
 * package Information uses it to read the scanner serial and model and to build the device-info
 * and service-info strings it returns. Information sets the application context and log option
 * first, then calls GetSerialNumberFromScanner before SerialNumber and GetConnectedDeviceModel.
 */
package com.pelderex.rdservice;

import android.content.Context;

import com.pelderex.auth.authrequest.AuthRequest;
import com.pelderex.auth.pid.data.PID;
import com.pelderex.auth.pid.transaction.data.DeviceInfo;
import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.ResponseData;

/**
 * Subclass in this package whose overrides only call super. Declaring them here lets classes in
 * com.pelderex.rdservice call these protected methods, which they could not call on the base type
 * from another package.
 */
public class AuthRequestrdservice extends AuthRequest {
    @Override
    protected void setApplicationContext(Context context) {
        // Information sets this to the activity itself before any scanner call.
        super.setApplicationContext(context);
    }

    @Override
    protected void setEnableLog(int option) {
        super.setEnableLog(option);
    }

    /**
     * Takes a Context, unlike GetConnectedDeviceMake, and may throw; Information treats a throw as
     * no device model.
     */
    @Override
    protected String GetConnectedDeviceModel(Context context) throws Exception {
        return super.GetConnectedDeviceModel(context);
    }

    @Override
    protected String GetConnectedDeviceMake() throws Exception {
        return super.GetConnectedDeviceMake();
    }

    @Override
    protected int CaptureFingerprintRequest(RequestData data, int fingerIndex) {
        return super.CaptureFingerprintRequest(data, fingerIndex);
    }

    @Override
    protected String CaptureResponse() {
        return super.CaptureResponse();
    }

    @Override
    protected String FormPIDData(RequestData data) {
        return super.FormPIDData(data);
    }

    /**
     * Information passes the signed public key, the device UUID and the serial here, or empty
     * strings for all three when the device cannot be reported as registered.
     */
    @Override
    protected String GetDeviceInformation(String publicKeyCertificate, String uniqueDeviceCode, String serialNo) {
        return super.GetDeviceInformation(publicKeyCertificate, uniqueDeviceCode, serialNo);
    }

    /**
     * Returns an error code, not the serial; Information compares it with PBCaptureErrorCodes
     * values and reads SerialNumber only after a success code.
     */
    @Override
    protected int GetSerialNumberFromScanner() {
        return super.GetSerialNumberFromScanner();
    }

    @Override
    protected String SerialNumber() {
        return super.SerialNumber();
    }

    @Override
    protected String getFingerPosition(String[] posh, int fingerIndex) {
        return super.getFingerPosition(posh, fingerIndex);
    }

    @Override
    protected String generatePIDXML(PID pid) throws Exception {
        return super.generatePIDXML(pid);
    }

    @Override
    protected String FormDeviceInfo(DeviceInfo deviceInfo) throws Exception {
        return super.FormDeviceInfo(deviceInfo);
    }

    @Override
    protected String FormPIDResponseData(ResponseData responseData) {
        return super.FormPIDResponseData(responseData);
    }

    /**
     * Information passes READY, NOTREADY or USED as the status and a descriptive message as the
     * type.
     */
    @Override
    protected String FormRDServiceInfo(String status, String type) {
        return super.FormRDServiceInfo(status, type);
    }

    @Override
    protected String GetTimeStamp() {
        return super.GetTimeStamp();
    }

    @Override
    protected RequestData SplitInputXML(String inputXML) throws Exception {
        return super.SplitInputXML(inputXML);
    }

    @Override
    protected RequestData ValidateSplitInputXML(String inputXML) {
        return super.ValidateSplitInputXML(inputXML);
    }

    @Override
    protected String XMLValidationResult() {
        return super.XMLValidationResult();
    }

    @Override
    protected String formresponse(int iResult, String errInfo, String serialNumber,RequestData dataInput) {
        return super.formresponse(iResult, errInfo, serialNumber, dataInput);
    }

    @Override
    protected int clearData() {
        return super.clearData();
    }

    @Override
    protected String UserSerialNumber() {
        return super.UserSerialNumber();
    }
}
