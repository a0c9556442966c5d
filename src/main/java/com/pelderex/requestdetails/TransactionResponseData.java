/*
 * Plain holder of string values, each starting empty with a getter and setter named after the
 * field, covering request type and transaction, error code and message, key material, environment
 * and firmware settings, timeout, server time, URL, and customer and locking options. Nothing here
 * parses or validates, so flag-like and numeric values stay text that callers must convert, and an
 * unset value reads as the empty string rather than null.
 */
package com.pelderex.requestdetails;

public class TransactionResponseData {

	private String reqtype = "";
	public String Reqtype() {
		return this.reqtype;
	}
	public void Reqtype(String value) {
		this.reqtype= value;
	}

	private String txn = "";
	public String Txn() {
		return this.txn;
	}
	public void Txn(String value) {
		this.txn= value;
	}
	
	private String errCode = "";
	public String ErrCode() {
		return this.errCode;
	}
	public void ErrCode(String value) {
		this.errCode= value;
	}
	
	private String errMsg = "";
	public String ErrMsg() {
		return this.errMsg;
	}
	public void ErrMsg(String value) {
		this.errMsg= value;
	}
	
	/**
	 * A field named UUID obscures the java.util.UUID type name inside this class, so that class
	 * would need its full name here.
	 */
	private String UUID  = "";
	public String UUID() {
		return this.UUID;
	}
	public void UUID(String value) {
		this.UUID= value;
	}
	
	private String PubKey = "";
	public String PubKey() {
		return this.PubKey;
	}
	public void PubKey(String value) {
		this.PubKey= value;
	}
	
	private String rot = "";
	public String Rot() {
		return this.rot;
	}
	public void Rot(String value) {
		this.rot= value;
	}

	private String upt = "";
	public String Upt() {
		return this.upt;
	}
	public void Upt(String value) {
		this.upt= value;
	}

	private String UIDAIreq = "";
	public String UIDAIreq() {
		return this.UIDAIreq;
	}
	public void UIDAIreq(String value) {
		this.UIDAIreq= value;
	}

	private String production = "";
	public String Production() {
		return this.production;
	}
	public void Production(String value) {
		this.production= value;
	}

	private String preproduction = "";
	public String Preproduction() {
		return this.preproduction;
	}
	public void Preproduction(String value) {
		this.preproduction= value;
	}
	
	private String staging = "";
	public String Staging() {
		return this.staging;
	}
	public void Staging(String value) {
		this.staging= value;
	}
	
	private String keyPolicy = "";
	public String KeyPolicy() {
		return this.keyPolicy;
	}
	public void KeyPolicy(String value) {
		this.keyPolicy= value;
	}
	
	/**
	 * Stored as firmWareData but reached through FirmWare(), so a search for the field name misses
	 * its accessors.
	 */
	private String firmWareData = "";
	public String FirmWare() {
		return this.firmWareData;
	}
	public void FirmWare(String value) {
		this.firmWareData= value;
	}

	/**
	 * Kept as text; Integer.parseInt on the empty default throws NumberFormatException, so a
	 * caller converting it must handle that case.
	 */
	private String connectionTimeout= "";
	public String connectionTimeout() {
		return connectionTimeout;
	}
	public void connectionTimeout(String connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	private String serverTime= "";

	public String serverTime() {
		return serverTime;
	}

	public void serverTime(String serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Stored as url but accessed through URL() and URL(String).
	 */
	private String url= "";

	public String URL() {
		return url;
	}

	public void URL(String value) {
		this.url = value;
	}

	private String CustName= "";

	public String CustName() {
		return CustName;
	}
	public void CustName(String value) {
		this.CustName = value;
	}


	private String CustCode= "";

	public String CustCode() {
		return CustCode;
	}
	public void CustCode(String value) {
		this.CustCode = value;
	}

	private String LockingType= "";

	public String LockingType() {
		return LockingType;
	}
	public void LockingType(String value) {
		this.LockingType = value;
	}

	/**
	 * A string rather than a boolean: the empty default is neither true nor false text, so any
	 * check must decide how to treat it.
	 */
	private String isLockRequired= "";

	public String isLockRequired() {
		return isLockRequired;
	}
	public void isLockRequired(String value) {
		this.isLockRequired = value;
	}


	private String HostNames= "";
	public String HostNames() {
		return HostNames;
	}
	public void HostNames(String value) {
		this.HostNames = value;
	}


	private String PackageNames= "";
	public String PackageNames() {
		return PackageNames;
	}
	public void PackageNames(String value) {
		this.PackageNames = value;
	}


	/**
	 * Like isLockRequired, this flag is text and stays empty until set.
	 */
	private String SafetynetRequired= "";
	public String SafetynetRequired() {
		return SafetynetRequired;
	}
	public void SafetynetRequired(String value) {
		this.SafetynetRequired = value;
	}
		
}
