/*
 * Requests a SafetyNet attestation for the calling activity and stores the JWS result in mResult
 * when the asynchronous callback arrives. SendSafetyNetRequest builds a nonce and starts the
 * attest call. The success listener stores the result, and the failure listener clears it and logs
 * ApiException details. mResult stays null until a callback runs.
 */
package com.pelderex.pb510.rdservice;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import org.spongycastle.util.encoders.Base64;

public class SafetyNetImplementation {

    private final Random mRandom = new SecureRandom();
    private String mResult = null;

    /**
     * Both listeners are registered with the activity, so under the Tasks API they are removed if
     * the activity stops before attestation completes.
     */
    private OnSuccessListener<SafetyNetApi.AttestationResponse> mSuccessListener =
            new OnSuccessListener<SafetyNetApi.AttestationResponse>() {

                @Override
                public void onSuccess(SafetyNetApi.AttestationResponse response) {
                    mResult = response.getJwsResult();
                    if(mResult!=null) {
                        Log.d("SAFETYNET SUCCESS", mResult);
                    }
                }
            };
    private OnFailureListener mFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            mResult = null;
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                Log.d("SAFETYNET FAILURE","Error: " +CommonStatusCodes.getStatusCodeString(apiException.getStatusCode())
                        + ": " + apiException.getStatusMessage());
            }
        }
    };

    protected void SendSafetyNetRequest(Activity context)
    {
        try
        {
            // This time-stamped string becomes the tail of the nonce. The random prefix still
            // makes two requests in the same millisecond differ.
            String hashValue = "PrecisionPB510RDService" + System.currentTimeMillis();
            byte[] requestNonce = getRequestNonce(hashValue);
            // The API key is a Base64-encoded string resource decoded to text here. Any exception,
            // including a bad resource, ends the request silently with mResult unchanged.
            SafetyNet.getClient(context).attest(requestNonce,new String(Base64.decode(context.getApplicationContext().getResources().getString(R.string.safety_net_api_key)))).addOnSuccessListener(context,mSuccessListener).addOnFailureListener(context, mFailureListener);
        }catch (Exception e)
        {
        }
    }

    /**
     * The nonce is 24 SecureRandom bytes followed by data in the platform default charset. For
     * example, the 23-character prefix plus a 13-digit millisecond time gives 36 bytes of data,
     * for a 60-byte nonce.
     */
    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        mRandom.nextBytes(nonce);
        try {
            bytes.write(nonce);
            bytes.write(data.getBytes());
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
