package app.fragments;

import android.content.DialogInterface;

/** "Cancel" of the location dialog: the dialog closes and nothing else happens. */
class CancelLocationListener implements DialogInterface.OnClickListener {

    CancelLocationListener(WellnessFragment.LocationDialog locationDialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
