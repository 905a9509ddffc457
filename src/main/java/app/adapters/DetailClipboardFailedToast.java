/*
 * Runnable posted when the Detail copy item finds no text; shows a short "unable to perform" toast
 * on the broker adapter's activity.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class DetailClipboardFailedToast implements Runnable {

    final DetailCopyClickListener owner;

    DetailClipboardFailedToast(DetailCopyClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.owner.owner.activity, owner.owner.owner.activity.getString(R.string.unable_perform_text), Toast.LENGTH_SHORT).show();
    }
}
