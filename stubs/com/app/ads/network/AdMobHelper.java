package com.app.ads.network;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMob ad helper: no ad SDK and no network. showAd() only logs that it showed an
 * ad, and in which screen.
 */
public class AdMobHelper {

    private final Context context;

    public AdMobHelper(Context context) {
        this.context = context;
    }

    public void showAd() {
        Log.i("Ads", "AdMobHelper showed an ad in " + context.getClass().getSimpleName());
    }
}
