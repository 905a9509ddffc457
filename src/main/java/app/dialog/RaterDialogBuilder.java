/*
 * Collects rater dialog settings in mutable fields that RaterDialog reads directly. Chaining
 * setters also accept string resource ids, which are resolved through the context. show() builds a
 * new RaterDialog on every call and shows it only for a non-finishing Activity context. It returns
 * null otherwise, or if building or showing throws.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.customview.Alignment;

public class RaterDialogBuilder {
    protected CharSequence negativeText;
    protected CharSequence positiveText;
    protected RaterDialog.RaterDialogPositiveListener positiveListener;
    protected RaterDialog.RaterDialogNegativeListener negativeListener;
    protected boolean cancelable = true;
    protected CharSequence title;
    /**
     * Title alignment. No setter here changes it, so dialogs use START unless the field is
     * assigned directly.
     */
    protected Alignment alignment = Alignment.START;
    protected final Context context;

    public RaterDialogBuilder(Context context) {
        this.context = context;
    }

    private RaterDialog buildDialog() {
        return new RaterDialog(this);
    }

    public RaterDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * A resource id of 0 or below leaves the current negative text unchanged instead of calling
     * getString.
     */
    public RaterDialogBuilder setNegativeText(int resourceId) {
        if (resourceId <= 0) {
            return this;
        }
        return setNegativeText(this.context.getString(resourceId));
    }

    public RaterDialogBuilder setNegativeText(CharSequence text) {
        this.negativeText = text;
        return this;
    }

    public RaterDialogBuilder setNegativeListener(RaterDialog.RaterDialogNegativeListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public RaterDialogBuilder setPositiveListener(RaterDialog.RaterDialogPositiveListener listener) {
        this.positiveListener = listener;
        return this;
    }

    /**
     * Unlike the negative variant, any id goes to getString. The result is resolved now and stored
     * as text, so the stored text does not follow later resource changes.
     */
    public RaterDialogBuilder setPositiveText(int resourceId) {
        setPositiveText(this.context.getString(resourceId));
        return this;
    }

    public RaterDialogBuilder setPositiveText(CharSequence text) {
        this.positiveText = text;
        return this;
    }

    public RaterDialogBuilder setTitle(int resourceId) {
        setTitle(this.context.getString(resourceId));
        return this;
    }

    public RaterDialogBuilder setTitle(CharSequence text) {
        this.title = text;
        return this;
    }

    public RaterDialog show() {
        try {
            RaterDialog dialog = buildDialog();
            Context context = this.context;
            // The check runs after building, so exceptions from the dialog constructor are also
            // caught and recorded below.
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
