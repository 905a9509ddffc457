/*
 * Forwards a share-button tap to the adapter's IdCardShareListener and does nothing when no
 * listener was set.
 */
package app.adapters;

import android.view.View;

class IdCardShareClickListener implements android.view.View.OnClickListener {

    final IdCardAdapter adapter;

    IdCardShareClickListener(IdCardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onShareClick();
        }
    }
}
