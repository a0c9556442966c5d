/*
 * Starts and stops an HTTPS instance of RDServiceHTTPServer. It loads a PKCS#12 certificate from
 * the app assets, builds an SSL server socket factory from it and limits the server to TLS 1.2
 * before starting it. StartCommunication returns 0 once the server runs and -1 if any step throws.
 */
package com.pelderex.pb510.socket;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class SSLSocketCommunication
{
	/**
	 * Static so that SSLSocketInterface.onDestroy can close and clear it.
	 */
	protected static SSLSocket sslSocket;
	int iPort = -1;
	RDServiceHTTPServer rdsHttps = null;
	Context context = null;
	String certPassword = "CERT_PASSWORD_PLACEHOLDER";
	/**
	 * Passed to makeSecure, making TLS 1.2 the only protocol the server socket enables.
	 */
	public static final String[] ACCEPTED_PROTOCOLS ={"TLSv1.2"};

	public SSLSocketCommunication(int port, Context context)
	{
		this.iPort = port;
		this.context = context;
	}

	protected int  StartCommunication()
	{
		int ret = -1;
		try
		{
			InputStream strmCER = context.getAssets().open("PrecisionSSL.pfx");


			if(strmCER != null && certPassword != null)
			{
				rdsHttps = new RDServiceHTTPServer(iPort, context);
				SSLServerSocketFactory sslFactory = getSSL(strmCER, certPassword);
				// Set before start so the listening socket is created from this factory.
				rdsHttps.makeSecure(sslFactory,ACCEPTED_PROTOCOLS);
				rdsHttps.start();
				ret = 0;
			}

			System.out.println("RDService started");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * The same password unlocks the store and recovers the private key, so the key entry must be
	 * protected with the store's password.
	 */
	private SSLServerSocketFactory getSSL(InputStream strmCer, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException {
		KeyStore keystore = KeyStore.getInstance("PKCS12");
		keystore.load(strmCer, password.toCharArray());
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keystore, password.toCharArray());
		return NanoHTTPD.makeSSLSocketFactory(keystore, keyManagerFactory);
	}

	protected int  StopCommunication()
	{
		try
		{
			rdsHttps.stop();
			rdsHttps = null;
		}
		catch (Exception ex)
		{ ex.printStackTrace(); }
		return -1;
	}

}
