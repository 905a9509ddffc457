/*
 * Dialog button handler. If the fitness app package is missing, it opens that app's store listing.
 * Otherwise it dismisses the current dialog through AlertDialogs and moves on to the fragment's
 * location dialog.
 */
package app.fragments;

import android.content.DialogInterface;

import app.util.AlertDialogs;

class OpenFitnessAppListener implements DialogInterface.OnClickListener {
    final WellnessFragment.FitnessDialog dialog;

    OpenFitnessAppListener(WellnessFragment.FitnessDialog fitnessDialog) {
        this.dialog = fitnessDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!this.dialog.fragment.isPackageInstalled(this.dialog.fragment.getActivity(), "com.google.android.apps.fitness")) {
            this.dialog.fragment.openPlayStore("https://play.google.com/store/apps/details?id=com.google.android.apps.fitness&hl=en&gl=US");
        } else {
            AlertDialogs.dismiss();
            this.dialog.fragment.showLocationDialog();
        }
    }
}
