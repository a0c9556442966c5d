/*
 * Exposes three string-returning native methods, loading their native library once when the class
 * is first initialised.
 */
package com.pelderex.credential;

public class CredentialManager {
static{
	System.loadLibrary("CredentialManager-v1.0.6");
}
	public CredentialManager() {
		
	}
	
	public native String GetKey(String NPV);
	public native String GetToken(String NPV);
	public native String GetAliasName(String NPV,String v1,String v2);
}
