/*
 * Shows the unable_perform_text toast on the activity reached through parent.parent.owner;
 * PhoneMenuItemClickListener runs it on the UI thread when it has no number to call.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class PerformFailureToastRunnable implements Runnable {
    final PhoneMenuItemClickListener parent;

    PerformFailureToastRunnable(PhoneMenuItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.parent.owner.activity, parent.parent.owner.activity.getString(R.string.unable_perform_text), Toast.LENGTH_SHORT).show();
    }
}
