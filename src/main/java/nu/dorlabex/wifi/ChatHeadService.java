/*
 * Keeps the system's Wi-Fi configuration in step with the networks stored in the default shared
 * preferences. It is both started and bound: onCreate registers a receiver for Wi-Fi state changes
 * and onDestroy unregisters it. connectWiFi runs whenever Wi-Fi reports enabled, and also whenever
 * the activity calls it through LocalBinder. connectWiFi decodes each stored "password + digit"
 * value and removes matching saved configurations while Wi-Fi is disconnected; while connected, it
 * keeps them and skips re-adding them. It then adds configurations through addConfigWiFi and
 * finally starts a scan.
 */
package nu.dorlabex.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ChatHeadService extends Service {
    /**
     * Codes are stored as a single trailing character, so each must stay a one-digit value for the
     * decoding in connectWiFi.
     */
    static int WIFI_SECURITY_NONE = 0;
    static int WIFI_SECURITY_WEP = 1;
    static int WIFI_SECURITY_WPA = 2;

    String TAG = "golf";
    WifiEventReceiver wifiEventReceiver;

    /**
     * In-process clients use this binder to get a direct reference to the service.
     */
    IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through onCreate.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initInstances();
    }

    /**
     * Builds a WifiConfiguration for one stored network and hands it to the system. The SSID and
     * keys are wrapped in double quotes, the form WifiConfiguration uses for plain-text strings. A
     * security value other than the three codes adds a configuration with no SSID set.
     */
    public void addConfigWiFi(WifiManager wifiManager, String SSID, String password, int security) {
        WifiConfiguration wc = new WifiConfiguration();
        if (security == WIFI_SECURITY_NONE) {
            wc.SSID = "\"" + SSID + "\"";
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (security == WIFI_SECURITY_WEP) {
            wc.SSID = "\"" + SSID + "\"";
            // The WEP branch marks the network as hidden, sets status to disabled and priority 40.
            // The key goes in slot 0, which is also the transmit key index.
            wc.hiddenSSID = true;
            wc.status = WifiConfiguration.Status.DISABLED;
            wc.priority = 40;

            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);  //   WPA2

            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);  //   WPA
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

            wc.wepKeys[0] = "\"" + password + "\"";
            wc.wepTxKeyIndex = 0;
        } else if (security == WIFI_SECURITY_WPA) {
            wc.SSID = "\"" + SSID + "\"";
            wc.preSharedKey = "\"" + password + "\"";
            wc.status = WifiConfiguration.Status.ENABLED;
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        }

        // addNetwork returns -1 when the system rejects the configuration. enableNetwork with
        // false does not disable the other networks.
        int netId = wifiManager.addNetwork(wc);
        wifiManager.saveConfiguration();
        wifiManager.enableNetwork(netId, false);
    }

    public void connectWiFi() {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWiFiConnected = mWifi.isConnected();

        Log.d(TAG, "wifi connected = " + isWiFiConnected);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // wifi, password + security
        Map<String, ?> keys = sharedPrefs.getAll();

        // Names whose saved configurations are kept because Wi-Fi is currently connected; the add
        // loop below skips them.
        HashSet<String> skipSSID = new HashSet<>();

        // remove not-connected saved wifi
        if (wifiManager != null) {
            try {
                List<WifiConfiguration> wcList = wifiManager.getConfiguredNetworks();

                if (wcList != null) {
                    for (WifiConfiguration wc : wcList) {
                        try {
                            // Quotes are stripped so the configured SSID matches the stored key;
                            // for example, "\"Home\"" becomes "Home".
                            String ssid = wc.SSID.replace("\"", "");
                            // Only configurations whose names the app has stored are touched.
                            if (keys.containsKey(ssid)) {
                                // While connected, every matching entry is kept as it is, not just
                                // the connected one. While disconnected, each one is removed so it
                                // can be re-added below with the stored password.
                                if (isWiFiConnected) {
                                    skipSSID.add(ssid);
                                } else {
                                    wifiManager.removeNetwork(wc.networkId);
                                }
                            }
                        } catch (Exception e) {
                            // A configuration with no SSID, or one whose removal throws, skips
                            // only this entry.
                        }
                    }
                }
            } catch (Exception e) {
            }
        }


        if (wifiManager != null) {
            try {
                for (String key : keys.keySet()) {
                    try {
                        // "isOn" is the on/off switch flag stored in the same preferences file,
                        // not a network.
                        if (key.equals("isOn") || skipSSID.contains(key)) {
                            continue;
                        }

                        String value = keys.get(key).toString();
                        // Empty values are skipped; a one-character value gives an empty password.
                        if (value.length() < 1) {
                            continue;
                        }

                        // "secret122" gives password "secret12" and security 2. If the last
                        // character is not a digit, parseInt throws and the inner catch skips only
                        // that entry.
                        String password = value.substring(0, value.length() - 1);
                        int security = Integer.parseInt("" + value.charAt(value.length() - 1));
                        addConfigWiFi(wifiManager, key, password, security);
                    } catch (Exception e) {

                    }
                }

                // The scan runs after all additions so the system can match the new configurations
                // against visible networks.
                wifiManager.startScan();
            } catch (Exception ex) {
                Log.d(TAG, ex.toString() + "\n" + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Called from onCreate, so the receiver lives as long as the service and matches the
     * unregister in onDestroy.
     */
    private void initInstances() {
        wifiEventReceiver = new WifiEventReceiver();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter
                .addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        registerReceiver(wifiEventReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wifiEventReceiver);
    }

    public class LocalBinder extends Binder {
        public ChatHeadService getServerInstance() {
            return ChatHeadService.this;
        }
    }

    class WifiEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // If the extra is missing, the value defaults to unknown and falls to the default
                // case.
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "WIFI_STATE_ENABLED");
                        // A dynamically registered receiver runs on the main thread, so
                        // connectWiFi runs there too.
                        connectWiFi();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
