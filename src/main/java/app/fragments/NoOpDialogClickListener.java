/*
 * Dialog click listener that ignores every click; its constructor keeps nothing from its argument.
 */
package app.fragments;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    NoOpDialogClickListener(Object owner) {
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
