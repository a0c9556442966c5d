/*
 * Holds four strings and a boolean flag. The strings start empty rather than null and the flag
 * starts false, so a new instance reads as holding nothing.
 */
package com.pelderex.auth.encryptor;

public class EncryptedDetails 
{
	/**
	 * All fields are public, so code can write them directly and skip the setters; the accessors
	 * add nothing beyond direct access.
	 */
	public boolean isPidDetailsAvailabel = false;
	public String hmac = "";
	public String encPidData = "";
	public String sessionKey = "";
	public String ci = "";
	public boolean isPidDetailsAvailabel() {
		return isPidDetailsAvailabel;
	}
	public void setPidDetailsAvailabel(boolean isPidDetailsAvailabel) {
		this.isPidDetailsAvailabel = isPidDetailsAvailabel;
	}
	
	public String getHmac() {
		return hmac;
	}
	public void setHmac(String hmac) {
		this.hmac = hmac;
	}
	public String getEncPidData() {
		return encPidData;
	}
	public void setEncPidData(String encPidData) {
		this.encPidData = encPidData;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public String getCi() {
		return ci;
	}
	public void setCi(String ci) {
		this.ci = ci;
	}
	
}
