/*
 * Starts ChatHeadService when a broadcast arrives, unless the user has switched it off. It reads
 * the "isOn" flag with the same default of true that MainActivity uses.
 */
package nu.dorlabex.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		boolean	isRun = sharedPrefs.getBoolean("isOn", true);
		if (isRun) {
			Intent myIntent = new Intent(context, ChatHeadService.class);
			context.startService(myIntent);
		}
	}

}
