/*
 * Result callback that stores the received string as base64Image on the profile edit fragment
 * reached through the holder; a cancel leaves the value unchanged.
 */
package app.fragments;

import callbacks.ResultCallback;

class ValueCallbackListener implements ResultCallback {
    final ProfileEditFragment.ResultHandler holder;

    ValueCallbackListener(ProfileEditFragment.ResultHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(String value) {
        holder.outer.base64Image = value;
    }
}
