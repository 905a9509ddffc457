/*
 * Dialog button listener that restores the edit fragment's previousText into its textField. It
 * acts only on the negative button and only when that text is not empty; any other case changes
 * nothing.
 */
package app.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreTextListener implements DialogInterface.OnClickListener {
    final FieldEditFragment.EditDialogHandler holder;

    RestoreTextListener(FieldEditFragment.EditDialogHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The negative button puts the previous text back into the field.
        if (which == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(holder.outer.previousText)) {

            holder.outer.textField.setText(holder.outer.previousText);
        }
    }
}
