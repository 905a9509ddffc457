package com.rennetra.util.bubbleshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * Fluent builder of one tour bubble. {@link #show()} adds the bubble over the activity at once.
 */
public class BubbleShowcaseBuilder {

    final Activity activity;
    String title;
    String description;
    Drawable image;
    Drawable skipLabel;
    ShowcaseAlignment arrowPosition = ShowcaseAlignment.TOP;
    int backgroundColor = Color.WHITE;
    int textColor = Color.BLACK;
    int titleTextSize = 16;
    int descriptionTextSize = 14;
    int textGravity = Gravity.START;
    Typeface typeface;
    boolean targetClickDisabled;
    boolean closeActionDisabled;
    boolean dismissOnBackgroundClick;
    TourActionListener listener;
    View targetView;

    public BubbleShowcaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowcaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowcaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public BubbleShowcaseBuilder image(Drawable image) {
        this.image = image;
        return this;
    }

    /** A drawable shown as the bubble's skip action, e.g. a "Skip" text; tapping it skips. */
    public BubbleShowcaseBuilder skipLabel(Drawable skipLabel) {
        this.skipLabel = skipLabel;
        return this;
    }

    public BubbleShowcaseBuilder arrowPosition(ShowcaseAlignment arrowPosition) {
        this.arrowPosition = arrowPosition;
        return this;
    }

    public BubbleShowcaseBuilder backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public BubbleShowcaseBuilder textColor(int color) {
        this.textColor = color;
        return this;
    }

    /** Size in sp. */
    public BubbleShowcaseBuilder titleTextSize(int size) {
        this.titleTextSize = size;
        return this;
    }

    /** Size in sp. */
    public BubbleShowcaseBuilder descriptionTextSize(int size) {
        this.descriptionTextSize = size;
        return this;
    }

    /** A {@link Gravity} value for the title and description. */
    public BubbleShowcaseBuilder textGravity(int gravity) {
        this.textGravity = gravity;
        return this;
    }

    public BubbleShowcaseBuilder typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public BubbleShowcaseBuilder disableTargetClick(boolean disabled) {
        this.targetClickDisabled = disabled;
        return this;
    }

    /** Hides the bubble's close ("×") action; a skip label still skips. */
    public BubbleShowcaseBuilder disableCloseAction(boolean disabled) {
        this.closeActionDisabled = disabled;
        return this;
    }

    public BubbleShowcaseBuilder dismissOnBackgroundClick(boolean dismiss) {
        this.dismissOnBackgroundClick = dismiss;
        return this;
    }

    public BubbleShowcaseBuilder listener(TourActionListener listener) {
        this.listener = listener;
        return this;
    }

    public BubbleShowcaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Builds the bubble and shows it over the activity. */
    public BubbleShowcase show() {
        BubbleShowcase showcase = new BubbleShowcase(this);
        showcase.show();
        return showcase;
    }
}
