/*
 * Result callback for the front image: it stores the URL as frontUri, saves the result string in
 * the static frontImageBase64 shared by all instances, and shows the front controls. Cancel does
 * nothing.
 */
package app.fragments;

import android.net.Uri;

import callbacks.ResultCallback;

class UriLoadCallback implements ResultCallback {
    final DynamicIdCardFragment.SettingsFragmentHost parent;
    final String url;

    UriLoadCallback(DynamicIdCardFragment.SettingsFragmentHost host, String url) {
        this.parent = host;
        this.url = url;
    }

    @Override
    public void onResult(String result) {
        this.parent.fragment.frontUri = Uri.parse(this.url);
        DynamicIdCardFragment.frontImageBase64 = result;
        this.parent.fragment.setFrontControlsVisible(true);
    }

    @Override
    public void onCancel() {
    }
}
