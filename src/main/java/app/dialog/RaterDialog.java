/*
 * Builds an AlertDialog around an inflated rater layout, configured once in the constructor from a
 * RaterDialogBuilder: title text and alignment, the cancelable flag and two optional buttons. The
 * constructor registers this dialog as its own show listener, so onShow forwards to whatever
 * setOnShowListener stored. Tagged buttons route to onClick, which runs the builder's listener and
 * dismisses while the Activity is alive. Any exception there dismisses the dialog and is recorded
 * with Crashlytics.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.recode.woodruff.R;
import com.rennetra.customview.Alignment;

public class RaterDialog extends AlertDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Read again on every click, so listeners assigned to the builder after construction still
     * take effect.
     */
    private final RaterDialogBuilder builder;
    private final View contentView;
    /**
     * Set by setOnShowListener and forwarded from onShow. Until a listener is set it stays null
     * and onShow does nothing.
     */
    private DialogInterface.OnShowListener showListener;
    private TextView titleView;
    private View titleFrame;
    private View positiveButton;
    private View negativeButton;

    public interface RaterDialogPositiveListener {
        void onClick();
    }

    public interface RaterDialogNegativeListener {
        void onClick();
    }

    /**
     * Scales only the alpha channel and rounds. For example, alpha 200 with factor 0.25 gives 50,
     * and red, green and blue are kept.
     */
    private int applyAlpha(int color, float alpha) {
        int scaledAlpha = Math.round(((float) Color.alpha(color)) * alpha);
        return Color.argb(scaledAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A color of 0 is replaced by the theme's primary text color. The list then maps the
     * not-enabled state to the first entry and every other state to the base color.
     */
    private ColorStateList createButtonColors(int baseColor) {
        int defaultTextColor = resolveThemeColor(getContext(), android.R.attr.textColorPrimary);
        if (baseColor == 0) {
            baseColor = defaultTextColor;
        }
        int[][] states = {new int[]{-android.R.attr.state_enabled}, new int[0]};
        int[] colors = {applyAlpha(baseColor, 1.0f), baseColor};
        return new ColorStateList(states, colors);
    }

    private static int getGravity(Alignment alignment) {
        switch (alignment) {
            case START:
                return Gravity.START;
            case END:
                return Gravity.END;
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            default:
                return Gravity.START;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getTextAlignment(Alignment alignment) {
        switch (alignment) {
            case START:
                return View.TEXT_ALIGNMENT_VIEW_START;
            case END:
                return View.TEXT_ALIGNMENT_VIEW_END;
            case CENTER:
                return View.TEXT_ALIGNMENT_CENTER;
            default:
                return View.TEXT_ALIGNMENT_VIEW_START;
        }
    }

    private int resolveThemeColor(Context context, int attr) {
        return resolveThemeColorOrDefault(context, attr, 0);
    }

    private int resolveThemeColorOrDefault(Context context, int attr, int defaultColor) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return ta.getColor(0, defaultColor);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Any exception thrown here, including one from a listener, is caught below, where the
        // dialog is dismissed and the exception recorded with Crashlytics.
        try {
            if (tag == "positive") {
                if (this.builder.positiveListener != null) {
                    this.builder.positiveListener.onClick();
                }
                // Dismissal needs a non-finishing Activity context. Otherwise the listener runs
                // and the dialog stays open.
                Context context = this.builder.context;
                if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                    dismiss();
                }
            } else if (tag == "negative") {
                if (this.builder.negativeListener != null) {
                    this.builder.negativeListener.onClick();
                }
                Context context = this.builder.context;
                if ((context instanceof Activity) && !((Activity) context).isFinishing()) {
                    dismiss();
                }
            }
        } catch (Exception e) {
            // Dismisses unconditionally, even where the Activity check above would have skipped
            // it.
            dismiss();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        try {
            if (this.showListener != null) {
                this.showListener.onShow(dialogInterface);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only stores the listener. The constructor already registered this dialog with super, and
     * onShow forwards to the stored listener.
     */
    @Override
    public final void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public final void setTitle(CharSequence title) {
        // Changes only the text; a title frame hidden for a blank builder title stays hidden.
        this.titleView.setText(title);
    }

    /**
     * Package-private, so instances come from RaterDialogBuilder. The view is fully set up before
     * setView attaches it.
     */
    @SuppressLint({"NewApi"})
    RaterDialog(RaterDialogBuilder builder) {
        super(new ContextThemeWrapper(builder.context, R.style.zaarkdialogfragment));
        this.builder = builder;
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.app_rater_dialog, null);
        setCancelable(builder.cancelable);
        // Registers this dialog as the real show listener before any caller can set one, so onShow
        // is the single entry point for show events.
        super.setOnShowListener(this);
        this.titleView = this.contentView.findViewById(butterknife.R.id.title);
        this.titleFrame = this.contentView.findViewById(R.id.titleFrame);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.titleView.setTextAlignment(getTextAlignment(builder.alignment));
        } else {
            this.titleView.setGravity(getGravity(builder.alignment));
        }
        // A null or whitespace-only title, for example " ", hides the whole title frame instead of
        // showing an empty row.
        if (builder.title == null || builder.title.toString().trim().length() == 0) {
            this.titleFrame.setVisibility(View.GONE);
        } else {
            this.titleView.setText(builder.title);
        }
        // With no button texts the row is hidden, the button fields stay null and no click
        // listener is attached.
        if (builder.positiveText == null && builder.negativeText == null) {
            this.contentView.findViewById(R.id.buttonFrame).setVisibility(View.GONE);
        } else {
            this.contentView.findViewById(R.id.buttonFrame).setVisibility(View.VISIBLE);
            this.positiveButton = this.contentView.findViewById(R.id.buttonPositive);
            // The label is child 0 of the button FrameLayout, and these casts rely on that layout
            // shape.
            if (builder.positiveText != null) {
                ((TextView) ((FrameLayout) this.positiveButton).getChildAt(0)).setText(builder.positiveText);
                ((TextView) ((FrameLayout) this.positiveButton).getChildAt(0)).setTextColor(builder.context.getResources().getColor(R.color.grey_new));
                this.positiveButton.setTag("positive");
                this.positiveButton.setOnClickListener(this);
            } else {
                this.positiveButton.setVisibility(View.GONE);
            }
            this.negativeButton = this.contentView.findViewById(R.id.buttonNegative);
            if (builder.negativeText != null) {
                ((TextView) ((FrameLayout) this.negativeButton).getChildAt(0)).setText(builder.negativeText);
                ((TextView) ((FrameLayout) this.negativeButton).getChildAt(0)).setTextColor(builder.context.getResources().getColor(R.color.grey_new));
                this.negativeButton.setTag("negative");
                this.negativeButton.setVisibility(View.VISIBLE);
                this.negativeButton.setOnClickListener(this);
            } else {
                this.negativeButton.setVisibility(View.GONE);
            }
        }
        setView(this.contentView);
        // API 10 and lower only: sets the inverse background and a title color list built from the
        // button color.
        if (sdk <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            setInverseBackgroundForced(true);
            this.titleView.setTextColor(createButtonColors(builder.context.getResources().getColor(R.color.button_bg_color)));
        }
    }

}
