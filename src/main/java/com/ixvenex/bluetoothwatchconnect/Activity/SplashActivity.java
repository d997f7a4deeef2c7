package com.ixvenex.bluetoothwatchconnect.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import btnotifier.bluetoothwatchcontrol.nystromapps.R;

import com.app.ads.network.InterstitialAd;
import com.ixvenex.bluetoothwatchconnect.Model.AdConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Launcher. Reads the ad config that ships in res/raw, starts loading the interstitial of the
 * network that it names, then opens MainActivity. The step screens read these fields.
 */
public class SplashActivity extends AppCompatActivity {

    public static boolean configLoaded = false;
    // Null when the config could not be read
    public static AdConfig config;
    // True while an interstitial is loading
    public static boolean adLoaded = false;
    public static InterstitialAd facebookInterstitial;
    public static InterstitialAd admobInterstitial;

    private AdConfig readConfig() {
        try (InputStream in = getResources().openRawResource(R.raw.ad_config)) {
            Properties properties = new Properties();
            properties.load(in);
            return new AdConfig(properties.getProperty("type", ""));
        } catch (IOException e) {
            return null;
        }
    }

    private InterstitialAd loadInterstitial(String network) {
        InterstitialAd interstitial = new InterstitialAd(network);
        adLoaded = true;
        interstitial.loadAd(new Runnable() {
            public void run() {
                adLoaded = false;
            }
        });
        return interstitial;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = readConfig();
        configLoaded = true;
        if (config != null) {
            if (config.getType().equals("facebook") || config.getType().equals("")) {
                facebookInterstitial = loadInterstitial("facebook");
            } else if (config.getType().equals("admob")) {
                admobInterstitial = loadInterstitial("admob");
            }
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }
}
