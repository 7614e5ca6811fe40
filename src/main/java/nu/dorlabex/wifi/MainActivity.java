/*
 * Lists the stored network names from the default shared preferences in sorted order, and opens
 * AddWifiDialogFragment to add one or DetailWifiDialogFragment for a tapped row. An action-bar
 * switch, saved as "isOn", starts and binds ChatHeadService or unbinds and stops it. When the
 * switch is on, the activity binds in onStart and unbinds in onStop, and each completed bind runs
 * connectWiFi. After either dialog reports a positive click, the list is rebuilt from preferences;
 * after an add, the service also syncs again.
 */
package nu.dorlabex.wifi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import nu.kob.library.AdsUtils;

public class MainActivity extends ActionBarActivity
        implements AddWifiDialogFragment.NoticeDialogListener, DetailWifiDialogFragment.NoticeDialogListener {

    /**
     * Banner unit passed to AdsUtils here; the interstitial unit is used by SplashScreenActivity.
     */
    public static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/1111111111";
    public static final String AD_UNIT_ID_INTERSTITIAL = "ca-app-pub-0000000000000000/2222222222";

    SharedPreferences sharedPrefs;

    SwitchCompat toggleWifi;
    /**
     * Mirrors the "isOn" preference; initInstances loads it before onCreate and onStart read it.
     */
    boolean isOn = false;
    ListView listView;
    ListAdapter customAdapter;
    Button buttonAddNewWifi;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    ChatHeadService mService;
    /**
     * Set once bindService has been called, connected or not. unBindService relies on it to unbind
     * exactly once.
     */
    boolean mBounded;

    ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away without an unbind; clearing the
            // reference keeps later calls from reaching a dead service.
            mBounded = false;
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            ChatHeadService.LocalBinder mLocalBinder = (ChatHeadService.LocalBinder) service;
            mService = mLocalBinder.getServerInstance();
            // Syncs as soon as the bind completes, so every onStart with the switch on leads to a
            // connectWiFi run.
            if (mService != null && isOn) {
                mService.connectWiFi();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initInstances();

        // initInstances must run first because it loads isOn. The service is started, not only
        // bound, so it keeps running after onStop unbinds.
        if (isOn && !isMyServiceRunning(ChatHeadService.class)) {
            startService(new Intent(MainActivity.this, ChatHeadService.class));
            Log.d("golf", "service start");
        }
    }


    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names of running services to find ChatHeadService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void initInstances() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.adsLinearLayout);
        AdsUtils.showAdView(AdsUtils.getAdRequest(), this, AD_UNIT_ID_BANNER, layout);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // wifi, password + security
        Map<String, ?> keys = sharedPrefs.getAll();

        // sorted key
        SortedSet<String> sortedKeys = new TreeSet<>(keys.keySet());

        // sorted list
        ArrayList<String> wifiList = new ArrayList<>();
        // The TreeSet orders names by natural String order, which is case-sensitive, so "Zeta"
        // comes before "alpha"; the "isOn" flag is left out.
        for (String key : sortedKeys) {
            if (key.equals("isOn")) {
                continue;
            }
            wifiList.add(key);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_service_toggle);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        toggleWifi = (SwitchCompat) findViewById(R.id.actionbar_service_toggle);
        // Defaults to true when never set, the same default MyReceiver uses, so the service is on
        // at first launch.
        isOn = sharedPrefs.getBoolean("isOn", true);
        // Set before the listener is attached, so restoring the state does not start or bind the
        // service.
        toggleWifi.setChecked(isOn);
        toggleWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sharedPrefs.edit().putBoolean("isOn", true).apply();
                    isOn = true;
                    // On: save the flag, start, then bind. Off: save the flag, unbind, then stop,
                    // so stopService is not held back by this activity's binding.
                    startService(new Intent(MainActivity.this, ChatHeadService.class));
                    bindService();
                } else {
                    sharedPrefs.edit().putBoolean("isOn", false).apply();
                    isOn = false;
                    unBindService();
                    stopService(new Intent(MainActivity.this, ChatHeadService.class));
                }
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        customAdapter = new ListAdapter(this, R.layout.list_item, wifiList);
        listView.setAdapter(customAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name comes from the row's text view, not from the adapter position.
                TextView textViewWifiName = (TextView) view.findViewById(R.id.textViewWifiName);

                DetailWifiDialogFragment.newInstance(textViewWifiName.getText().toString()).show(getSupportFragmentManager(), "DetailWifiDialogFragment");
            }
        });

        buttonAddNewWifi = (Button) findViewById(R.id.buttonAddNewWifi);
        buttonAddNewWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddWifiDialogFragment addWifiDialog = new AddWifiDialogFragment();
                addWifiDialog.show(getSupportFragmentManager(), "NoticeDialogFragment");
            }
        });
    }

    /* The dialog fragment receives a reference to this Activity through the
     Fragment.onAttach() callback, which it uses to call the following method
     defined by the NoticeDialogListener interfaces */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Rebuilds the whole list from preferences for both dialogs, so entries added or removed
        // there show up.
        Map<String, ?> keys = sharedPrefs.getAll();

        customAdapter.clear();

        // sorted key
        SortedSet<String> sortedKeys = new TreeSet<>(keys.keySet());

        for (String key : sortedKeys) {
            if (key.equals("isOn")) {
                continue;
            }

            customAdapter.add(key);
        }

        customAdapter.notifyDataSetChanged();

        // Only an add needs a fresh sync with the system configuration.
        if (dialog instanceof AddWifiDialogFragment) {
            if (mService != null && isOn) {
                mService.connectWiFi();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (isOn) {
            bindService();
        }
    }

    public void bindService() {
        Intent mIntent = new Intent(this, ChatHeadService.class);
        bindService(mIntent, mConnection, BIND_AUTO_CREATE);
        // Set right after the bindService call whether or not the connection has arrived, so
        // unBindService still unbinds a pending bind.
        mBounded = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds on every stop; the started service keeps running on its own.
        unBindService();
    }

    public void unBindService() {
        // The flag keeps unbindService from being called twice, for example by the switch and then
        // onStop.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }
}
