// Stand-in for the Google Mobile Ads service, which is not served here: only what the app calls.
package com.google.android.gms.ads;

/** What an ad load asks for. With no ad server here, nothing in it is sent anywhere. */
public class AdRequest {

    /** The error code of a load that could not reach the ad server. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
