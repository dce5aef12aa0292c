/* Stand-in for the Google Mobile Ads SDK, which is not served whole here: only what the app calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** Marks a test device; the stand-in serves no ads either way. */
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
