/*
 * Collects dialog settings in mutable fields that CustomDialog reads directly. Each setter stores
 * its value and returns this for chaining, with no validation; a null button text leaves that
 * button hidden. show() builds a fresh CustomDialog on every call and shows it only when the
 * context is a non-finishing Activity. It returns null otherwise, or when building or showing
 * throws.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.customview.Justification;

public class CustomDialogBuilder {
    protected CharSequence negativeText;
    protected CharSequence positiveText;
    protected CustomDialog.CustomDialogPositiveListener positiveListener;
    protected CustomDialog.CustomDialogNegativeListener negativeListener;
    protected boolean cancelable = true;
    protected CharSequence title;
    protected CharSequence message;
    /**
     * Title alignment. No setter here changes it, so it stays START unless a subclass or
     * same-package code assigns it.
     */
    protected Justification alignment = Justification.START;
    /**
     * Shared with every dialog built from this builder, which uses it for theming, resources and
     * the Activity-alive checks.
     */
    protected final Context context;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    private CustomDialog buildDialog() {
        return new CustomDialog(this);
    }

    public CustomDialog create() {
        CustomDialog dialog = buildDialog();
        Context context = this.context;
        if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
            dialog.dismiss();
            return dialog;
        }
        return null;
    }

    public CustomDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CustomDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public CustomDialogBuilder setNegativeText(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public CustomDialogBuilder setNegativeListener(CustomDialog.CustomDialogNegativeListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public CustomDialogBuilder setPositiveListener(CustomDialog.CustomDialogPositiveListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public CustomDialogBuilder setPositiveText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public CustomDialogBuilder setTitle(CharSequence text) {
        this.title = text;
        return this;
    }

    /**
     * The dialog is built before the Activity check, so exceptions from its constructor are also
     * caught and recorded. The check keeps the dialog from showing on a finishing Activity.
     */
    public CustomDialog show() {
        try {
            CustomDialog dialog = buildDialog();
            Context context = this.context;
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return null;
            }
            dialog.show();
            return dialog;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

}
