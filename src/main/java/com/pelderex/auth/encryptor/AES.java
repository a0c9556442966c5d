package com.pelderex.auth.encryptor;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 GCM with a 128-bit tag for the PID block. The IV is the last 12 bytes of ts and the AAD
 * the last 16 bytes of ts. Every method returns null on failure.
 */
public class AES {
	public byte[] generateSessionKey() {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			kgen.init(256);
			SecretKey key = kgen.generateKey();
			return key.getEncoded();
		} catch (Exception e) {
			System.out.println("Exception at AES session key :" + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the ts bytes followed by the ciphertext and tag.
	 */
	public byte[] encrypt(byte[] data, byte[] sessionKey, String ts) {
		try {
			byte[] tsBytes = ts.getBytes("UTF-8");
			byte[] cipherText = seal(data, sessionKey, tsBytes);
			byte[] out = new byte[tsBytes.length + cipherText.length];
			System.arraycopy(tsBytes, 0, out, 0, tsBytes.length);
			System.arraycopy(cipherText, 0, out, tsBytes.length, cipherText.length);
			return out;
		} catch (Exception e) {
			System.out.println("Exception at AES encryption :" + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns the ciphertext and tag alone.
	 */
	public byte[] hmacencrypt(byte[] sha256, byte[] sessionKey, String ts) {
		try {
			return seal(sha256, sessionKey, ts.getBytes("UTF-8"));
		} catch (Exception e) {
			System.out.println("Exception at AES hmac encryption :" + e.getMessage());
		}
		return null;
	}

	private byte[] seal(byte[] data, byte[] sessionKey, byte[] tsBytes) throws Exception {
		byte[] iv = Arrays.copyOfRange(tsBytes, tsBytes.length - 12, tsBytes.length);
		byte[] aad = Arrays.copyOfRange(tsBytes, tsBytes.length - 16, tsBytes.length);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new GCMParameterSpec(128, iv));
		cipher.updateAAD(aad);
		return cipher.doFinal(data);
	}
}
