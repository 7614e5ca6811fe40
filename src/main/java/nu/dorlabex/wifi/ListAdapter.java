package nu.dorlabex.wifi;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of stored SSIDs. Each row shows its SSID in textViewWifiName, where MainActivity's row click
 * reads it back.
 */
public class ListAdapter extends ArrayAdapter<String> {
    public ListAdapter(Context context, int resource, List<String> ssids) {
        super(context, resource, R.id.textViewWifiName, ssids);
    }
}
