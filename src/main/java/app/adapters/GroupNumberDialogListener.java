/*
 * Logs a "Group Number" user action with the stored group number under the benefits_card category
 * when a dialog button is clicked, whichever button it is.
 */
package app.adapters;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.AnalyticsEvents;

class GroupNumberDialogListener implements DialogInterface.OnClickListener {
    
    final Activity activity;
    
    final String groupNumber;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsEvents.logUserAction(activity, "Group Number", this.groupNumber, "benefits_card");
    }

    /**
     * The card adapter argument is accepted but not stored.
     */
    GroupNumberDialogListener(BenefitsCardAdapter cardAdapter, Activity activity, String groupNumber) {
            super();
            this.activity = activity;
            this.groupNumber = groupNumber;
    }
}
