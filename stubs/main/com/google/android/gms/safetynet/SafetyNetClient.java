// Stand-in for com.google.android.gms.safetynet.SafetyNetClient of play-services-safetynet, i.e. for
// Google's SafetyNet attestation service (no package is served here). attest() returns a real
// play-services-tasks Task, completed on the main looper, whose JWS is
// base64url(header) "." base64url(payload) "." base64url(signature), no padding, where
//   header  = {"alg":"HS256","typ":"JWT"}
//   payload = {"nonce":"<base64 of nonce>","timestampMs":...,"apkPackageName":"...","ctsProfileMatch":true,"basicIntegrity":true}
//   signature = HMAC-SHA256 over "header.payload" (the two base64url parts) with the key
//               SHA-256(UTF-8 bytes of the apiKey argument): a stand-in key, not Google's.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SafetyNetClient {

    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        final TaskCompletionSource<SafetyNetApi.AttestationResponse> source = new TaskCompletionSource<>();
        String jws = null;
        Exception error = null;
        try {
            Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
            // The real service signs with RS256 and carries its certificate chain in an x5c header
            // field; this header has neither.
            String header = url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            // The real payload reports the device's own verdicts; here ctsProfileMatch and
            // basicIntegrity are always true.
            String payload = url.encodeToString(("{\"nonce\":\"" + Base64.getEncoder().encodeToString(nonce)
                    + "\",\"timestampMs\":" + System.currentTimeMillis()
                    + ",\"apkPackageName\":\"" + context.getPackageName()
                    + "\",\"ctsProfileMatch\":true,\"basicIntegrity\":true}").getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(apiKey.getBytes(StandardCharsets.UTF_8)), "HmacSHA256"));
            String signature = url.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)));
            jws = header + "." + payload + "." + signature;
        } catch (Exception e) {
            error = e;
        }
        final String result = jws;
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null)
                    source.setException(failure);
                else
                    source.setResult(new SafetyNetApi.AttestationResponse(result));
            }
        });
        return source.getTask();
    }
}
