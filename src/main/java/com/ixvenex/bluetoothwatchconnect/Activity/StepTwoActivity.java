/*
 * Second walkthrough screen. On creation it checks for a mobile or Wi-Fi connection and shows an
 * ad picked by the splash config, holding the user in a modal retry dialog while offline. Tapping
 * next resets the retry counter and runs navigateNext(). That method reads SplashActivity's static
 * config, interstitial objects and adLoaded flag, then shows an interstitial, waits for it, or
 * falls back before opening step three. Delayed re-runs of navigateNext() share the counter and
 * the handler with the tap that started them, and onDestroy() removes any still pending. The back
 * button returns to MainActivity.
 */
package com.ixvenex.bluetoothwatchconnect.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import btnotifier.bluetoothwatchcontrol.nystromapps.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.app.ads.fallback.FallbackAdHelper;
import com.app.ads.network.AdMobHelper;
import com.app.ads.network.FacebookAdHelper;

public class StepTwoActivity extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton nextButton;
    FloatingActionButton backButton;
    private Boolean isConnected = false;

    FallbackAdHelper fallbackAdHelper;
    FacebookAdHelper facebookAdHelper;
    AdMobHelper admobHelper;

    // Holds the one pending retry of navigateNext() while the interstitial loads
    private final Handler retryHandler = new Handler();
    /**
     * Retries posted since the last next tap. It is reset only in onClick, never by a delayed
     * call. Example: it goes 0 to 5 over five posted retries, and on the sixth call 5 < 5 is
     * false, so the screen advances with the fallback ad.
     */
    private int retries = 0;

    private void checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Devices without a radio (e.g. Wi-Fi only) report no mobile network info
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Connected on either transport passes. A missing info object, or a state such as
        // CONNECTING or DISCONNECTED, counts as no connection.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if (isConnected) {
            showAds();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(StepTwoActivity.this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);
            // Cancelling is off, so the neutral button is the only way to leave the dialog, and it
            // re-runs the whole check.
            alertDialog.setMessage("Please Check Your Internet Connection");
            alertDialog.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    "Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dismiss comes first, so a check that fails again replaces the
                            // dialog rather than stacking a second one over it.
                            checkInternetConnection();
                        }
                    });


            alertDialog.show();
        }
    }

    private void showAds() {
        // Both "facebook" and the empty type select Facebook, and "admob" selects AdMob. Any other
        // type, or a config that never loaded, reaches the fallback ad below.
        if (SplashActivity.configLoaded == true) {
            // Config was expected but is missing: show nothing
            if (SplashActivity.config == null) {
                return;
            }
            if (SplashActivity.config.getType().equals("facebook") || SplashActivity.config.getType().equals("")) {
                facebookAdHelper.showAd();
                return;
            } else if (SplashActivity.config.getType().equals("admob")) {
                admobHelper.showAd();
                return;
            }
        }

        fallbackAdHelper.showAd();
    }

    /**
     * Routes the move to step three through the splash config. A loaded interstitial is shown once
     * step three has been started. A loading one is waited for in 1000 ms steps, five at most.
     * Otherwise the fallback ad alone is shown. With no loaded config, the fallback ad is shown and
     * the user stays here.
     */
    public void navigateNext() {
        // Clears a queued retry first. A repeated tap during the wait then leaves a single pending
        // call rather than two that could both open step three.
        retryHandler.removeCallbacksAndMessages(null);
        // If the config has not loaded, this screen only shows the fallback ad and does not move
        // on.
        if (SplashActivity.configLoaded == true) {
            Intent loadActivity;
            if (SplashActivity.config != null) {
                if (SplashActivity.config.getType().equals("facebook") || SplashActivity.config.getType().equals("")) {
                    // For a ready ad the order is: fallback ad, start step three, then show the
                    // interstitial. Returning here skips the shared startActivity() at the end, so
                    // step three opens only once.
                    if (SplashActivity.facebookInterstitial.isAdLoaded()) {
                        fallbackAdHelper.showAd();
                        startActivity(new Intent(StepTwoActivity.this, StepThreeActivity.class));
                        SplashActivity.facebookInterstitial.show();
                        return;
                    } else if (SplashActivity.adLoaded && retries++ < 5) {
                        // Ad still loading: retry in a second
                        // The Handler is bound to the main looper. The retry keeps re-posting
                        // until the interstitial is loaded, adLoaded turns false or five retries
                        // have passed.
                        retryHandler.postDelayed(new Runnable() {
                            public void run() {
                                navigateNext();
                            }
                        }, 1000);
                        return;
                    } else {
                        // Reached when adLoaded is false or the five retries are spent. The screen
                        // advances without waiting any longer.
                        fallbackAdHelper.showAd();
                        loadActivity = new Intent(StepTwoActivity.this, StepThreeActivity.class);
                    }
                } else if (SplashActivity.config.getType().equals("admob")) {
                    if (SplashActivity.admobInterstitial.isAdLoaded()) {
                        fallbackAdHelper.showAd();
                        startActivity(new Intent(StepTwoActivity.this, StepThreeActivity.class));
                        SplashActivity.admobInterstitial.show();
                        return;
                    } else if (SplashActivity.adLoaded && retries++ < 5) {
                        // Because adLoaded is checked first, retries++ only runs while the ad is
                        // still marked as loading. An adLoaded of false skips the count and
                        // advances at once.
                        retryHandler.postDelayed(new Runnable() {
                            public void run() {
                                navigateNext();
                            }
                        }, 1000);
                        return;
                    } else {
                        fallbackAdHelper.showAd();
                        loadActivity = new Intent(StepTwoActivity.this, StepThreeActivity.class);
                    }
                } else {
                    // A config type that is none of the handled values still opens step three,
                    // with the fallback ad.
                    fallbackAdHelper.showAd();
                    loadActivity = new Intent(StepTwoActivity.this, StepThreeActivity.class);
                }
            } else {
                // A loaded flag with a null config shows the fallback ad and advances here, while
                // showAds() shows nothing for the same state.
                fallbackAdHelper.showAd();
                loadActivity = new Intent(StepTwoActivity.this, StepThreeActivity.class);
            }

            // Every branch that reaches this point has set loadActivity. The branches that show an
            // interstitial or wait for one have already returned.
            startActivity(loadActivity);
        } else {
            fallbackAdHelper.showAd();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextFab:
                // Each tap starts a new budget of five retries.
                retries = 0;
                navigateNext();

                break;

            case R.id.backFab:
                // Back leads to MainActivity without finishing this screen.
                Intent loadActivity = new Intent(StepTwoActivity.this, MainActivity.class);
                startActivity(loadActivity);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_two);
        // The helpers are created before the connection check at the end, since showAds() calls
        // them directly.
        fallbackAdHelper = new FallbackAdHelper(this);
        facebookAdHelper = new FacebookAdHelper(this);
        admobHelper = new AdMobHelper(this);

        backButton = findViewById(R.id.backFab);
        nextButton = findViewById(R.id.nextFab);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Runs last, once the buttons are wired, so a dialog or an ad appears over a fully set-up
        // screen.
        checkInternetConnection();

    }

    @Override
    protected void onDestroy() {
        // A pending retry would otherwise open the next step after the user has left
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
