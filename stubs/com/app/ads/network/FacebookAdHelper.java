package com.app.ads.network;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook Audience Network ad helper: no ad SDK and no network. showAd() only logs that it showed an
 * ad, and in which screen.
 */
public class FacebookAdHelper {

    private final Context context;

    public FacebookAdHelper(Context context) {
        this.context = context;
    }

    public void showAd() {
        Log.i("Ads", "FacebookAdHelper showed an ad in " + context.getClass().getSimpleName());
    }
}
