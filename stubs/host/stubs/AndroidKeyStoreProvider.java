// Stands in for Android's key store: a JCA provider named "AndroidKeyStore" giving the KeyStore and
// the RSA KeyPairGenerator (android.security.KeyPairGeneratorSpec) that KeyAccess uses. Keys live in
// memory for the run, each with a self-signed certificate built from the spec.
package stubs;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Generator stores each key pair it makes in a static map that every Store instance reads and that
 * only engineDeleteEntry empties, so a key stays for the rest of the run. Unlike Android's key
 * store, which can import keys and certificates and report an entry's creation date, this stub
 * throws UnsupportedOperationException for the setters and for engineGetCreationDate.
 */
public class AndroidKeyStoreProvider extends Provider {
	public static final String NAME = "AndroidKeyStore";
	private static final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<>();

	public AndroidKeyStoreProvider() {
		super(NAME, "1.0", "in-memory stand-in for Android's key store");
		put("KeyStore." + NAME, Store.class.getName());
		put("KeyPairGenerator.RSA", Generator.class.getName());
	}

	public static class Generator extends KeyPairGeneratorSpi {
		private KeyPairGeneratorSpec spec;

		@Override
		public void initialize(int keysize, SecureRandom random) {
			throw new UnsupportedOperationException("initialize with a KeyPairGeneratorSpec");
		}

		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
			spec = (KeyPairGeneratorSpec) params;
		}

		@Override
		public KeyPair generateKeyPair() {
			try {
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
				rsa.initialize(spec.getKeySize());
				KeyPair pair = rsa.generateKeyPair();
				Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
						spec.getSubjectDN(), spec.getSerialNumber(), spec.getStartDate(), spec.getEndDate(),
						spec.getSubjectDN(), pair.getPublic())
						.build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
				entries.put(spec.getKeystoreAlias(), new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] { cert }));
				return pair;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static class Store extends KeyStoreSpi {
		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return entries.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			entries.remove(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return entries.containsKey(alias);
		}

		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
			return entries.get(alias);
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			KeyStore.PrivateKeyEntry entry = entries.get(alias);
			return entry == null ? null : entry.getPrivateKey();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			KeyStore.PrivateKeyEntry entry = entries.get(alias);
			return entry == null ? null : entry.getCertificateChain();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			KeyStore.PrivateKeyEntry entry = entries.get(alias);
			return entry == null ? null : entry.getCertificate();
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(entries.keySet());
		}

		@Override
		public int engineSize() {
			return entries.size();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
