// Stands in for the native library CredentialManager-v1.0.6 behind
// com.pelderex.credential.CredentialManager: a Robolectric shadow whose alias, key and token are the
// hex SHA-256 of a label and the arguments, so the same arguments always give the same value.
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.pelderex.credential.CredentialManager.class)
public class ShadowCredentialManager {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected String GetKey(String npv) {
		return sha256Hex("key|" + npv);
	}

	@Implementation
	protected String GetToken(String npv) {
		return sha256Hex("token|" + npv);
	}

	@Implementation
	protected String GetAliasName(String npv, String v1, String v2) {
		return sha256Hex("alias|" + npv + "|" + v1 + "|" + v2);
	}

	private static String sha256Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
