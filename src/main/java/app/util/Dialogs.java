/*
 * Wraps CustomDialogBuilder and RaterDialogBuilder behind static helpers. Most helpers funnel into
 * showDialog and fill in the app name as title and the ok string as button text, while
 * showOptionsDialog drives the rater builder with resource ids. Dialogs built by showDialog and
 * showOptionsDialog are non-cancelable, and both methods swallow any exception, so a failed dialog
 * gives the caller no signal.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.CustomDialog.CustomDialogNegativeListener;
import app.dialog.CustomDialog.CustomDialogPositiveListener;
import app.dialog.CustomDialogBuilder;
import app.dialog.RaterDialog.RaterDialogNegativeListener;
import app.dialog.RaterDialog.RaterDialogPositiveListener;
import app.dialog.RaterDialogBuilder;

import com.recode.woodruff.R;

public abstract class Dialogs {

    /**
     * Calls create rather than show, and sets no title, message, buttons or cancelable flag here.
     */
    public static void showPrompt(Context context) {
        new CustomDialogBuilder(context).create();
    }

    /**
     * A null message skips the dialog entirely; otherwise it shows a single ok button with no
     * listener and no negative button.
     */
    public static void showMessage(Context context, String message) {
        if (message != null) {
            showDialog(
                    context,
                    AppUtils.getStringResource(R.string.app_name_in_dialog),
                    message,
                    AppUtils.getStringResource(R.string.ok),
                    null,
                    null,
                    null
            );
        }
    }

    public static void showDialog(
            Context context,
            String title,
            String message,
            String positiveButton,
            CustomDialogPositiveListener positiveListener,
            String negativeButton,
            CustomDialogNegativeListener negativeListener
    ) {
        try {
            // The chain sets every field, shows the dialog, then gives the positive button focus;
            // null texts and listeners are passed straight to the builder.
            new CustomDialogBuilder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveText(positiveButton)
                    .setNegativeText(negativeButton)
                    .setPositiveListener(positiveListener)
                    .setNegativeListener(negativeListener)
                    .setCancelable(false)
                    .show()
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .requestFocus();
        } catch (Exception ignored) {
        }
    }

    /**
     * The title is always the app name resource; callers choose only the message and both buttons.
     */
    public static void showDialogWithTitle(
            Context context,
            String message,
            String positiveButton,
            CustomDialogPositiveListener positiveListener,
            String negativeButton,
            CustomDialogNegativeListener negativeListener
    ) {
        showDialog(
                context,
                AppUtils.getStringResource(R.string.app_name_in_dialog),
                message,
                positiveButton,
                positiveListener,
                negativeButton,
                negativeListener
        );
    }

    /**
     * Like showMessage but with a listener on the ok button; a null message means neither the
     * dialog nor the listener is triggered.
     */
    public static void showConfirm(Context context, String message, CustomDialogPositiveListener dialogListener) {
        if (message != null) {
            showDialog(
                    context,
                    AppUtils.getStringResource(R.string.app_name_in_dialog),
                    message,
                    AppUtils.getStringResource(R.string.ok),
                    dialogListener,
                    null,
                    null
            );
        }
    }

    /**
     * Takes string resource ids rather than strings; the neutral key id becomes the rater dialog's
     * negative button text and is paired with the negative listener.
     */
    public static void showOptionsDialog(
            Context context,
            int messageResId,
            int yesKeyResId,
            RaterDialogPositiveListener yesKeyDialogListener,
            int neutralKeyResId,
            RaterDialogNegativeListener noKeyDialogListener
    ) {
        try {
            new RaterDialogBuilder(context)
                    .setTitle(messageResId)
                    .setPositiveText(yesKeyResId)
                    .setNegativeText(neutralKeyResId)
                    .setPositiveListener(yesKeyDialogListener)
                    .setNegativeListener(noKeyDialogListener)
                    .setCancelable(false)
                    .show();
        } catch (Exception ignored) {
        }
    }
}
