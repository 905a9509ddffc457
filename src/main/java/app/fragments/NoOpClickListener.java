/*
 * Dialog button listener whose click does nothing; its constructor ignores the dialog passed in.
 */
package app.fragments;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(WellnessFragment.FitnessDialog fitnessDialog){}

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
