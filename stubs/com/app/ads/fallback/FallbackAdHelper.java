package com.app.ads.fallback;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the fallback ad helper: no ad SDK and no network. showAd() only logs that it showed an
 * ad, and in which screen.
 */
public class FallbackAdHelper {

    private final Context context;

    public FallbackAdHelper(Context context) {
        this.context = context;
    }

    public void showAd() {
        Log.i("Ads", "FallbackAdHelper showed an ad in " + context.getClass().getSimpleName());
    }
}
