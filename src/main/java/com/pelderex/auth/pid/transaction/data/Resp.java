/*
 * Holds the status and capture result fields of a reply as strings that all start empty. They are
 * set and read through same-named pairs, with no parsing or validation.
 */
package com.pelderex.auth.pid.transaction.data;

 public class Resp {
 /**
  * Counts and the score are text here, unlike the int counts in Opts, so callers must parse them.
  * An empty value is simply the default left when nothing was written.
  */
 private String errCode=  "";
 private String errInfo  = "";
 private String fCount   = "";
 private String fType   = "";
 private String iCount   = "";
 private String iType   = "";
 private String pCount   = "";
 private String pType   = "";
 private String nmPoints = "";
 private String qScore = "";

 public String iType() {
	return iType;
}
public void iType(String iType) {
	this.iType =iType;
}

public String pType() {
	return pType ;
}

public void pType(String pType) {
	this.pType = pType;
}

public String NmPoints() {
	return nmPoints;
}
public void NmPoints(String nmPoints) {
	this.nmPoints = nmPoints;
}
public String qScore() {
	return qScore;
}
public void qScore(String qScore) {
	this.qScore = qScore;
}
public String ErrCode() {
	return errCode;
}
public void ErrCode(String errCode) {
	this.errCode = errCode;
}
public String ErrInfo() {
	return errInfo;
}
public void ErrInfo(String errInfo) {
	this.errInfo = errInfo;
}
public String fCount() {
	return fCount;
}
public void fCount(String fCount) {
	this.fCount = fCount;
}
public String fType() {
	return fType;
}
public void fType(String fType) {
	this.fType = fType;
}
public String iCount() {
	return iCount;
}
public void iCount(String iCount) {
	this.iCount = iCount;
}
public String pCount() {
	return pCount;
}
public void pCount(String pCount) {
	this.pCount = pCount;
}
 }
