/*
 * Runnable posted by TertiaryCallClickListener when there is no number; shows a short "unable to
 * perform" toast.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class TertiaryCopyFailedToast implements Runnable {

    final TertiaryCallClickListener owner;

    TertiaryCopyFailedToast(TertiaryCallClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.owner.adapter.activity, owner.owner.adapter.activity.getString(R.string.unable_perform_text), Toast.LENGTH_SHORT).show();
    }
}
