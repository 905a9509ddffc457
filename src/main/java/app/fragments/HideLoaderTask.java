/*
 * Dismisses the loading dialog of whatever activity the given fragment holds when it runs, for the
 * delayed hide in EmergencyContactsFragment.onResume.
 */
package app.fragments;

import java.util.TimerTask;

import app.util.LoadingDialog;

class HideLoaderTask extends TimerTask {
    final EmergencyContactsFragment parent;

    HideLoaderTask(EmergencyContactsFragment fragment) {
        this.parent = fragment;
    }

    @Override
    public void run() {
        LoadingDialog.dismissForActivity(parent.getActivity());
    }
}
