/*
 * When the dialog's negative button (which is -2, DialogInterface.BUTTON_NEGATIVE) is pressed,
 * puts a non-empty originalValue back into valueInput on the fragment reached through
 * handler.this$0; other buttons do nothing.
 */
package app.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreFieldOnCancel implements DialogInterface.OnClickListener {
	final EditDetailsFragment.DetailsDialogHandler handler;

	RestoreFieldOnCancel(EditDetailsFragment.DetailsDialogHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case -2:
				if (!TextUtils.isEmpty(this.handler.this$0.originalValue)) {
					this.handler.this$0.valueInput.setText(this.handler.this$0.originalValue);
					return;
				}
				return;
			default:
		}
	}
}
