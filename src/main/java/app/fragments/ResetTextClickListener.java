/*
 * If the dialog's negative button was pressed and the reset prompt holds a non-empty original
 * text, copies that text back into the text field; any other case changes nothing.
 */
package app.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;

class ResetTextClickListener implements DialogInterface.OnClickListener {
    final TextEditFragment.ResetPrompt owner;

    ResetTextClickListener(TextEditFragment.ResetPrompt owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (!TextUtils.isEmpty(owner.outer.originalText)) {
                owner.outer.textField.setText(owner.outer.originalText);
            }
        }
    }
}
