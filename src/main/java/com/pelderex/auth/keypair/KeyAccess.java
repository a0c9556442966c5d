/*
 * Manages RSA key pairs in the Android key store under an alias the caller supplies: it creates
 * them, signs data with them and deletes them. generateKey first removes any existing entry
 * through DeleateKey and then calls createKeys. createKeys generates a 2048-bit pair, builds a
 * self-signed X.509 certificate over the public key with Spongy Castle, and keeps the encoded
 * certificate in PubKey, which callers read back through PubKey(). signData fetches the private
 * key by alias and returns a Base64 SHA256withRSA signature. Each method loads the key store
 * afresh, so only PubKey carries state between calls.
 */
package com.pelderex.auth.keypair;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.security.auth.x500.X500Principal;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AuthorityKeyIdentifier;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectKeyIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

public class KeyAccess {
    /**
     * Registers the Spongy Castle provider once, when the class is first loaded.
     */
    static
    {
                Security.addProvider(new BouncyCastleProvider());
    }
    /**
     * Encoded certificate from the last createKeys call that got as far as signing. It stays null
     * until then and is not cleared when a key is deleted.
     */
    private byte[] PubKey = null;
    PrivateKey privateKey = null;


    /**
     * Replaces any key already under the alias. Returns false when one of the three caught
     * algorithm or provider errors occurs; other failures are thrown.
     */
    protected boolean generateKey(Context appcontext, String useralias, Date enddate) throws Exception {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The key store must be loaded before it can be queried; the AndroidKeyStore takes no
            // stream or password.
            ks.load(null, null);
            // Deleting first makes the generator write a fresh entry under the alias. DeleateKey's
            // result is not checked.
            if (ks.containsAlias(useralias) == true) {
                DeleateKey(useralias);
            }

            createKeys(appcontext, useralias, enddate);

            return true;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException exception) {
            return false;
        }

    }

    /**
     * Generates the key pair, then builds a certificate over its public key, signed by its own
     * private key, valid from now until enddate. Any failure is thrown to the caller, leaving
     * PubKey unchanged.
     */
    private void createKeys(Context context, String useralias, Date enddate) throws Exception {

        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.YEAR, 1);

        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // Start of the certificate's validity period, taken as the current time.
        Date nbd = new GregorianCalendar().getTime();

        keyGen.initialize(new KeyPairGeneratorSpec.Builder(context).setAlias(useralias)

                .setSubject(new X500Principal("CN=Example Vendor"))

                .setSerialNumber(BigInteger.valueOf(1337L))

                .setKeyType("RSA")

                .setKeySize(2048).setStartDate(enddate)

                .setEndDate(enddate).build());

        // The AndroidKeyStore provider stores the generated pair under useralias as part of this
        // call.
        KeyPair keypair = keyGen.generateKeyPair();
        // Issuer and subject both use this one name, which makes the certificate self-issued.
        X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        nameBuilder.addRDN(BCStyle.O, "Example Vendor Labs Corp");
        nameBuilder.addRDN(BCStyle.OU, "Biometric");
        nameBuilder.addRDN(BCStyle.L, "SAMPLE CITY");
        nameBuilder.addRDN(BCStyle.CN, "Example Vendor");
        X500Name x500 = nameBuilder.build();

        SubjectPublicKeyInfo subPubKeyInfo = SubjectPublicKeyInfo.getInstance(keypair.getPublic().getEncoded());
        // The serial number is a fresh random long on each call.
        X509v3CertificateBuilder x509v3CertificateBuilder = new X509v3CertificateBuilder(x500, BigInteger.valueOf(new Random().nextLong()), nbd, enddate, x500, subPubKeyInfo);
        x509v3CertificateBuilder.addExtension(Extension.keyUsage, false, new KeyUsage(KeyUsage.keyEncipherment));

        // The subject key identifier is the SHA-1 digest of the encoded public key, computed by
        // generateHash.
        x509v3CertificateBuilder.addExtension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(generateHash(keypair.getPublic().getEncoded())));
        // The authority key identifier is a fixed four-byte value from hexStringToByteArray and is
        // not derived from any key.
        x509v3CertificateBuilder.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(hexStringToByteArray("12345678")));


        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");

        ks.load(null, null);

        // Reads the new entry back because signing needs the key store's private key. If the entry
        // is missing or is not a private key entry, the method returns without setting PubKey.
        final KeyStore.Entry entry = ks.getEntry(useralias, null);


        if (entry == null) {

            return;

        }

        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {

            return;

        }

        // Signs the certificate with the new private key using SHA-1 with RSA, then passes the DER
        // encoding to the PubKey setter. The certificate is kept only there and is not written to
        // the key store.
        JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder("SHA1WithRSAEncryption");
        X509CertificateHolder x509CertificateHolder = x509v3CertificateBuilder.build(contentSignerBuilder.build(((KeyStore.PrivateKeyEntry) entry).getPrivateKey()));
        PubKey(x509CertificateHolder.getEncoded());

    }

    /**
     * Turns pairs of hex digits into bytes, high digit first. For example, "0aff" gives 0x0a, then
     * 15<<4 plus 15 = 255, which is stored as byte -1. Character.digit returns -1 for a non-hex
     * character, and that value is folded into the byte rather than rejected.
     */
    private byte[] hexStringToByteArray(String hexString)

    {

        byte[] b = null;

        try {

            b = new byte[hexString.length() / 2];

            int j = 0;

            // an odd trailing character runs past the array and yields null
            for (int i = 0; j < hexString.length(); i++) {

                char c0 = hexString.charAt(j++);

                char c1 = hexString.charAt(j++);

                b[i] = (byte) ((Character.digit(c0, 16) << 4) + Character.digit(c1, 16));

            }

        } catch (Exception ex) {

            b = null;

        }

        return b;

    }


    /**
     * Signs signableData with SHA256withRSA using the private key under alias and returns the
     * signature as one unwrapped Base64 line. Every exception inside the body is caught and turned
     * into null, including the one raised when initSign receives a missing key.
     */
    protected String signData(byte[] signableData, String alias) throws KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, IOException, CertificateException {

        try {

            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null, null);
            String data = "";
            // On API 28 and above the key is fetched with getKey. Below that it is fetched through
            // getEntry, which returns null when the entry is absent or holds no private key. Both
            // branches then sign in the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Build.VERSION_CODES.P for API 28
                System.out.println("Inside Signature");
                PrivateKey privateKey = (PrivateKey) ks.getKey(alias, null);

                        System.out.println("Private Key");
                        Signature s = Signature.getInstance("SHA256withRSA");

                        System.out.println("Signature.getInstance(\"SHA256withRSA\")");
                       s.initSign(privateKey);
                        s.update(signableData);
                        byte[] signature = s.sign();
                        data = Base64.encodeToString(signature, Base64.NO_WRAP);
                        System.out.println("Result");
                    return data;

            }
                else {
                    final KeyStore.Entry entry = ks.getEntry(alias, null);
                    if (entry == null) {
                        return null;
                    }
                    if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                        return null;
                    }
                    Signature s = Signature.getInstance("SHA256withRSA");
                    s.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
                    s.update(signableData);
                    byte[] signature = s.sign();
                    data = Base64.encodeToString(signature, Base64.NO_WRAP);
                    return data;
                }

        } catch (Exception exception)

        {

            return null;

        }

    }

    /**
     * Returns true when, after deleteEntry, the alias no longer names a key entry. Any exception
     * while loading or deleting gives false.
     */
    public boolean DeleateKey(String alias) {

        boolean isKeyEntry = false;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null, null);
            ks.deleteEntry(alias);
            isKeyEntry = ks.isKeyEntry(alias);

        } catch (Exception e) {

            return false;
        }
        return !isKeyEntry;
    }

    /**
     * Returns the 20-byte SHA-1 digest of array.
     */
    private byte[] generateHash(byte[] array) throws Exception {

        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        mDigest.reset();
        return mDigest.digest(array);

    }

    /**
     * Returns the stored array itself rather than a copy, so the caller shares it with this
     * object.
     */
    protected byte[] PubKey() {
        return PubKey;
    }

    protected void PubKey(byte[] pubKey) {
        this.PubKey = pubKey;
    }


}
