// Stand-in for the ad SDK's InterstitialAd (the ad service is not rebuilt): loadAd makes the ad
// loaded, and show() on a loaded ad unloads it and closes it at once, as if the user closed it.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here, whereas the SDK uses the ad unit id to pick which ads to request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and the ad is marked loaded at once, whereas the SDK loads over the
     * network, asynchronously, and can fail.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Calling show on an unloaded ad does nothing here.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
