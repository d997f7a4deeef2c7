/*
 * Robolectric tests of app start. The first test finds the launcher activity through the package's
 * launch intent, runs it, and checks the SplashActivity static fields, the MainActivity it starts,
 * and that it finishes. The second taps MainActivity's nextFab and checks that StepTwoActivity
 * starts.
 */
package com.ixvenex.bluetoothwatchconnect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import btnotifier.bluetoothwatchcontrol.nystromapps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLoadsTheShippedConfigAndOpensTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package manager's launch intent rather than being
        // named, so the test also checks which activity is declared as the entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(SplashActivity.configLoaded);
        assertEquals("facebook", SplashActivity.config.getType());
        // InterstitialAd completes its load on a later main looper turn, so at this point either
        // the flag is still set or the ad already reports loaded.
        assertTrue(SplashActivity.adLoaded || SplashActivity.facebookInterstitial.isAdLoaded());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void mainScreenNextOpensStepTwo() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.nextFab).performClick();

        assertEquals(StepTwoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
