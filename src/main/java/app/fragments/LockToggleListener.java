/*
 * Reacts to the lock-screen widget switch. Every change is logged as a toggle action, then the new
 * state is written under both "switch_on" and "isLockEnabled", and LockService is started or
 * stopped to match.
 */
package app.fragments;

import android.content.Intent;
import android.widget.CompoundButton;

import com.recode.woodruff.R;
import com.rennetra.services.LockService;

import app.util.AnalyticsEvents;
import app.util.SecurePrefs;

class LockToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * The settings fragment this listener belongs to. Its fragment field supplies the activity
     * used for the intents and analytics, and the string used as the logged label.
     */
    final EmergencyServicesFragment.LockSettingsFragment owner;

    LockToggleListener(EmergencyServicesFragment.LockSettingsFragment lockSettingsFragment) {
        this.owner = lockSettingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Logging comes before the branch, so turning the switch on and turning it off are both
        // recorded.
        AnalyticsEvents.logUserAction(owner.fragment.getActivity(), "ToggleButton", owner.fragment.getString(R.string.enable_widget_on_lock_screen), "EmergencyServicesScreen");

        if (isChecked) {
            SecurePrefs.getInstance().putBoolean("switch_on", true);
            Intent myIntent = new Intent(owner.fragment.getActivity(), LockService.class);
            owner.fragment.getActivity().startService(myIntent);
            SecurePrefs.storeBoolean("isLockEnabled", true);
        } else {
            SecurePrefs.getInstance().putBoolean("switch_on", false);
            SecurePrefs.storeBoolean("isLockEnabled", false);
            Intent myIntent = new Intent(owner.fragment.getActivity(), LockService.class);
            owner.fragment.getActivity().stopService(myIntent);
        }
    }
}
