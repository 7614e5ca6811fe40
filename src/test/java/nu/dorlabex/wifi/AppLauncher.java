package nu.dorlabex.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as Android: the launcher intent opens
 * SplashScreenActivity, the activity it starts is opened, ChatHeadService is created when the app
 * starts it, and Wi-Fi is reported on. Then it prints what the screen shows. Run with
 * mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.WAIT_TIME));

        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        if (shadowOf(app).getNextStartedService() != null) {
            createService(app);
        }
        MainActivity main = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent wifiOn = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        app.sendStickyBroadcast(wifiOn);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Service switch: " + (main.toggleWifi.isChecked() ? "on" : "off"));
        System.out.println("Listed networks:");
        for (int i = 0; i < main.customAdapter.getCount(); i++) {
            System.out.println("  " + main.customAdapter.getItem(i));
        }
        System.out.println("Networks in the WifiManager:");
        for (WifiConfiguration wc : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
            System.out.println("  " + wc.SSID);
        }
    }

    /** Android's part of starting ChatHeadService: create it and hand its binder to bindService. */
    static void createService(Application app) {
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatHeadService.class), service.onBind(null));
    }
}
