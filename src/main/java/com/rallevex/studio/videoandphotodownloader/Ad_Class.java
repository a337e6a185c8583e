package com.rallevex.studio.videoandphotodownloader;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Makes the interstitial ad that the download screen's buttons show when it has loaded.
 */
public class Ad_Class {
    private final Context context;

    public Ad_Class(Context context) {
        this.context = context;
    }

    public InterstitialAd getAd() {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }
}
