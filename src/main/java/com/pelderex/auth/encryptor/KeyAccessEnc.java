/*
 * Subclasses KeyAccess and passes each call straight through to it, with no state or checks of its
 * own. Because the methods are declared again in this package, Encrypter, which is in the same
 * package, can call the protected signData.
 */
package com.pelderex.auth.encryptor;

import android.content.Context;

import com.pelderex.auth.keypair.KeyAccess;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Date;

public class KeyAccessEnc  extends KeyAccess{

    /**
     * Can throw KeyStoreException from KeyAccess. Encrypter.SignData catches it and returns null.
     */
    public KeyAccessEnc() throws KeyStoreException
    {
    	super();
    	
    }
	
	protected boolean generateKey(Context context, String alias, Date date) throws Exception
	{
	   return super.generateKey(context, alias, date);
		
	}
		
	protected String signData(byte[] originalData, String alias) throws InvalidKeyException, 
			KeyStoreException,
			UnrecoverableEntryException,
			NoSuchAlgorithmException, 
			SignatureException,
			CertificateException, 
			IOException
	{
		return super.signData(originalData, alias);

	}
	

	public boolean DeleateKey(String alias)
	{
		return super.DeleateKey(alias);
	}
	
	protected byte[] PubKey()
	{
		return super.PubKey();
	}
	protected void PubKey(byte[] x509Bytes)
	{
		super.PubKey(x509Bytes);
	} 



    
}
