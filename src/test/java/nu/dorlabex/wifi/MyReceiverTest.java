/*
 * Checks that a BOOT_COMPLETED broadcast starts ChatHeadService when "isOn" is unset, and starts
 * nothing once it is false. boot() idles the main looper after sending, so the receiver has run
 * before the assertions.
 */
package nu.dorlabex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    Application app = RuntimeEnvironment.getApplication();

    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsServiceUnlessSwitchedOff() {
        boot();
        // Reading the start here removes it from the queue, so the null below reflects only the
        // second boot.
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isOn", false).commit();
        boot();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
