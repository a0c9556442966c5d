// Stand-in for com.google.android.gms.safetynet.SafetyNet of play-services-safetynet (no package is
// served here): only the entry point the app calls. See SafetyNetClient for what the attestation holds.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
