/*
 * Shows one stored network in a title-less dialog and lets the user delete it. newInstance puts
 * the SSID into the fragment arguments, and onCreateDialog reads it back, looks up its value in
 * the default SharedPreferences, splits off the trailing security digit and fills three text
 * views. Delete removes the preference key, tells the host through mListener and closes the
 * dialog, while Cancel only closes it. mListener comes from onAttach, so the host activity must be
 * attached and implement NoticeDialogListener before either button is pressed.
 */
package nu.dorlabex.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Dialog that shows one stored network: its SSID, password and security type. The delete button
 * removes it from the default SharedPreferences. The host must implement NoticeDialogListener.
 */
public class DetailWifiDialogFragment extends DialogFragment {
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }
    /**
     * Null until onAttach runs; the delete click calls it without a null check.
     */
    NoticeDialogListener mListener;

    /**
     * The SSID goes into the arguments Bundle rather than a field, so a fragment the framework
     * recreates still finds it in onCreateDialog.
     */
    public static DetailWifiDialogFragment newInstance(String ssid) {
        DetailWifiDialogFragment fragment = new DetailWifiDialogFragment();
        Bundle args = new Bundle();
        args.putString("ssid", ssid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.detail_wifi_dialog);

        final String ssid = getArguments().getString("ssid");
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Password followed by one security digit, split as ChatHeadService.connectWiFi splits it.
        String value = sharedPrefs.getString(ssid, "");
        // Example: "secret122" gives password "secret12" and digit 2, and "0" gives an empty
        // password and digit 0. A missing key yields "", so length() - 1 is -1 and substring
        // throws StringIndexOutOfBoundsException.
        String password = value.substring(0, value.length() - 1);
        // A last character that is not a digit, as in "secretx", makes parseInt throw
        // NumberFormatException. A digit equal to neither constant below is shown as
        // R.string.none.
        int security = Integer.parseInt("" + value.charAt(value.length() - 1));

        ((TextView) dialog.findViewById(R.id.textViewWifiName)).setText(ssid);
        ((TextView) dialog.findViewById(R.id.textViewPassword)).setText(password);
        ((TextView) dialog.findViewById(R.id.textViewSecurity)).setText(
                security == ChatHeadService.WIFI_SECURITY_WEP ? R.string.wep
                        : security == ChatHeadService.WIFI_SECURITY_WPA ? R.string.wpa : R.string.none);

        dialog.findViewById(R.id.buttonDelete)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key is removed before the host is called, so a host that rereads the
                        // preferences no longer lists this SSID; apply() updates the in-memory
                        // preferences at once and writes to disk later.
                        sharedPrefs.edit().remove(ssid).apply();
                        mListener.onDialogPositiveClick(DetailWifiDialogFragment.this);
                        dialog.dismiss();
                    }
                });
        dialog.findViewById(R.id.buttonCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the hosting activity does not implement
        // NoticeDialogListener.
        mListener = (NoticeDialogListener) activity;
    }
}
