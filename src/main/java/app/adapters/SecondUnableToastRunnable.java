/*
 * Shows a short toast with the unable_perform_text string on the owner's activity.
 * SecondMenuItemClickListener queues it through runOnUiThread when no clicked text is stored.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class SecondUnableToastRunnable implements Runnable {
    final SecondMenuItemClickListener parent;

    SecondUnableToastRunnable(SecondMenuItemClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Toast.makeText(parent.parent.owner.activity, parent.parent.owner.activity.getString(R.string.unable_perform_text), Toast.LENGTH_SHORT).show();
    }
}
