// Stand-in for the Google Mobile Ads SDK, which is not served here: the ad service is not rebuilt.
// A request carries nothing; every load made with it fails (see AdView and InterstitialAd).
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a stand-in load ends with: no ad to fill the request. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
