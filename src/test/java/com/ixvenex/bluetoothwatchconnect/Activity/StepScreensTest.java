/*
 * Robolectric tests for the four step screens, driven by the SCREENS table and by the
 * SplashActivity static fields, which most tests set through splash() instead of running the
 * splash. Screens are built, buttons clicked, and the next started activity read from the shadow.
 * Ads are seen only through the "Ads" log tag. resetSplashState must run first because those
 * fields are static and outlive each test.
 */
package com.ixvenex.bluetoothwatchconnect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import btnotifier.bluetoothwatchcontrol.nystromapps.R;

import com.app.ads.network.InterstitialAd;
import com.ixvenex.bluetoothwatchconnect.Model.AdConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The four step screens share their jobs, so each test walks all of them. */
@RunWith(RobolectricTestRunner.class)
public class StepScreensTest {

    // Each screen, where its Next leads (step five has none) and where its back leads
    private static final Class<?>[][] SCREENS = {
            {StepTwoActivity.class, StepThreeActivity.class, MainActivity.class},
            {StepThreeActivity.class, StepFourActivity.class, StepTwoActivity.class},
            {StepFourActivity.class, StepFiveActivity.class, StepThreeActivity.class},
            {StepFiveActivity.class, null, StepFourActivity.class},
    };

    /**
     * Static fields left by an earlier test, or by a splash run elsewhere, would leak into this
     * one; the log is cleared so adsShown sees only this test's traces.
     */
    @Before
    public void resetSplashState() {
        SplashActivity.configLoaded = false;
        SplashActivity.config = null;
        SplashActivity.adLoaded = false;
        SplashActivity.facebookInterstitial = null;
        SplashActivity.admobInterstitial = null;
        ShadowLog.reset();
    }

    /** What the splash leaves behind; a null type stands for a config that could not be read. */
    private static void splash(boolean configLoaded, String type) {
        SplashActivity.configLoaded = configLoaded;
        // configLoaded and config are set independently, so splash(false, "admob") can model a
        // config that exists but was not marked loaded.
        SplashActivity.config = type == null ? null : new AdConfig(type);
    }

    private static InterstitialAd interstitial(String network) {
        InterstitialAd ad = new InterstitialAd(network);
        // Any network but "admob" goes into the facebook field; the ad stays unloaded until loadAd
        // runs and the looper idles.
        if (network.equals("admob")) {
            SplashActivity.admobInterstitial = ad;
        } else {
            SplashActivity.facebookInterstitial = ad;
        }
        return ad;
    }

    private static Activity open(Class<?> screen) {
        return open(screen, null);
    }

    private static Activity open(Class<?> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked right away; a null intent gets Robolectric's default one.
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    private static String clickAndGetStarted(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return started(screen);
    }

    private static String started(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so a second call yields null
        // unless another start happened; the gate tests rely on this to count starts.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The first word of each ad trace: the helper's class name, or the interstitial's network. */
    private static List<String> adsShown() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            // For example "FallbackAdHelper showed an ad in StepTwoActivity" yields
            // FallbackAdHelper, and "admob interstitial shown" yields admob.
            shown.add(item.msg.split(" ")[0]);
        }
        // Resetting makes each call return only the traces since the previous call, which is why
        // tests call adsShown() once to discard what opening a screen logged.
        ShadowLog.reset();
        return shown;
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper, such as a posted interstitial
        // load, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tryAgain(AlertDialog dialog) {
        // Idling after the click runs any work the click queued before the test inspects the
        // dialogs.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
    }

