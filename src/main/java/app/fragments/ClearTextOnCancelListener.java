/*
 * On the negative button, puts the edit prompt's original text back into its text field; other
 * buttons, or an empty or null original text, leave the field as typed.
 */
package app.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;

class ClearTextOnCancelListener implements DialogInterface.OnClickListener {
    final TextEditFragment.EditPrompt owner;

    ClearTextOnCancelListener(TextEditFragment.EditPrompt owner) {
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
