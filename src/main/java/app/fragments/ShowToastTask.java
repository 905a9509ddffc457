/*
 * A Runnable that shows its message as a short toast on the activity of the host's fragment, so it
 * can be posted to the UI thread.
 */
package app.fragments;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    final DynamicIdCardFragment.SettingsFragmentHost host;
    final String message;

    ShowToastTask(DynamicIdCardFragment.SettingsFragmentHost host, String message) {
        this.host = host;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(host.fragment.getActivity(), this.message, Toast.LENGTH_SHORT).show();
    }
}
