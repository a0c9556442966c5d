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
        super.setApplicationContext(context);
    }

    @Override
    protected void setEnableLog(int option) {
        super.setEnableLog(option);
    }

    @Override
    protected String GetConnectedDeviceModel(Context context) throws Exception {
        return super.GetConnectedDeviceModel(context);
    }

    @Override
    protected String GetConnectedDeviceMake() throws Exception {
        return super.GetConnectedDeviceMake();
    }

    /**
     * Returns a status code rather than throwing; the capture result is fetched afterwards through
     * CaptureResponse.
     */
    @Override
    protected int CaptureFingerprintRequest(RequestData data, int hash_algorithm) {
        return super.CaptureFingerprintRequest(data, hash_algorithm);
    }

    @Override
    protected String CaptureResponse() {
        return super.CaptureResponse();
    }

    @Override
    protected String FormPIDData(RequestData data) {
        return super.FormPIDData(data);
    }

    @Override
    protected String GetDeviceInformation(String signed_public_key, String deviceUUID, String strSerialNumber) {
        return super.GetDeviceInformation(signed_public_key, deviceUUID, strSerialNumber);
    }

    /**
     * Must run before SerialNumber, which reads the value this call fetched. The caller compares
     * the result with PBCaptureErrorCodes.PB_ERRORCODE_SUCCESS.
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
    protected String getFingerPosition(String[] FP, int key) {
        return super.getFingerPosition(FP, key);
    }

    @Override
    protected String generatePIDXML(PID pid) throws Exception {
        return super.generatePIDXML(pid);
    }

    @Override
    protected String FormDeviceInfo(DeviceInfo devicedata) throws Exception {
        return super.FormDeviceInfo(devicedata);
    }

    @Override
    protected String FormPIDResponseData(ResponseData responseData) {
        return super.FormPIDResponseData(responseData);
    }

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
    protected String formresponse(int iResult, String strError, String strTimeStamp,RequestData dataInput) {
        return super.formresponse(iResult, strError, strTimeStamp, dataInput);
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
