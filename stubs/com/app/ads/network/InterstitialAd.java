package com.app.ads.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the ad networks' interstitials: no ad SDK and no network. A load succeeds on the
 * main looper's next turn; show() only logs which network's interstitial showed, and uses it up.
 */
public class InterstitialAd {

    private final String network;
    private boolean loaded = false;

    public InterstitialAd(String network) {
        this.network = network;
    }

    /** Loads the interstitial, then runs onFinished on the main thread. */
    public void loadAd(final Runnable onFinished) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = true;
                onFinished.run();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("Ads", network + " interstitial shown");
        loaded = false;
    }
}
