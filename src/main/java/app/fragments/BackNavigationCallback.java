package app.fragments;

import app.dialog.CustomDialog;
import app.util.AnalyticsEvents;

/**
 * Positive action of the back-press dialog.
 */
class BackNavigationCallback implements CustomDialog.CustomDialogPositiveListener {
    final IdCardFragment2.BackPressAction owner;

    BackNavigationCallback(IdCardFragment2.BackPressAction backPressAction) {
        this.owner = backPressAction;
    }

    @Override // app.dialog.CustomDialog.CustomDialogPositiveListener
    public void onClick() {
        try {
            // Opened from a screen this is a real back press. Opened from the bottom bar (a root
            // screen) the content views are swapped on the UI thread instead.
            if (!this.owner.fragment.fromBottomBar) {
                if (this.owner.fragment.getActivity() != null && !this.owner.fragment.getActivity().isFinishing()) {
                    this.owner.fragment.getActivity().onBackPressed();
                }
            } else if (this.owner.fragment.getActivity() != null && !this.owner.fragment.getActivity().isFinishing()) {
                this.owner.fragment.getActivity().runOnUiThread(new ShowContentRunnable(this));
            }
        } catch (Exception e) {
            // Failures are logged rather than thrown from the dialog callback.
            AnalyticsEvents.logException(this.owner.fragment.getActivity(), e);
        }
    }
}
