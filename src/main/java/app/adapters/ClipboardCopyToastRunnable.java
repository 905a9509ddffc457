/*
 * Shows the clipboard_text string as a short toast on the adapter's activity, packaged as a
 * Runnable so it can be run on the UI thread.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class ClipboardCopyToastRunnable implements Runnable {

    ClipboardCopyToastRunnable(BenefitsCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        Toast.makeText(
                adapter.activity,
                adapter.activity.getString(R.string.clipboard_text),
                Toast.LENGTH_SHORT
        ).show();
    }

    final BenefitsCardAdapter adapter;
}
