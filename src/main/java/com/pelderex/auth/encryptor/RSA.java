/*
 * Wraps and unwraps short byte arrays with RSA under PKCS#1 v1.5 padding, taking keys either as
 * key objects or as encoded bytes. Every method catches its own exceptions and returns null, so
 * none of the declared throws clauses ever reaches a caller.
 */
package com.pelderex.auth.encryptor;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
	/**
	 * publicKey must be an X.509 SubjectPublicKeyInfo encoding. PKCS#1 v1.5 caps the input at the
	 * modulus size minus 11 bytes: a 2048-bit key accepts at most 245 bytes and always outputs
	 * 256.
	 */
	public byte[] RSAEncrypt(byte[] publicKey, byte[] data) throws Exception {
		try {
			X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey pk = kf.generatePublic(ks);

			// There is only one block, so longer input fails in doFinal and ends as null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			return cipher.doFinal(data);

		} catch (Exception e) {
			System.out.print(e);
		}
		// On failure this returns null, which callers check for.
		return null;
	}

	public byte[] RSAEncrypt(PublicKey publicKey, byte[] data) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);

		} catch (Exception e) {
			System.out.print(e);
		}
		// Same null failure result as the overload above.
		return null;
	}

	public byte[] RSADecrypt(byte[] privateKey, byte[] data) throws Exception {
		try {
			// Expects the key in PKCS#8 DER form. The decrypt methods return null on failure, as
			// the encrypt methods do.
			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
					privateKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) kf
					.generatePrivate(privateKeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			System.out.println("Exception at RSA Decryption :"	+ e.getMessage());
		}
		return null;
	}

	public byte[] RSADecrypt(RSAPrivateKey privateKey, byte[] data)
			throws Exception {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			System.out.println("Exception at RSA Decryption :"
					+ e.getMessage());
		}
		return null;
	}

}
