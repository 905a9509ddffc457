/*
 * Shows the unable_perform_text toast on the activity reached through parent.owner.owner, packaged
 * as a Runnable for CopyMenuItemListener to run on the UI thread.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class UnavailableToastRunnable implements Runnable {
    final CopyMenuItemListener parent;

    UnavailableToastRunnable(CopyMenuItemListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(
                parent.owner.owner.activity,
                parent.owner.owner.activity.getString(R.string.unable_perform_text),
                Toast.LENGTH_SHORT
        ).show();
    }
}
