/*
 * Request type names; value() returns the constant's name and fromValue() looks one up by its
 * exact, case-sensitive name.
 */
package com.pelderex.requestdetails;

public enum ReqType {
	devregotp,devreg,devrot,devupdate,devdia,devkyacc,cusdevdel,devsafnetval;

	public String value() {
		return name();
	}

	public ReqType fromValue(String v) {
		return valueOf(v);
	}
}
