/*
 * Gathers what a capture returns: the nested DeviceInfo and Resp objects plus several string
 * parts. All of them are null until set, held in package-visible fields and reachable through
 * same-named accessor pairs.
 */
package com.pelderex.auth.pid.transaction.data;

/**
 * PID data returned for a capture request.
 */
public class ResponseData {
    DeviceInfo deviceInfo = null;
    Resp resp             = null;
    String ci             = null; 
    String sKey           = null;
    String Hmac           = null;
    String pidDataType    = null;
    String PIDData        = null;
    
    
    
	public DeviceInfo DeviceInfo() {
		return deviceInfo;
	}
	public void DeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public Resp Resp() {
		return resp;
	}
	public void Resp(Resp resp) {
		this.resp = resp;
	}
	public String Ci() {
		return ci;
	}
	public void Ci(String ci) {
		this.ci = ci;
	}
	public String sKey() {
		return sKey;
	}
	public void sKey(String sKey) {
		this.sKey = sKey;
	}
	public String Hmac() {
		return Hmac;
	}
	/**
	 * The assignment works without this because the field is Hmac and the parameter is hmac;
	 * giving the parameter the field's exact name would make it a self-assignment. The PIDData
	 * writer relies on the same case difference.
	 */
	public void Hmac(String hmac) {
		Hmac = hmac;
	}
	public String PidDataType() {
		return pidDataType;
	}
	public void PidDataType(String pidDataType) {
		this.pidDataType = pidDataType;
	}
	public String PIDData() {
		return PIDData;
	}
	public void PIDData(String pidData) {
		PIDData = pidData;
	}
    
    
    

}
