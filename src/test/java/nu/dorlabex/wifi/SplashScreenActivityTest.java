/*
 * Checks the two ways SplashScreenActivity moves on to MainActivity, chosen by the "count" int in
 * the private "settings" preferences file. With count 0 it waits 1500 ms, starts MainActivity,
 * finishes and sets count to 1. With a later count it waits on an interstitial ad, which loads
 * only while a network is connected, and moves on when the ad closes, fails to load, or WAIT_TIME
 * passes with no answer. open() seeds count and only creates the activity, and idle() advances the
 * main looper's clock so that delayed posts run.
 */
package nu.dorlabex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    SplashScreenActivity open(int count) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("count", count).commit();
        return Robolectric.buildActivity(SplashScreenActivity.class).create().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void assertStartsMain(SplashScreenActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void firstOpenStartsMainAfterDelayWhichListsStoredSsids() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("office", "secret122").putString("cafe", "0").putBoolean("isOn", true).commit();
        SplashScreenActivity splash = open(0);

        // Nothing is started at 1499 ms; one more millisecond reaches the 1500 ms delay.
        idle(1499);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertStartsMain(splash);
        assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("count", 0));
        // The counter lives only in the "settings" file and never reaches the default preferences
        // that hold the networks.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("count"));

        AppLauncher.createService(app);
        // The intent the splash started is handed on, so MainActivity opens as it would from the
        // splash screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ArrayList<String> listed = new ArrayList<>();
        for (int i = 0; i < main.customAdapter.getCount(); i++) {
            listed.add(main.customAdapter.getItem(i));
        }
        // "office" was stored first but is listed after "cafe".
        assertEquals(Arrays.asList("cafe", "office"), listed);
    }

    @Test
    public void laterOpenShowsLoadedAdAfterOneSecondAndStartsMainWhenClosed() {
        SplashScreenActivity splash = open(1);

        // By 999 ms the ad has loaded but is not yet shown. At 1000 ms it is shown, and its close
        // callback, which runs on the looper in the same step, starts MainActivity.
        idle(999);
        assertEquals(true, splash.isAdLoaded);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        assertStartsMain(splash);
        // A count of 1 is left unchanged, unlike the first open, which raised 0 to 1.
        assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("count", 0));
    }

    @Test
    public void failedAdLoadStartsMainAtOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the ad load reports failure instead of success.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = open(1);

        // idle(0) runs only the failure callback, which is already posted, so no delay passes
        // before MainActivity is started.
        idle(0);
        assertEquals(true, splash.isAdLoadFail);
        assertStartsMain(splash);
    }

    @Test
    public void adThatNeverAnswersGivesWayAfterWaitTime() {
        SplashScreenActivity splash = open(1);
        // Takes the ad's answers away from the activity, as an ad request that never returns.
        splash.interstitial.setAdListener(new AdListener() {
        });

        // With no ad callback, only the WAIT_TIME timeout is left to move on, exactly at WAIT_TIME
        // milliseconds.
        idle(splash.WAIT_TIME - 1);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        assertStartsMain(splash);
    }
}
