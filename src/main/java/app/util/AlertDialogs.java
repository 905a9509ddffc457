/*
 * Keeps at most one native alert dialog on screen through one static reference. showAlertDialog
 * builds and shows an alert only when none is showing, and registers a dismiss listener that
 * clears the reference; dismiss closes the current alert from outside.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.recode.woodruff.R;

public abstract class AlertDialogs {

    private static final String tag = "a";

    /**
     * The alert being tracked; null when none has been shown or the last one was dismissed.
     */
    private static AlertDialog dialog;

    public static void dismiss() {
        DebugLog.debug(tag, "dismissAlertDialog");

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // An alert dismissed some other way is cleared by its own dismiss listener.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlertDialog(
            final Context context,
            final String title,
            final String message,
            final String yesText,
            final String noText,
            boolean cancelable,
            DialogInterface.OnClickListener yesClick,
            DialogInterface.OnClickListener noClick
    ) {
        // A request made while an alert is visible is dropped, not queued, so its listeners never
        // fire.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (null != message) {
                builder.setMessage(message);
            }
            if (title != null) {
                builder.setTitle(title);
            }
            else {
                // A null title falls back to the app name resource, so every alert built here has
                // a title.
                builder.setTitle(context.getString(R.string.app_name_in_dialog));
            }

            builder.setCancelable(cancelable);
            // Buttons are added only for non-null text; passing null for both gives an alert
            // without buttons.
            if (null != noText) {
                builder.setNegativeButton(noText, noClick);
            }
            if (null != yesText) {
                builder.setPositiveButton(yesText, yesClick);
            }
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // The identity check keeps a late dismiss of an older alert from clearing a
                    // newer one.
                    if (dialog == d) {
                        dialog = null;
                    }
                }
            });
            dialog.show();
        }
    }
}