    private static void idleOneSecond() {
        // Advances the main looper clock by one second, so tasks falling due within that second
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Activity follow(Activity screen, int button) throws ClassNotFoundException {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The class is read from the started intent and built with that same intent, so the walk
        // follows wherever each button actually leads.
        return open(Class.forName(intent.getComponent().getClassName()), intent);
    }

    @Test
    public void theGuideWalksForwardFromTheLauncherAndBack() throws Exception {
        Activity splash = open(SplashActivity.class);
        // The real splash runs here with the shipped config, so the interstitial it starts loading
        // is the one the walk shows.
        Activity screen = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        for (Class<?>[] step : SCREENS) {
            screen = follow(screen, R.id.nextFab);
            assertEquals(step[0], screen.getClass());
        }
        // The shipped config names facebook; its interstitial, loaded by the splash, shows once
        assertEquals(Arrays.asList("FacebookAdHelper", "FallbackAdHelper", "facebook",
                "FacebookAdHelper", "FallbackAdHelper", "FacebookAdHelper", "FallbackAdHelper",
                "FacebookAdHelper"), adsShown());
        // Walking back from StepFiveActivity reads the third column in reverse: StepFour,
        // StepThree, StepTwo, then MainActivity.
        for (int i = SCREENS.length - 1; i >= 0; i--) {
            screen = follow(screen, R.id.backFab);
            assertEquals(SCREENS[i][2], screen.getClass());
        }
    }

    @Test
    public void openingShowsTheAdOfTheConfiguredNetwork() {
        // Each row is configLoaded, the config type (null for an unreadable config), and the
        // single helper expected on open. An empty type counts as facebook, and an unknown type or
        // configLoaded false falls back.
        Object[][] cases = {
                {true, "facebook", "FacebookAdHelper"},
                {true, "", "FacebookAdHelper"},
                {true, "admob", "AdMobHelper"},
                {true, "other", "FallbackAdHelper"},
                {false, "admob", "FallbackAdHelper"},
                {true, null, null},
        };
        for (Class<?>[] screen : SCREENS) {
            for (Object[] c : cases) {
                splash((Boolean) c[0], (String) c[1]);
                open(screen[0]);
                List<String> expected = c[2] == null
                        ? Collections.<String>emptyList() : Arrays.asList((String) c[2]);
                // The message names the screen and the row, so a failure among the 24 combinations
                // (4 screens × 6 rows) shows which one failed.
                assertEquals(screen[0].getSimpleName() + " " + Arrays.toString(c), expected, adsShown());
            }
        }
    }

    @Test
    public void nextPassesThroughTheInterstitialGate() {
        // copyOf drops StepFiveActivity, whose Next column is null.
        for (Class<?>[] screen : Arrays.copyOf(SCREENS, 3)) {
            String next = screen[1].getName();
            for (String network : new String[] {"facebook", "admob"}) {
                splash(true, network);
                Activity activity = open(screen[0]);
                adsShown();

                // Loaded: fallback ad, next step, then the interstitial
                InterstitialAd ad = interstitial(network);
                ad.loadAd(() -> { });
                // loadAd only posts its work, so idle() is what makes isAdLoaded true before the
                // tap.
                idle();
                assertEquals(next, clickAndGetStarted(activity, R.id.nextFab));
                assertEquals(Arrays.asList("FallbackAdHelper", network), adsShown());

                // Still loading: retried every second until it has loaded, one wait however many taps
                ad = interstitial(network);
                // Setting the flag by hand, with an ad that has not loaded, is what the gate
                // treats as a load in progress.
                SplashActivity.adLoaded = true;
                assertNull(clickAndGetStarted(activity, R.id.nextFab));
                assertNull(clickAndGetStarted(activity, R.id.nextFab));
                idleOneSecond();
                assertNull(started(activity));
                // The callback clears adLoaded on the next idle, so the retry due at the next
                // second finds the ad loaded; the last idleOneSecond shows no second start.
                ad.loadAd(() -> SplashActivity.adLoaded = false);
                idleOneSecond();
                assertEquals(next, started(activity));
                idleOneSecond();
                assertNull(started(activity));
                assertEquals(Arrays.asList("FallbackAdHelper", network), adsShown());

                // A load that never finishes is waited for five seconds, then passed with the fallback ad
                interstitial(network);
                SplashActivity.adLoaded = true;
                assertNull(clickAndGetStarted(activity, R.id.nextFab));
                // With the tap at t=0, nothing has started at t=4 and the next step starts at t=5.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertNull(started(activity));
                idleOneSecond();
                assertEquals(next, started(activity));
                assertEquals(Arrays.asList("FallbackAdHelper"), adsShown());
                // No load callback will ever clear the flag, so it is reset here so it does not
                // hold up the next case.
                SplashActivity.adLoaded = false;

                // Neither loaded nor loading: fallback ad and next step
                interstitial(network);
                assertEquals(next, clickAndGetStarted(activity, R.id.nextFab));
                assertEquals(Arrays.asList("FallbackAdHelper"), adsShown());
            }

            Activity activity = open(screen[0]);
            adsShown();
            // The types change after the screen was opened and still decide the outcome, so the
            // config is read when Next is tapped.
            for (String type : new String[] {"other", null}) {
                splash(true, type);
                assertEquals(next, clickAndGetStarted(activity, R.id.nextFab));
                assertEquals(Arrays.asList("FallbackAdHelper"), adsShown());
            }
            splash(false, "facebook");
            // With configLoaded false, Next starts nothing, yet the fallback ad still shows.
            assertNull(clickAndGetStarted(activity, R.id.nextFab));
            assertEquals(Arrays.asList("FallbackAdHelper"), adsShown());
        }
    }

    @Test
    public void offlineBlocksWithTryAgainUntilConnected() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // admob makes the ad shown after reconnecting AdMobHelper, so it cannot be confused with
        // the fallback.
        splash(true, "admob");
        for (Class<?>[] screen : SCREENS) {
            // Only CONNECTED counts as online
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.CONNECTING));
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.DISCONNECTED));
            open(screen[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertFalse(shadowOf(dialog).isCancelable());
            // While offline, opening shows no ad at all, not even the configured banner.
            assertEquals(Collections.emptyList(), adsShown());

            tryAgain(dialog);
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            // Try again while still offline replaces the dialog with a new instance instead of
            // reusing the old one.
            assertNotSame(dialog, again);
            assertFalse(dialog.isShowing());
            assertTrue(again.isShowing());

            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED));
            // Once wifi reports CONNECTED, Try again closes the dialog and the banner that opening
            // skipped appears.
            tryAgain(again);
            assertFalse(again.isShowing());
            assertEquals(Arrays.asList("AdMobHelper"), adsShown());
        }
    }
}
