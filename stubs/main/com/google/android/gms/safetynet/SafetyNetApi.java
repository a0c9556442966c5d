// Stand-in for com.google.android.gms.safetynet.SafetyNetApi of play-services-safetynet (no package is
// served here): only AttestationResponse.getJwsResult(), which the app calls.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
