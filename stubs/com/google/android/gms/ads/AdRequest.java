// Stand-in for the ad SDK's AdRequest (the ad service is not rebuilt): only what the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        /**
         * Returns an empty request; this Builder has none of the SDK's setters.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
