// Stand-in for the ad service's interstitial, which is not served here. No ad server can be had,
// so no ad ever loads: isLoaded() stays false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
        // No ad ever loads, shows or closes, so the listener is never called.
    }
}
