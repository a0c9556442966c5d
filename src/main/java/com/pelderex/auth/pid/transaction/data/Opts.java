/*
 * Collects a capture request's options in package-visible fields, which classes in this package
 * can read directly as well as through the same-named reader and writer pairs. The numeric options
 * start at 0, the two type strings start empty, and the rest start null.
 */
package com.pelderex.auth.pid.transaction.data;

/**
* PID options of a capture request.
*/
 public class Opts {
 int   fCount            = 0;
 int   fType             = 0;
 int   iCount            = 0;
 String iType            = "";
 int   pCount            = 0;
 String pType            = "";
 int   format            = 0;
 /**
  * These start null, not empty, unlike iType and pType, so readers must allow for null until a
  * value is written.
  */
 String pidVer           = null ;
 int   timeout           = 0;
 String otp             = null   ;
 String wadh             = null;
 /**
  * Posh() returns this same array, so any change a caller makes to its elements shows up here; it
  * stays null until it is set.
  */
 String[] posh            = null;
 String env               = null;
 
 public String Env() {
	return env;
}

public void Env(String env) {
	this.env = env;
}
public void iType(String iType) {
	this.iType =iType;
}

public void pType(String pType) {
	this.pType =pType;
}

public String pType() {
	return pType;
}


public String iType() {
	return iType;
}




public String[] Posh() {
	return posh;
}

public void Posh(String[] posh) {
	this.posh = posh;
}

public int fCount() {
	return fCount;
}

public void fCount(int fCount) {
	this.fCount = fCount;
}

public int fType() {
	return fType;
}

public void fType(int fType) {
	this.fType = fType;
}

public int iCount() {
	return iCount;
}

public void iCount(int iCount) {
	this.iCount = iCount;
}

public int pCount() {
	return pCount;
}

public void pCount(int pCount) {
	this.pCount = pCount;
}

public int Format() {
	return format;
}

public void Format(int format) {
	this.format = format;
}

public String PidVer() {
	return pidVer;
}

public void PidVer(String pidVer) {
	this.pidVer = pidVer;
}

public int Timeout() {
	return timeout;
}

public void Timeout(int timeout) {
	this.timeout = timeout;
}

public String Otp() {
	return otp;
}

public void Otp(String otp) {
	this.otp = otp;
}

public String Wadh() {
	return wadh;
}

public void Wadh(String wadh) {
	this.wadh = wadh;
}
 }
