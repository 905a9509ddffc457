/*
 * Positive-button listener for a confirm dialog whose click does nothing.
 */
package app.fragments;

import android.view.View;

import app.dialog.CustomDialog;

class NoOpCallback2 implements CustomDialog.CustomDialogPositiveListener {
	NoOpCallback2(View.OnClickListener l) {
	}

	@Override
	public void onClick() {
	}
}
