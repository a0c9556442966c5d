/*
 * Subclasses AuthRequest and overrides each shown protected method only to call the superclass
 * version with the same arguments and return its result unchanged. Redeclaring them here gives
 * them package access in this package, so other classes in it, such as CheckForUpdateRequest, can
 * call methods like setApplicationContext and GetSerialNumberFromScanner on an instance.
 */
package com.pelderex.pb510.rdservice;

import android.content.Context;

import com.pelderex.auth.authrequest.AuthRequest;
import com.pelderex.auth.pid.data.PID;
import com.pelderex.auth.pid.transaction.data.DeviceInfo;
import com.pelderex.auth.pid.transaction.data.RequestData;
import com.pelderex.auth.pid.transaction.data.ResponseData;

public class AuthRequestMain extends AuthRequest {

	public AuthRequestMain() {
	}
	@Override
	protected void setApplicationContext(Context context){
		super.setApplicationContext(context);
	}

	@Override
	protected void setEnableLog(int logLevel) {
		super.setEnableLog(logLevel);
	}

	@Override
	protected String GetConnectedDeviceModel(Context context) throws Exception {
		return super.GetConnectedDeviceModel(context);
	}
	@Override
	protected String GetConnectedDeviceMake() throws Exception {
		return super.GetConnectedDeviceMake();
	}
	
	@Override
	protected String GetFirmwareVersion() throws Exception {
		return super.GetFirmwareVersion();
	}

	@Override
	protected int UpdateDeviceFirmware(byte[] FirmwareContent) {
		return super.UpdateDeviceFirmware( FirmwareContent);
	}
	@Override
	protected int CaptureFingerprintRequest(RequestData RD_Object,int fingerIndex) {
		return super.CaptureFingerprintRequest(RD_Object ,fingerIndex);
	}

	@Override
	protected String GetDeviceInformation(String publicKeyCertificate, String uniqueDeviceCode, String serialNo) {
		return super.GetDeviceInformation( publicKeyCertificate,  uniqueDeviceCode,  serialNo);
	}

	@Override
	protected int GetSerialNumberFromScanner() {
		return super.GetSerialNumberFromScanner();
	}

	@Override
	protected String SerialNumber() {
		return super.SerialNumber();
	}

	@Override
	protected String generatePIDXML(PID pidObj) throws Exception{
		return super.generatePIDXML( pidObj);
	}

	@Override
	protected String FormDeviceInfo(DeviceInfo deviceInfo) throws Exception {
		return super.FormDeviceInfo( deviceInfo);
	}

	@Override
	protected String FormPIDResponseData(ResponseData RespDataObject) {
		return super.FormPIDResponseData( RespDataObject);
	}

	@Override
	protected String FormRDServiceInfo(String ErrorCode, String ErrorMsg) {
		return super.FormRDServiceInfo( ErrorCode,  ErrorMsg);
	}

	@Override
	protected String GetTimeStamp(){
		return super.GetTimeStamp();
	}

	@Override
	protected RequestData SplitInputXML(String inputXML ) throws Exception{
		return super.SplitInputXML( inputXML);
	}
}
