package com.pelderex.auth.encryptor;

/**
 * Standard Base64 with no line breaks.
 */
public class Base64 {
	public static String EncryptFunc(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
