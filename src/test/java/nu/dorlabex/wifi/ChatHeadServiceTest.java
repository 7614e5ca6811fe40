/*
 * Checks what ChatHeadService does with the SSIDs stored in the default SharedPreferences once
 * Wi-Fi is reported enabled. Each test seeds the WifiManager through saveNetwork and the
 * preferences through an editor, then calls wifiOn. wifiOn creates the service, sends a sticky
 * WIFI_STATE_CHANGED broadcast with WIFI_STATE_ENABLED, runs the main looper so the broadcast is
 * handled, and returns the configured networks keyed by quoted SSID. The two tests differ only in
 * whether ConnectivityManager reports Wi-Fi as connected, which decides whether existing
 * configurations are rewritten or kept.
 */
package nu.dorlabex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Both values are wrapped in double quotes, the form WifiManager uses for an ASCII SSID and
     * passphrase, so the tests look networks up by keys such as "\"home\"".
     */
    void saveNetwork(String ssid, String preSharedKey) {
        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + ssid + "\"";
        wc.preSharedKey = "\"" + preSharedKey + "\"";
        wifiManager.addNetwork(wc);
    }

    HashMap<String, WifiConfiguration> wifiOn() {
        // Only create() runs; the service is neither started nor bound. Because the broadcast is
        // sticky, a receiver that is registered during create still gets it.
        Robolectric.buildService(ChatHeadService.class).create();
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, WifiConfiguration> saved = new HashMap<>();
        for (WifiConfiguration wc : wifiManager.getConfiguredNetworks()) {
            // put returns the mapping it replaced, so a non-null result means two configurations
            // share an SSID and the test fails.
            assertNull("one configuration an SSID", saved.put(wc.SSID, wc));
        }
        return saved;
    }

    @Test
    public void notConnectedReplacesStoredNetworksFromTheirValues() {
        saveNetwork("home", "old-password");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isOn", true)
                .putString("home", "secret122").putString("cafe", "0").putString("lab", "wepkey1")
                .putString("broken", "secretx").commit();

        HashMap<String, WifiConfiguration> saved = wifiOn();

        // Three networks out of four stored strings: "broken" ends in "x", which is not a security
        // digit, so it yields no configuration, and the boolean "isOn" entry is not treated as a
        // network. "home" counts once, because its new configuration replaced the saved one.
        assertEquals(3, saved.size());
        // "secret122" loses its trailing security digit 2, leaving the WPA passphrase "secret12".
        assertEquals("\"secret12\"", saved.get("\"home\"").preSharedKey);
        assertTrue(saved.get("\"home\"").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(saved.get("\"cafe\"").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // "wepkey1" becomes WEP key "wepkey" at index 0.
        assertEquals("\"wepkey\"", saved.get("\"lab\"").wepKeys[0]);
        assertEquals(0, saved.get("\"lab\"").wepTxKeyIndex);
    }

    @Test
    public void connectedKeepsConfiguredNetworksAndAddsOnlyMissingOnes() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected, which is what makes the service leave the configuration
        // already in the WifiManager alone.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        saveNetwork("home", "old-password");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("home", "secret122").putString("cafe", "0").commit();

        HashMap<String, WifiConfiguration> saved = wifiOn();

        assertEquals(2, saved.size());
        // The stored "secret122" is not applied: "home" keeps the passphrase it was saved with,
        // and only the missing "cafe" is added.
        assertEquals("\"old-password\"", saved.get("\"home\"").preSharedKey);
        assertTrue(saved.containsKey("\"cafe\""));
    }
}
