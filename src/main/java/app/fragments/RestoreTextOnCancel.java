/*
 * When the dialog's negative button (which is -2, DialogInterface.BUTTON_NEGATIVE) is pressed,
 * puts a non-empty originalText back into inputField on the fragment reached through
 * handler.this$0; other buttons do nothing.
 */
package app.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreTextOnCancel implements DialogInterface.OnClickListener {
	final EditFieldFragment.FieldDialogHandler handler;

	RestoreTextOnCancel(EditFieldFragment.FieldDialogHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case -2:
				if (!TextUtils.isEmpty(this.handler.this$0.originalText)) {
					this.handler.this$0.inputField.setText(this.handler.this$0.originalText);
					return;
				}
				return;
			default:
		}
	}
}
