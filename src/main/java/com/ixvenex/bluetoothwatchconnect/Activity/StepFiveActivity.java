/*
 * Final walkthrough screen that checks for a mobile or Wi-Fi connection when it is created, then
 * shows an ad chosen from the splash screen's static config. While offline it shows a modal dialog
 * whose button re-runs the check, so an ad is requested only once a connection is seen. Its one
 * button goes back to step four.
 */
package com.ixvenex.bluetoothwatchconnect.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import btnotifier.bluetoothwatchcontrol.nystromapps.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.app.ads.fallback.FallbackAdHelper;
import com.app.ads.network.AdMobHelper;
import com.app.ads.network.FacebookAdHelper;

public class StepFiveActivity extends AppCompatActivity {

    FloatingActionButton backButton;
    private Boolean isConnected = false;

    FallbackAdHelper fallbackAdHelper;
    FacebookAdHelper facebookAdHelper;
    AdMobHelper admobHelper;

    private void checkInternetConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a radio (e.g. Wi-Fi only) report no mobile network info
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either transport is enough. A null info, or any state other than CONNECTED (CONNECTING,
        // for example), counts that transport as down.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        if (isConnected) {
            showAds();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(StepFiveActivity.this).create();
            alertDialog.setTitle("Alert");
            // Back presses and outside taps cannot close the dialog. The neutral button is the
            // only way out, and it loops through this method until a connection is found.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please Check Your Internet Connection");
            alertDialog.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    "Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The old dialog is dismissed before the re-check, so each failed
                            // retry shows one fresh dialog instead of stacking them.
                            checkInternetConnection();
                        }
                    });


            alertDialog.show();
        }
    }

    private void showAds() {
        // The config type picks the network: "facebook" and the empty string both go to Facebook,
        // and "admob" goes to AdMob. Any other type, or a config that never loaded, falls through
        // to the fallback ad.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_five);
        // All three helpers must exist before checkInternetConnection() runs below, because
        // showAds() calls them directly.
        fallbackAdHelper = new FallbackAdHelper(this);
        facebookAdHelper = new FacebookAdHelper(this);
        admobHelper = new AdMobHelper(this);

        backButton = findViewById(R.id.backFab);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts step four without calling finish() on this screen.
                Intent loadActivity = new Intent(StepFiveActivity.this, StepFourActivity.class);
                startActivity(loadActivity);
            }
        });

        checkInternetConnection();
    }
}
