/*
 * Shows and hides one app-wide ProgressDialog held in static fields, together with the activity
 * that last asked for it. showLoading creates the dialog only when none is held. The dismiss
 * methods close it when the remembered activity is not finishing and always drop the reference
 * afterwards, so the next show starts fresh.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class LoadingDialog {

    /**
     * Activity from the latest showLoading; dismiss and dismissDialog cast and check this one, not
     * any activity given to them.
     */
    private static Context context;
    private static ProgressDialog dialog;

    public static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                if (context != null && !((Activity) context).isFinishing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // Clearing here as well means a failed dismiss still lets the next show build a new
            // dialog.
            dialog = null;
        }
    }

    public static void dismissForActivity(Activity context) {
        try {
            if (dialog != null) {
                if (context != null) {
                    if (!context.isFinishing()) {
                        // isDestroyed exists only from API 17, so older versions rely on the
                        // finishing check alone; a destroyed activity is skipped, but the
                        // reference is still cleared in finally.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (!context.isDestroyed()) {
                                dismissDialog(dialog);
                            }
                        } else {
                            dismissDialog(dialog);
                        }
                    } else {
                        dismiss();
                    }
                } else {
                    dismissDialog(dialog);
                }
            }
        } catch (Exception e) {
            dismiss();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            dialog = null;
        }
    }

    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null) {
            try {
                try {
                    if (context != null && !((Activity) context).isFinishing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public static void show(Activity context) {
        if (context != null && !context.isFinishing()) {
            showLoading(context, false);
        }
    }

    public static void showLoading(Activity context, boolean cancelable) {
        try {
            LoadingDialog.context = context;

            // While a dialog is held, another call only replaces the stored context and shows
            // nothing new.
            if (LoadingDialog.dialog == null) {
                LoadingDialog.dialog = new ProgressDialog(context);
                LoadingDialog.dialog.setMessage("Loading Content...");
                LoadingDialog.dialog.setCancelable(cancelable);
                // For a finishing activity the dialog is still created and kept but not shown, and
                // it blocks later shows until a dismiss clears it.
                if (context != null && !context.isFinishing()) {
                    LoadingDialog.dialog.show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
