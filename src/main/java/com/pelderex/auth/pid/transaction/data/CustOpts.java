/*
 * Holds one request's custom options in a mutable object: each value has a no-argument reader and
 * a one-argument writer of the same name, with no checks. The UI flag starts true, and the four
 * strings start null.
 */
package com.pelderex.auth.pid.transaction.data;

/**
 * Custom options sent along with the PID options of a request.
 */
public class CustOpts {
    private boolean isUIRequired = true;
    private String LockingKey = null;
    private String LogStatus  = null;
    private String KeyName   = null;
    private String custCode     = null;
    
    

	public boolean isUIRequired() {
		return isUIRequired;
	}
	public void UIRequired(boolean isUIRequired) {
		this.isUIRequired = isUIRequired;
	}
	public String LockingKey() {
		return LockingKey;
	}
	/**
	 * The plain assignment works only because the parameter differs from the field in case; a
	 * parameter named LockingKey would make it a self-assignment.
	 */
	public void LockingKey(String lockingKey) {
		LockingKey = lockingKey;
	}
	public String LogStatus() {
		return LogStatus;
	}
	public void LogStatus(String logStatus) {
		LogStatus = logStatus;
	}
	public String KeyName() {
		return KeyName;
	}
	public void KeyName(String keyName) {
		KeyName = keyName;
	}
	public String custCode() {
		return custCode;
	}
	public void custCode(String custCode) {
		this.custCode = custCode;
	}
    
    
    

}
