/*
 * Dialog click listener that acts only on the negative button, putting the owner's saved original
 * text back into its text view. It does nothing when that saved text is empty.
 */
package app.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;

class RestoreTextOnCancelListener implements DialogInterface.OnClickListener {
    final TextEditHost.TextDialogOwner owner;

    RestoreTextOnCancelListener(TextEditHost.TextDialogOwner host) {
        owner = host;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (id != DialogInterface.BUTTON_NEGATIVE) {
            return;
        }
        if (!TextUtils.isEmpty(owner.host.originalText)) {
            owner.host.textView.setText(owner.host.originalText);
        }
    }
}
