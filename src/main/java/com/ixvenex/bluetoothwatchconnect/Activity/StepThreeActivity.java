/*
 * Third walkthrough screen that checks for a connection when it is created and shows an ad from
 * the splash config, blocking with a modal retry dialog while offline. The next button resets the
 * retry counter and calls navigateNext(). That method reads SplashActivity's static config,
 * interstitials and adLoaded flag to decide whether to show an interstitial, wait for one, or show
 * only the fallback ad before starting step four. navigateNext() can re-post itself on
 * retryHandler, so the counter and the pending callback are shared between the tap and the delayed
 * calls. onDestroy() clears that callback.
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

public class StepThreeActivity extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton nextButton;
    FloatingActionButton backButton;
    private Boolean isConnected = false;

    FallbackAdHelper fallbackAdHelper;
    FacebookAdHelper facebookAdHelper;
    AdMobHelper admobHelper;

    // Holds the one pending retry of navigateNext() while the interstitial loads
    private final Handler retryHandler = new Handler();
    /**
     * Counts delayed retries since the last next tap. Only onClick resets it, so calls coming back
     * through the handler keep counting. Example: starting at 0, the checks see 0 through 4 and
     * post five retries. The sixth call sees 5, fails the test and advances with the fallback ad.
     */
    private int retries = 0;

    private void checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Devices without a radio (e.g. Wi-Fi only) report no mobile network info
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null info or any state other than CONNECTED counts that transport as down. One
        // connected transport is enough.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if (isConnected) {
            showAds();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(StepThreeActivity.this).create();
            alertDialog.setTitle("Alert");
            // The dialog cannot be cancelled, so "Try Again" is the only exit and it repeats the
            // check until a connection is seen.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please Check Your Internet Connection");
            alertDialog.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    "Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkInternetConnection();
                        }
                    });


            alertDialog.show();
        }
    }

    private void showAds() {
        // "facebook" and the empty type both use Facebook, and "admob" uses AdMob. An unknown type
        // or an unloaded config ends at the fallback ad.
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
     * Chooses how to reach step four. A ready interstitial is shown after the next step is
     * started. One still loading is awaited for up to five seconds. Otherwise only the fallback ad
     * is shown. Without a loaded config this screen stays put after the fallback ad.
     */
    public void navigateNext() {
        // Drops any retry already queued. A second tap while waiting then leaves one pending
        // callback, not two chains that could each start step four.
        retryHandler.removeCallbacksAndMessages(null);
        // With no loaded config nothing is started. Only the fallback ad appears, and the user has
        // to tap again.
        if (SplashActivity.configLoaded == true) {
            Intent loadActivity;
            if (SplashActivity.config != null) {
                // The empty type is treated as Facebook here as well, matching showAds().
                if (SplashActivity.config.getType().equals("facebook") || SplashActivity.config.getType().equals("")) {
                    // A ready ad shows the fallback ad, starts step four and only then shows the
                    // interstitial. This path returns before the shared startActivity() below, so
                    // step four is started once.
                    if (SplashActivity.facebookInterstitial.isAdLoaded()) {
                        fallbackAdHelper.showAd();
                        startActivity(new Intent(StepThreeActivity.this, StepFourActivity.class));
                        SplashActivity.facebookInterstitial.show();
                        return;
                    } else if (SplashActivity.adLoaded && retries++ < 5) {
                        // Ad still loading: retry in a second
                        // The Handler uses the main looper, so navigateNext() re-runs on the UI
                        // thread every 1000 ms until the ad reports loaded or adLoaded becomes
                        // false, five times at most.
                        retryHandler.postDelayed(new Runnable() {
                            public void run() {
                                navigateNext();
                            }
                        }, 1000);
                        return;
                    } else {
                        // Retries are used up, or adLoaded is false. The screen gives up on the
                        // interstitial and advances with only the fallback ad.
                        fallbackAdHelper.showAd();
                        loadActivity = new Intent(StepThreeActivity.this, StepFourActivity.class);
                    }
                } else if (SplashActivity.config.getType().equals("admob")) {
                    if (SplashActivity.admobInterstitial.isAdLoaded()) {
                        fallbackAdHelper.showAd();
                        startActivity(new Intent(StepThreeActivity.this, StepFourActivity.class));
                        SplashActivity.admobInterstitial.show();
                        return;
                    } else if (SplashActivity.adLoaded && retries++ < 5) {
                        // adLoaded is tested first, so retries++ runs only while adLoaded is true.
                        // When adLoaded is false the counter is left alone and the else branch
                        // advances at once.
                        retryHandler.postDelayed(new Runnable() {
                            public void run() {
                                navigateNext();
                            }
                        }, 1000);
                        return;
                    } else {
                        fallbackAdHelper.showAd();
                        loadActivity = new Intent(StepThreeActivity.this, StepFourActivity.class);
                    }
                } else {
                    // A config type other than the handled values still advances, with the
                    // fallback ad.
                    fallbackAdHelper.showAd();
                    loadActivity = new Intent(StepThreeActivity.this, StepFourActivity.class);
                }
            } else {
                // configLoaded is true but config is null. Unlike showAds(), which shows nothing
                // in this case, this path shows the fallback ad and advances.
                fallbackAdHelper.showAd();
                loadActivity = new Intent(StepThreeActivity.this, StepFourActivity.class);
            }

            // One start for every branch that set loadActivity. The ready-ad and waiting branches
            // have already returned.
            startActivity(loadActivity);
        } else {
            fallbackAdHelper.showAd();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextFab:
                // Resetting here gives each tap a fresh budget of five retries.
                retries = 0;
                navigateNext();
                break;

            case R.id.backFab:
                // Opens step two without finishing this screen.
                Intent loadActivity = new Intent(StepThreeActivity.this, StepTwoActivity.class);
                startActivity(loadActivity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_three);
        // The helpers must be built before checkInternetConnection() below, since showAds() uses
        // them at once.
        fallbackAdHelper = new FallbackAdHelper(this);
        facebookAdHelper = new FacebookAdHelper(this);
        admobHelper = new AdMobHelper(this);


        backButton = findViewById(R.id.backFab);
        nextButton = findViewById(R.id.nextFab);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        checkInternetConnection();

    }

    @Override
    protected void onDestroy() {
        // A pending retry would otherwise open the next step after the user has left
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
