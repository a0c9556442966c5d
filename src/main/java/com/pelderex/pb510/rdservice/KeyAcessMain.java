/*
 * Concrete subclass of KeyAccess in which every override only forwards to the superclass. Key
 * generation, signing, deletion and public-key get/set therefore behave exactly as in the base
 * class. Re-declaring the protected methods here makes them callable from other classes in this
 * package, since protected includes package access.
 */
package com.pelderex.pb510.rdservice;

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

public class KeyAcessMain extends KeyAccess {

    /**
     * KeyStoreException from the base constructor propagates, so callers must handle it when
     * creating an instance.
     */
    public KeyAcessMain() throws KeyStoreException
    {
        super();
    }

    @Override
    protected boolean generateKey(Context context, String UUID, Date ValDate) throws Exception {
        return super.generateKey(context, UUID, ValDate);
    }

    @Override
    protected String signData(byte[] load, String key) throws InvalidKeyException, KeyStoreException, UnrecoverableEntryException, NoSuchAlgorithmException, SignatureException, CertificateException, IOException {
        return super.signData(load,key);
    }

    @Override
    public boolean DeleateKey(String key) {
        return super.DeleateKey(key);
    }

    @Override
    protected byte[] PubKey() {
        return super.PubKey();
    }

    @Override
    protected void PubKey(byte[] X509EncodedKey) {
        super.PubKey(X509EncodedKey);
    }

}
