/*
 * Runnable that shows a short toast with the clipboard_text string in the activity of the
 * BrokerDetailsAdapter it holds.
 */
package app.adapters;

import android.widget.Toast;

import com.recode.woodruff.R;

class ClipboardToastRunnable implements Runnable {
    final BrokerDetailsAdapter adapter;

    ClipboardToastRunnable(BrokerDetailsAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void run() {
        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.clipboard_text), Toast.LENGTH_SHORT).show(); //$NON-NLS-1$
    }
}
