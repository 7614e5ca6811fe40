/*
 * Splash screen that leads to MainActivity and shows an interstitial ad on opens after the first.
 * An open counter in the private "settings" preferences decides the path. Below
 * SHOW_AD_AFTER_OPEN_APP_COUNT, it increments the counter and moves on after 1.5 s. Otherwise it
 * loads an ad and polls on the handler every 300 ms until the ad loads, loading fails, or
 * WAIT_TIME passes. The ad listener's flags feed the poll, and closing the ad moves on to
 * MainActivity.
 */
package nu.dorlabex.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

import nu.kob.library.AdsUtils;

public class SplashScreenActivity extends Activity {
    /**
     * Polling limit in milliseconds; after 6 s without a result, the splash moves on without an
     * ad.
     */
    public final int WAIT_TIME = 6000;
    /**
     * With 1, only the very first open skips the ad; the counter stops increasing once it reaches
     * this value.
     */
    public final int SHOW_AD_AFTER_OPEN_APP_COUNT = 1;

    InterstitialAd interstitial = null;
    /**
     * Stays at Long.MAX_VALUE only until onCreate records the start time.
     */
    long startTime = Long.MAX_VALUE;
    boolean isAdLoaded = false, isAdLoadFail = false;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash_screen);

        SharedPreferences sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        startTime = SystemClock.uptimeMillis();

        int openCount = sharedPreferences.getInt("count", 0);
        if (openCount < SHOW_AD_AFTER_OPEN_APP_COUNT) {
            //   Increase the open count
            sharedPreferences.edit().putInt("count", openCount + 1).apply();

            handler.postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }, 1500);
        } else {
            interstitial = AdsUtils.prepareInterstatialAd(this, MainActivity.AD_UNIT_ID_INTERSTITIAL);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdLoaded) {
                        // Once the ad is shown, the poll stops re-posting, so only onAdClosed
                        // leads to MainActivity.
                        if (null != interstitial && interstitial.isLoaded()) {
                            long diff = SystemClock.uptimeMillis() - startTime;
                            // Keeps the splash up for at least 1 s; for example, an ad loaded at
                            // 400 ms is shown after 600 ms more.
                            if (diff < 1000) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        interstitial.show();
                                    }
                                }, 1000 - diff);
                            } else {
                                interstitial.show();
                            }
                        }
                    } else if (isAdLoadFail == true) {
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        finish();
                    } else if (SystemClock.uptimeMillis() - startTime < WAIT_TIME) {
                        handler.postDelayed(this, 300);
                    } else {
                        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                        finish();
                    }
                }
            });

            // handler.post runs only after onCreate returns on the same thread, so this listener
            // is attached before the first poll reads the flags.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    isAdLoadFail = true;
                }

                @Override
                public void onAdLoaded() {
                    isAdLoaded = true;
                }
            });
        }
    }

}
