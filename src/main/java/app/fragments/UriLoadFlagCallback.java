/*
 * Result callback for the back image: it stores the URL as backUri, saves the result in the static
 * backImageBase64 shared across instances, and makes the back controls visible. Cancellation
 * leaves everything unchanged.
 */
package app.fragments;

import android.net.Uri;

import callbacks.ResultCallback;

class UriLoadFlagCallback implements ResultCallback {
    final DynamicIdCardFragment.SettingsFragmentHost parent;
    final String url;

    UriLoadFlagCallback(DynamicIdCardFragment.SettingsFragmentHost host, String url) {
        this.parent = host;
        this.url = url;
    }

    @Override
    public void onResult(String result) {
        this.parent.fragment.backUri = Uri.parse(this.url);
        DynamicIdCardFragment.backImageBase64 = result;
        this.parent.fragment.setBackControlsVisible(Boolean.valueOf(true));
    }

    @Override
    public void onCancel() {
    }
}
