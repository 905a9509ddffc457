/*
 * Shows the short "unable to perform" toast for a failed call when run; Toast needs a Looper
 * thread, so run this on the UI thread.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class SecondaryCallFailedToast implements Runnable {

    final SecondaryCallClickListener owner;

    SecondaryCallFailedToast(SecondaryCallClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The activity comes from SecondaryCallClickListener's owner chain.
        Toast.makeText(owner.owner.owner.activity, owner.owner.owner.activity.getString(R.string.unable_perform_text), Toast.LENGTH_SHORT).show();
    }
}
