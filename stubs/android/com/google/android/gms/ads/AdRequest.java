// Stand-in for Google's AdMob SDK, which isn't served here: a request for a placeholder ad.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error that a load reports for an ad unit id that isn't one. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        /**
         * The id is ignored, unlike the SDK, which serves that device test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** A load of the given ad unit: true when the id has the form of an AdMob ad unit id. */
    static boolean isValidAdUnit(String adUnitId) {
        return adUnitId != null && adUnitId.startsWith("ca-app-pub-");
    }
}
