package com.pelderex.auth.encryptor;

/**
 * Standard Base64 with no line breaks.
 */
public class Base64 {
	public static String EncryptFunc(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
