/*
 * Collects a network name, password and security choice in a custom dialog with no title, checks
 * them, and saves them as one entry in the default shared preferences, keyed by the name. The
 * saved value is the password with the security digit added at the end. The radio group keeps
 * securityId in step with the checked button, and it disables the password field for open
 * networks. The host activity must implement NoticeDialogListener: onAttach casts the host to it,
 * and the Add button calls it after the entry is written so the host can reread the preferences.
 */
package nu.dorlabex.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

public class AddWifiDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must implement this interface
     * in order to receive event callbacks. Each method passes the DialogFragment in case the
     * host needs to query it. */
    public interface NoticeDialogListener {
        /**
         * Called only after the new entry has been written to preferences and before the dialog is
         * dismissed.
         */
        public void onDialogPositiveClick(DialogFragment dialog);
    }
    /**
     * Set in onAttach, so the Add handler depends on the fragment being attached before the button
     * can be pressed.
     */
    NoticeDialogListener mListener;

    AlertDialog dialog;
    EditText editTextWifiName;
    EditText editTextPassword;
    RadioGroup radioGroupSecurity;

    /**
     * Security code written as the last character of the stored value; it stays at the
     * open-network code until the radio group reports a change.
     */
    int securityId = ChatHeadService.WIFI_SECURITY_NONE;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A local final Dialog, not the AlertDialog field, is what the listeners below close and
        // search for views, and what the method returns.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_wifi_dialog);

        editTextWifiName = (EditText) dialog.findViewById(R.id.editTextWifiName);
        editTextPassword = (EditText) dialog.findViewById(R.id.editTextPassword);
        radioGroupSecurity = (RadioGroup) dialog.findViewById(R.id.radioGroupSecurity);

        radioGroupSecurity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reads the checked id from the group instead of using the parameter; an id other
                // than the three listed leaves securityId unchanged.
                switch (radioGroupSecurity.getCheckedRadioButtonId()) {
                    case R.id.radioButtonNone:
                        securityId = ChatHeadService.WIFI_SECURITY_NONE;
                        break;
                    case R.id.radioButtonWEP:
                        securityId = ChatHeadService.WIFI_SECURITY_WEP;
                        break;
                    case R.id.radioButtonWPA:
                        securityId = ChatHeadService.WIFI_SECURITY_WPA;
                        break;
                }

                // Label and field are disabled together for open networks, but text typed earlier
                // is kept and still saved on Add.
                dialog.findViewById(R.id.textViewPassword).setEnabled(securityId != ChatHeadService.WIFI_SECURITY_NONE);
                editTextPassword.setEnabled(securityId != ChatHeadService.WIFI_SECURITY_NONE);
            }
        });

        dialog.findViewById(R.id.buttonAdd)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order: the name must not be empty; WPA needs at least 8
                        // characters, so a 7-character password is rejected; WEP needs any
                        // password; an open network accepts an empty one. Each failure shows a
                        // toast and keeps the dialog open.
                        if (editTextWifiName.getText().length() <= 0) {
                            Toast.makeText(getActivity(), "Please input wifi name.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (securityId == ChatHeadService.WIFI_SECURITY_WPA && editTextPassword.length() < 8) {
                            Toast.makeText(getActivity(), "Password must be at least 8 characters.", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (securityId == ChatHeadService.WIFI_SECURITY_WEP && editTextPassword.length() <= 0) {
                            Toast.makeText(getActivity(), "Please input password.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AddWifiDialogFragment.this.getActivity());
                        // Example: name "Home", password "secret12", WPA (2) stores "Home" ->
                        // "secret122". ChatHeadService.connectWiFi splits the last character back
                        // off. Saving a name that already exists overwrites it. apply updates the
                        // in-memory map at once, so the host's getAll in the callback already sees
                        // the entry.
                        sharedPrefs.edit().putString(editTextWifiName.getText().toString(), editTextPassword.getText().toString() + securityId).apply();

                        // Send the positive button event back to the host activity
                        mListener.onDialogPositiveClick(AddWifiDialogFragment.this);
                        // Dismissed only after the host has refreshed, so the refresh runs while
                        // the fragment is still attached.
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

        // change size of dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width and height change: the
        // dialog spans the screen width and its height follows the content.
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast below fails fast with a clear message if the host does not implement the
        // listener.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Adds nothing to super; the Cancel button dismisses the dialog directly instead.
        super.onCancel(dialog);
    }
}
