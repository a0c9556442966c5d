/*
 * Builds an encrypted payload for a transaction, and forms the signed and hashed device values
 * that go with it. Each encryptData overload first hashes the input with SHA-256 and has AES make
 * a fresh session key. AES then encrypts the input and runs hmacencrypt over the hash, both with
 * that key and the aad. RSA wraps the session key with the public key of an X.509 certificate, and
 * the three Base64 results plus the certificate's expiry day are packed into an EncryptedDetails.
 * FormBSValue builds a hash-plus-timestamp buffer and passes it to SignData, which finds a
 * keystore alias and signs through KeyAccessEnc. FormDih condenses a BiosDih into one Base64
 * SHA-256 value.
 */
package com.pelderex.auth.encryptor;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.pelderex.auth.common.BiosDih;
import com.pelderex.auth.pid.transaction.data.TransactionErrorCodes;
import com.pelderex.biometric.PBCaptureErrorCodes;
import com.pelderex.credential.CredentialManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Encrypter {
	/**
	 * Always -1: nothing in this class assigns it, so encryptDataResult reports no outcome of the
	 * encrypt calls.
	 */
	int encryptResult = -1;
	/**
	 * Only SignData uses this, to read ANDROID_ID through its content resolver. With a null
	 * context that lookup throws, the catch swallows the exception and signing yields null.
	 */
	Context context = null;
	
	public Encrypter(Context contx)
	{

		context = contx;
	}
	/**
	 * Uses the certificate bundled as a class-path resource. Returns null when any step returns
	 * null or throws before the result object exists. An exception raised after that object is
	 * created returns it partly filled instead.
	 */
	public EncryptedDetails encryptData(String pidData, String aad) {
		EncryptedDetails returnEncryptedDetails = null;

		try {
			AES aes = new AES();
			RSA rsa = new RSA();

			MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
			shaDigest.reset();
			// The hash covers the UTF-8 bytes of the plaintext, the same bytes that are encrypted
			// below.
			byte[] hashData = shaDigest.digest(pidData.getBytes("UTF-8"));

			byte[] SessionKey = aes.generateSessionKey();

			if (SessionKey == null)
				return null;

			byte[] pidDataBytes = pidData.getBytes(Charset.forName("UTF-8"));

			if (pidDataBytes == null)
				return null;

			byte[] encryptedpidData = aes.encrypt(pidDataBytes, SessionKey,
					aad);
			if (encryptedpidData == null)
				return null;

			// The keyed value is computed over the 32-byte SHA-256 hash of the plaintext, not over
			// the plaintext itself. It uses the same session key and aad as the encryption.
			byte[] hmacedOfPidData = aes.hmacencrypt(hashData, SessionKey,
					aad);

			if (hmacedOfPidData == null)
				return null;

			Date certExpDate = null;
			PublicKey pubKey = null;
			// If the resource cannot be read, pubKey stays null and certExpDate stays null. The
			// RSA call then catches its own error and returns null, which the check below stops.
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			try (InputStream is = getClass().getClassLoader()
						.getResourceAsStream("Auth_Staging.cer")) {
				X509Certificate certificate = (X509Certificate) fact
						.generateCertificate(is);
				pubKey = certificate.getPublicKey();
				certExpDate = certificate.getNotAfter();

			} catch (Exception e1) {
				System.out.println("could not read public key");
			}

			byte[] encryptedSessionKey = rsa.RSAEncrypt(pubKey, SessionKey);

			if (encryptedSessionKey == null)
				return null;

			// Reached only once the encrypted data, the keyed hash and the wrapped key all exist.
			// NO_WRAP keeps each Base64 string on a single line with no line breaks.
			returnEncryptedDetails = new EncryptedDetails();
			returnEncryptedDetails.setPidDetailsAvailabel(true);
			returnEncryptedDetails.setEncPidData(new String(Base64.encode(
					encryptedpidData, Base64.NO_WRAP)));
			returnEncryptedDetails.setSessionKey(new String(Base64.encode(
					encryptedSessionKey, Base64.NO_WRAP)));
			returnEncryptedDetails.setHmac(new String(Base64.encode(
					hmacedOfPidData, Base64.NO_WRAP)));
			returnEncryptedDetails
					.setCi(getCertificateIdentifier(certExpDate));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return returnEncryptedDetails;
	}

	/**
	 * Same steps as the resource-based overload, but the certificate comes from caller-supplied
	 * bytes, which CertificateFactory accepts in DER or PEM form. Here a null or unparsable
	 * certificate returns null at once, before any encryption is done.
	 */
	public EncryptedDetails encryptData(String pidData, byte[] certBytes,
			String aad) {
		EncryptedDetails returnEncryptedDetails = null;

		try {
			AES aes = new AES();
			RSA rsa = new RSA();

			MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
			shaDigest.reset();
			byte[] hashData = shaDigest.digest(pidData.getBytes("UTF-8"));

			byte[] SessionKey = aes.generateSessionKey();

			if (SessionKey == null)
				return null;

			byte[] pidDataBytes = pidData.getBytes(Charset.forName("UTF-8"));

			if (pidDataBytes == null)
				return null;

			Date certExpDate = null;
			PublicKey pubKey = null;
			CertificateFactory fact = CertificateFactory.getInstance("X.509");

			if(certBytes == null)
				return null;
			
			try {
				X509Certificate certificate = (X509Certificate) fact
						.generateCertificate(new ByteArrayInputStream(certBytes));
				pubKey = certificate.getPublicKey();
				certExpDate = certificate.getNotAfter();

			} catch (Exception e1) {
				System.out.println("could not read public key");
				return null;
			}

			byte[] encryptedPidData = aes.encrypt(pidDataBytes, SessionKey,
					aad);

			if (encryptedPidData == null)
				return null;

			byte[] hmacedPidData = aes.hmacencrypt(hashData, SessionKey, aad);
			
			if (hmacedPidData == null)
				return null;

			byte[] encryptedSessionKey = rsa.RSAEncrypt(pubKey, SessionKey);

			if (encryptedSessionKey == null)
				return null;

			returnEncryptedDetails = new EncryptedDetails();
			returnEncryptedDetails.setPidDetailsAvailabel(true);
			returnEncryptedDetails.setEncPidData(new String(Base64.encode(
					encryptedPidData, Base64.NO_WRAP)));
			returnEncryptedDetails.setSessionKey(new String(Base64.encode(
					encryptedSessionKey, Base64.NO_WRAP)));
			returnEncryptedDetails.setHmac(new String(Base64.encode(
					hmacedPidData, Base64.NO_WRAP)));
			returnEncryptedDetails
					.setCi(getCertificateIdentifier(certExpDate));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return returnEncryptedDetails;
	}

	/**
	 * Binary variant: it hashes and encrypts the raw bytes as given, with no charset conversion,
	 * and otherwise follows the certificate-bytes overload step for step.
	 */
	public EncryptedDetails encryptData(byte[] data, byte[] certBytes,
			String aad) {
		EncryptedDetails returnEncryptedDetails = null;

		try {
			AES aes = new AES();
			RSA rsa = new RSA();

			MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
			shaDigest.reset();
			byte[] hashData = shaDigest.digest(data);

			byte[] SessionKey = aes.generateSessionKey();

			if (SessionKey == null)
				return null;

			if (data == null)
				return null;

			Date certExpDate = null;
			PublicKey pubKey = null;
			CertificateFactory fact = CertificateFactory.getInstance("X.509");

			if(certBytes == null)
				return null;
			
			try {
				X509Certificate certificate = (X509Certificate) fact
						.generateCertificate(new ByteArrayInputStream(certBytes));
				pubKey = certificate.getPublicKey();
				certExpDate = certificate.getNotAfter();

			} catch (Exception e1) {
				System.out.println("could not read public key");
				return null;
			}

			byte[] encryptedPidData = aes.encrypt(data, SessionKey, aad);
			if (encryptedPidData == null)
				return null;

			byte[] hmacedPidData = aes.hmacencrypt(hashData, SessionKey, aad);
			
			if (hmacedPidData == null)
				return null;

			byte[] encryptedSessionKey = rsa.RSAEncrypt(pubKey, SessionKey);
			
			if (encryptedSessionKey == null)
				return null;

			returnEncryptedDetails = new EncryptedDetails();
			returnEncryptedDetails.setPidDetailsAvailabel(true);
			returnEncryptedDetails.setEncPidData(new String(Base64.encode(
					encryptedPidData, Base64.NO_WRAP)));
			returnEncryptedDetails.setSessionKey(new String(Base64.encode(
					encryptedSessionKey, Base64.NO_WRAP)));
			returnEncryptedDetails.setHmac(new String(Base64.encode(
					hmacedPidData, Base64.NO_WRAP)));
			returnEncryptedDetails
					.setCi(getCertificateIdentifier(certExpDate));

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return returnEncryptedDetails;
	}

	/**
	 * Always returns the field's initial -1, because nothing sets it.
	 */
	public int encryptDataResult() {
		return encryptResult;
	}

	
    /**
     * Hashes bioData and appends the timestamp and deviceCode bytes, then signs the result. With a
     * 32-byte hash and a 19-byte timestamp, the buffer is 51 bytes plus the device code's length.
     */
    public String FormBSValue(byte[] bioData, String timestamp, String deviceCode, String userAllias, String keyExpiryDate)
	{
		String formedHash = null;
		    	
    	try
    	{
    		MessageDigest shaDigest = MessageDigest.getInstance("SHA-256");
    		shaDigest.reset();
    		byte[] pidHash = shaDigest.digest(bioData);
    		shaDigest.reset();
    		// hash of bioData, followed by the timestamp and the device code
    		byte[] pidHmac = new byte[pidHash.length + timestamp.getBytes("UTF-8").length
    		                          + deviceCode.getBytes().length];
    		
    		if(pidHash != null)
    		{
    			System.arraycopy(pidHash, 0, pidHmac, 0, pidHash.length);
    			System.arraycopy(timestamp.getBytes("UTF-8"), 0, pidHmac, pidHash.length, timestamp.getBytes("UTF-8").length);
    			// deviceCode is encoded with the platform default charset, while the timestamp uses
    			// UTF-8.
    			System.arraycopy(deviceCode.getBytes(), 0, pidHmac, pidHash.length + timestamp.getBytes("UTF-8").length, deviceCode.getBytes().length);
    			
    			// keyExpiryDate is passed into SignData's timestamp slot and must parse as
    			// "yyyy/MM/dd HH:mm:ss". Any exception is swallowed and gives null.
    			formedHash = SignData(pidHmac, userAllias, keyExpiryDate);
    		}	
    	} 
    	catch(Exception ex)
    	{
    		
    	}
    	// Null covers every failure: hashing, date parsing, alias lookup or signing. Callers
    	// cannot tell which one happened.
    	return formedHash;
	}

    /**
     * Reports failure by throwing, not by returning null. Each failure leaves as an Exception
     * whose message is a numeric error code.
     */
    public String FormDih(BiosDih objDih) throws Exception
    {
    	MessageDigest shaDigest;
    	String formedHash = null;
    	try
    	{
	    	//Check Individual member values
	    	if(objDih.DeviceProviderID() == null || objDih.DeviceProviderID().isEmpty() ||
	    			objDih.RDServiceID() == null || objDih.RDServiceID().isEmpty() ||
	    			objDih.RDServiceVersion() == null || objDih.RDServiceVersion().isEmpty() ||
	    			objDih.UniqueDeviceCode() == null || objDih.UniqueDeviceCode().isEmpty() ||
	    			objDih.DeviceProvideModel() == null || objDih.DeviceProvideModel().isEmpty() ||
	    			objDih.InternalPhysicalID() == null || objDih.InternalPhysicalID().isEmpty()
	    			
	    			)
	    	{
	    		// This throw sits inside the try, so the catch below replaces it. Callers
	    		// therefore receive PB_ERRORCODE_EXCEPTION for missing fields as well.
	    		throw new Exception("" + TransactionErrorCodes.PB_ERRORCODE_TRANSACTION_INVLID_DATA);
	    	}
	    	shaDigest = MessageDigest.getInstance("SHA-256");
	    	shaDigest.reset();
	    	// Only InternalPhysicalID is hashed first. Its 64-character lowercase hex digest is
	    	// appended after the other five fields, which are joined with no separator. Both
	    	// getBytes calls use the platform default charset.
	    	byte[] hashData = shaDigest.digest(objDih.InternalPhysicalID().getBytes());
			
			String dihInput = objDih.DeviceProviderID() + objDih.RDServiceID() + objDih.RDServiceVersion() +
					objDih.UniqueDeviceCode() + objDih.DeviceProvideModel() + byteArrayToHexString(hashData);

			shaDigest.reset();
			byte[] formedHashByte = shaDigest.digest(dihInput.getBytes());
			
			// A 32-byte digest becomes a 44-character Base64 string ending in a single '='.
			formedHash = Base64.encodeToString(formedHashByte, Base64.NO_WRAP);
    	}
    	catch(Exception ex)
    	{
    		throw new Exception("" + PBCaptureErrorCodes.PB_ERRORCODE_EXCEPTION);
    	}
    	return formedHash;
    }

    /**
     * Adding 0x100 forces a three-digit hex string, and substring(1) drops its leading '1' while
     * keeping any leading zero. Byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff",
     * then "ff".
     */
    protected String byteArrayToHexString(byte[] b) {
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < b.length; i++) {
	      sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
	    }
	    return sb.toString();
	  }
    
    /**
     * Reduces the timestamp to a yyyyMMdd day and asks CredentialManager for the alias built from
     * the user alias, ANDROID_ID and that day. It then signs the data with the key stored under
     * that alias.
     */
    private String SignData(byte[] data, String userAllias, String timestamp)
    {
    	String signData = null;
    	
    	KeyAccessEnc keyAcess = null;
		CredentialManager keymanager = null;
		String strAliasGenerated = "";
		
		try 
		{

			keyAcess = new KeyAccessEnc();
			keymanager = new CredentialManager();
			
			String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			DateFormat readFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" ,Locale.ENGLISH);
			DateFormat writeFormat = new SimpleDateFormat( "yyyyMMdd", Locale.ENGLISH );
			// parse throws on a string that does not match the read format, and the catch below
			// turns that into a null result.
			Date date = readFormat.parse( timestamp );
			String timestampInString = writeFormat.format(date);
			
			if(userAllias == null || userAllias.isEmpty() || deviceId == null || deviceId.isEmpty() || timestampInString == null || timestampInString.isEmpty())
			{
				return null;
			}
			
			strAliasGenerated = keymanager.GetAliasName(userAllias,deviceId,timestampInString) ;  
			System.out.println("Read AliasName:" + strAliasGenerated);
			
			signData = keyAcess.signData(data, strAliasGenerated);
		}
		catch(Exception ex)
		{
		}
    	
    	return signData;
    }
    /**
     * GMT fixes the day no matter what time zone the device uses. A null date makes format throw,
     * but the encryptData callers only get here with the expiry date of a parsed certificate.
     */
    private String getCertificateIdentifier(Date certExpDate) {
		// 8 digit date time stamp in format YYYYMMdd
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(certExpDate);
	}
    


}
