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

/**
 * Step four of the walkthrough. Next leads to step five and back to step three. Moving forward
 * goes through navigateNext(), which ties navigation to the interstitial ads.
 */
public class StepFourActivity extends AppCompatActivity implements View.OnClickListener {

    FloatingActionButton nextButton;
    FloatingActionButton backButton;
    private Boolean isConnected = false;

    FallbackAdHelper fallbackAdHelper;
    FacebookAdHelper facebookAdHelper;
    AdMobHelper admobHelper;

    // Holds the one pending retry of navigateNext() while the interstitial loads
    private final Handler retryHandler = new Handler();
    private int retries = 0;

    /**
     * The device counts as online only when the mobile or Wi-Fi network is in state CONNECTED.
     * Anything else shows a non-cancelable dialog whose "Try Again" re-runs this check, so the
     * screen stays blocked until a connection exists.
     */
    private void checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a radio (e.g. Wi-Fi only) report no mobile network info
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if (isConnected) {
            showAds();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(StepFourActivity.this).create();
            alertDialog.setTitle("Alert");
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

    /**
     * An empty config type is handled like "facebook". Unknown types and an unloaded config use
     * the fallback helper. A null getType() would throw here.
     */
    private void showAds() {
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
     * Advances according to the splash config. The Facebook (or empty type) and AdMob branches
     * show the preloaded interstitial when it is ready, wait up to five seconds while it is
     * loading, and otherwise advance with only the fallback ad. If the config never loaded, the
     * fallback ad is shown and the screen does not advance.
     */
    public void navigateNext() {
        retryHandler.removeCallbacksAndMessages(null);
        if (SplashActivity.configLoaded == true) {
            Intent loadActivity;
            if (SplashActivity.config != null) {
                if (SplashActivity.config.getType().equals("facebook") || SplashActivity.config.getType().equals("")) {
                    if (SplashActivity.facebookInterstitial.isAdLoaded()) {
                        fallbackAdHelper.showAd();
                        // Step five is started before show() is called, so moving on does not
                        // depend on what the interstitial does afterwards.
                        startActivity(new Intent(StepFourActivity.this, StepFiveActivity.class));
                        SplashActivity.facebookInterstitial.show();
                        return;
                    } else if (SplashActivity.adLoaded && retries++ < 5) {
                        // Ad still loading: retry in a second
                        // retryHandler binds to the main looper because the screen is built on
                        // the UI thread. The retry re-posts every 1000 ms until the interstitial
                        // reports loaded or adLoaded turns false, five times at most.
                        retryHandler.postDelayed(new Runnable() {
                            public void run() {
                                navigateNext();
                            }
                        }, 1000);
                        return;
                    } else {
                        fallbackAdHelper.showAd();
                        loadActivity = new Intent(StepFourActivity.this, StepFiveActivity.class);
                    }
                } else if (SplashActivity.config.getType().equals("admob")) {
                    if (SplashActivity.admobInterstitial.isAdLoaded()) {
                        fallbackAdHelper.showAd();
                        startActivity(new Intent(StepFourActivity.this, StepFiveActivity.class));
                        SplashActivity.admobInterstitial.show();
                        return;
                    } else if (SplashActivity.adLoaded && retries++ < 5) {
                        // Same 1000 ms wait as the Facebook branch, repeating until the AdMob
                        // interstitial is loaded, adLoaded turns false or five retries have passed.
                        retryHandler.postDelayed(new Runnable() {
                            public void run() {
                                navigateNext();
                            }
                        }, 1000);
                        return;
                    } else {
                        fallbackAdHelper.showAd();
                        loadActivity = new Intent(StepFourActivity.this, StepFiveActivity.class);
                    }
                } else {
                    fallbackAdHelper.showAd();
                    loadActivity = new Intent(StepFourActivity.this, StepFiveActivity.class);
                }
            } else {
                fallbackAdHelper.showAd();
                loadActivity = new Intent(StepFourActivity.this, StepFiveActivity.class);
            }

            // Reached only by branches that showed the fallback ad without an interstitial.
            startActivity(loadActivity);
        } else {
            fallbackAdHelper.showAd();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextFab:
                retries = 0;
                navigateNext();
                break;

            case R.id.backFab:
                // Opens a new step three instead of finishing this screen, so the back stack grows
                // with each press.
                Intent loadActivity = new Intent(StepFourActivity.this, StepThreeActivity.class);
                startActivity(loadActivity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_four);
        fallbackAdHelper = new FallbackAdHelper(this);
        facebookAdHelper = new FacebookAdHelper(this);
        admobHelper = new AdMobHelper(this);

        nextButton = findViewById(R.id.nextFab);
        backButton = findViewById(R.id.backFab);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Must follow the helper creation above, because showAds() uses those helpers.
        checkInternetConnection();
    }

    @Override
    protected void onDestroy() {
        // A pending retry would otherwise open the next step after the user has left
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
