/*
 * Drives MainActivity under Robolectric through three paths. The on/off switch stores "isOn" and
 * starts, binds, unbinds and stops ChatHeadService. The add dialog checks its input and stores a
 * network, and the detail dialog shows one network and deletes it. open() first does Android's
 * part of creating the service and handing its binder to bindService, then sets up the activity
 * and idles the looper so the bind callback runs. The dialog helpers idle before looking a
 * fragment up by tag, because a DialogFragment is shown through a fragment transaction that runs
 * later on the main looper.
 */
package nu.dorlabex.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    MainActivity open() {
        AppLauncher.createService(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns null for the dialog, or throws NullPointerException, when no fragment with that tag
     * has been shown.
     */
    static Dialog dialog(MainActivity main, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The dialog is returned even after buttonAdd is clicked, so callers can check whether valid
     * input closed it or invalid input left it open.
     */
    static Dialog openAddDialog(MainActivity main, int securityButton, String name, String password) {
        main.buttonAddNewWifi.performClick();
        Dialog dialog = dialog(main, "NoticeDialogFragment");
        ((EditText) dialog.findViewById(R.id.editTextWifiName)).setText(name);
        dialog.findViewById(securityButton).performClick();
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText(password);
        dialog.findViewById(R.id.buttonAdd).performClick();
        return dialog;
    }

    /**
     * getNextStartedService removes the intent it returns from Robolectric's queue, so each call
     * sees the next start. With nothing started it returns null, and getComponent() then throws
     * NullPointerException.
     */
    String startedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void switchShowsIsOnAndStartsServiceOnlyWhenOn() {
        // Only a network is stored and "isOn" is left unset, so the checked switch below shows
        // that a missing key counts as on.
        prefs.edit().putString("cafe", "0").commit();
        MainActivity main = open();
        assertTrue(main.toggleWifi.isChecked());
        assertEquals(ChatHeadService.class.getName(), startedService());
        assertTrue(main.mBounded);
        // The stored "cafe" entry shows up as the one network configured in the WifiManager.
        assertEquals(1, ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().size());

        // Clears the first start, so the null check below sees only what the second activity
        // starts.
        shadowOf(app).clearStartedServices();
        prefs.edit().putBoolean("isOn", false).commit();
        // Built without open(), because with the switch off no service is bound.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.toggleWifi.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void addedWpaNetworkIsStoredListedAndGivenToWifiManager() {
        MainActivity main = open();
        Dialog dialog = openAddDialog(main, R.id.radioButtonWPA, "home", "secret12");

        // The stored value is the password followed by security digit 2 for WPA: "secret12" + "2".
        assertEquals("secret122", prefs.getString("home", null));
        assertFalse(dialog.isShowing());
        assertEquals(1, main.customAdapter.getCount());
        assertEquals("home", main.customAdapter.getItem(0));
        List<WifiConfiguration> saved = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
        assertEquals(1, saved.size());
        assertEquals("\"home\"", saved.get(0).SSID);
        assertEquals("\"secret12\"", saved.get(0).preSharedKey);
    }

    @Test
    public void invalidInputStoresNothingAndKeepsDialogOpen() {
        MainActivity main = open();
        Dialog noName = openAddDialog(main, R.id.radioButtonNone, "", "");
        assertTrue(noName.isShowing());
        noName.dismiss();
        // Seven characters is too short for WPA, while the eight-character "secret12" in the
        // previous test is accepted.
        Dialog shortWpa = openAddDialog(main, R.id.radioButtonWPA, "home", "1234567");
        assertTrue(shortWpa.isShowing());
        shortWpa.dismiss();
        Dialog emptyWep = openAddDialog(main, R.id.radioButtonWEP, "home", "");
        assertTrue(emptyWep.isShowing());
        // Choosing WEP leaves the password field enabled even though the dialog rejects an empty
        // WEP password.
        assertTrue(emptyWep.findViewById(R.id.editTextPassword).isEnabled());

        // Nothing at all was written, so opening the activity itself stores no "isOn" key.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(0, main.customAdapter.getCount());
    }

    @Test
    public void detailShowsNetworkAndDeleteRemovesIt() {
        prefs.edit().putString("cafe", "0").putString("home", "secret122").commit();
        MainActivity main = open();
        // The list shows "cafe" before "home", so position 1 opens the detail dialog for "home".
        main.listView.performItemClick(main.customAdapter.getView(1, null, main.listView), 1, 1);
        Dialog dialog = dialog(main, "DetailWifiDialogFragment");
        assertEquals("home", ((TextView) dialog.findViewById(R.id.textViewWifiName)).getText().toString());
        // "secret122" is shown without its trailing security digit, and that digit 2 is shown as
        // "WPA".
        assertEquals("secret12", ((TextView) dialog.findViewById(R.id.textViewPassword)).getText().toString());
        assertEquals("WPA", ((TextView) dialog.findViewById(R.id.textViewSecurity)).getText().toString());

        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, main.customAdapter.getCount());

        main.listView.performItemClick(main.customAdapter.getView(1, null, main.listView), 1, 1);
        dialog = dialog(main, "DetailWifiDialogFragment");
        dialog.findViewById(R.id.buttonDelete).performClick();
        assertFalse(prefs.contains("home"));
        assertTrue(prefs.contains("cafe"));
        // Delete removes the key and the host refreshes its list through the listener, leaving
        // only "cafe".
        assertEquals(1, main.customAdapter.getCount());
        assertEquals("cafe", main.customAdapter.getItem(0));
    }

    @Test
    public void switchOffStopsServiceAndOnStartsIt() {
        MainActivity main = open();
        shadowOf(app).clearStartedServices();

        // setChecked fires the switch listener at once, so the preference, the unbind and the stop
        // are all checked without idling.
        main.toggleWifi.setChecked(false);
        assertFalse(prefs.getBoolean("isOn", true));
        assertFalse(main.mBounded);
        assertEquals(main.mConnection, shadowOf(app).getUnboundServiceConnections().get(0));
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        main.toggleWifi.setChecked(true);
        // Idling lets the new bind callback run, which sets mBounded again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isOn", false));
        assertEquals(ChatHeadService.class.getName(), startedService());
        assertTrue(main.mBounded);
    }
}
