/*
 * Shows one tour step over an activity: show finds the target's bounds relative to the window's
 * decor view, builds a dimmed full-screen overlay with a hole over the target, puts a clickable
 * view in that hole, builds and places the bubble and its arrow, then attaches the overlay and
 * calls onShown. Every tap that ends the step goes through dismiss, which acts only while the
 * overlay is attached, so onHidden fires at most once. The builder's fields are read when show
 * runs and again inside the click handlers.
 */
package com.rennetra.util.bubbleshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One app-tour bubble: the screen is dimmed except for the target view, and a bubble with the
 * image, title, description and the skip/close actions points at the target. Made by
 * {@link BubbleShowcaseBuilder#show()}.
 */
public class BubbleShowcase {

    /**
     * Black with alpha 0xB3 (179 of 255), so about 70% of the screen behind shows through.
     */
    private static final int DIM_COLOR = 0xB3000000;

    private final BubbleShowcaseBuilder builder;
    /**
     * Target bounds in the decor view's coordinates; DimOverlay keeps this same object as its
     * hole, so the rect must be set before the overlay draws.
     */
    private final Rect targetRect = new Rect();
    private ViewGroup root;
    /**
     * Stays null until show gets past its checks; isShowing relies on that.
     */
    private FrameLayout overlay;

    BubbleShowcase(BubbleShowcaseBuilder builder) {
        this.builder = builder;
    }

    void show() {
        Activity activity = builder.activity;
        // With no live activity or no target, nothing is added and no listener callback fires.
        if (activity == null || activity.isFinishing() || builder.targetView == null) {
            return;
        }
        root = (ViewGroup) activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Before the first layout the decor view reports a size of 0, so the display metrics are
        // used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : metrics.widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : metrics.heightPixels;
        int[] targetLocation = new int[2];
        int[] rootLocation = new int[2];
        builder.targetView.getLocationInWindow(targetLocation);
        root.getLocationInWindow(rootLocation);
        // Both locations are window coordinates, so subtracting the root's gives the offset inside
        // the root, e.g. target at (100, 324) and root at (0, 24) give left 100, top 300.
        int left = targetLocation[0] - rootLocation[0];
        int top = targetLocation[1] - rootLocation[1];
        targetRect.set(left, top, left + builder.targetView.getWidth(), top + builder.targetView.getHeight());

        // The overlay is clickable, so taps on the dimmed area never reach the app beneath, even
        // when they do not dismiss.
        overlay = new DimOverlay(activity, targetRect);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.dismissOnBackgroundClick) {
                    dismiss();
                }
            }
        });

        View targetArea = new View(activity);
        targetArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!builder.targetClickDisabled) {
                    // Dismissing first means the listener hears onHidden before onTargetClick.
                    dismiss();
                    if (builder.listener != null) {
                        builder.listener.onTargetClick(BubbleShowcase.this);
                    }
                }
            }
        });
        // Added before the bubble, so where the two overlap the bubble lies on top and gets the
        // touch.
        overlay.addView(targetArea, at(targetRect.left, targetRect.top, targetRect.width(), targetRect.height()));

        LinearLayout bubble = buildBubble(activity);
        // Runs before the overlay is attached, so placement uses the width and height worked out
        // above rather than the overlay's own size.
        placeBubble(activity, bubble, width, height);
        // Added as the decor view's last child, so the overlay covers the whole window above the
        // app's content.
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown(this);
        }
    }

    private boolean isShowing() {
        // A removed overlay has no parent, so a second dismiss is ignored.
        return overlay != null && overlay.getParent() != null;
    }

    /** Removes the bubble; the listener hears onHidden once. */
    private void dismiss() {
        if (!isShowing()) {
            return;
        }
        root.removeView(overlay);
        if (builder.listener != null) {
            builder.listener.onHidden(this);
        }
    }

    /**
     * Shared by the close and skip actions; the listener hears onHidden, then onSkip.
     */
    private final View.OnClickListener skipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (builder.listener != null) {
                builder.listener.onSkip(BubbleShowcase.this);
            }
        }
    };

    private LinearLayout buildBubble(Context context) {
        int padding = dp(context, 12);
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(padding, padding, padding, padding);
        // A clickable bubble consumes its own taps, so they do not fall through to the overlay and
        // dismiss it.
        bubble.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(dp(context, 8));
        bubble.setBackground(background);

        if (builder.image != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(builder.image);
            image.setAdjustViewBounds(true);
            // With adjusted bounds the image is capped at 48dp high and keeps its aspect ratio.
            image.setMaxHeight(dp(context, 48));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            bubble.addView(image, params);
        }

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = text(context, builder.title, builder.titleTextSize, Typeface.BOLD);
        // Zero width with weight 1 gives the title all of the row's spare width, pushing the close
        // action to the end.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (!builder.closeActionDisabled) {
            // The close sign is drawn as text 4sp larger than the title.
            TextView close = text(context, "\u00D7", builder.titleTextSize + 4, Typeface.NORMAL);
            close.setContentDescription("close");
            close.setPadding(padding, 0, 0, 0);
            close.setOnClickListener(skipClick);
            header.addView(close);
        }
        bubble.addView(header);
        bubble.addView(text(context, builder.description, builder.descriptionTextSize, Typeface.NORMAL));

        if (builder.skipLabel != null) {
            ImageView skip = new ImageView(context);
            skip.setImageDrawable(builder.skipLabel);
            skip.setContentDescription("skip");
            skip.setPadding(0, padding, 0, 0);
            skip.setOnClickListener(skipClick);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            bubble.addView(skip, params);
        }
        return bubble;
    }

    private TextView text(Context context, String value, int sizeSp, int style) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(builder.textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(builder.textGravity);
        // A null typeface makes TextView use the default family in the given style.
        view.setTypeface(builder.typeface, style);
        return view;
    }

    /** Puts the bubble on the side of the target that its arrow position names, inside the screen. */
    private void placeBubble(Context context, LinearLayout bubble, int width, int height) {
        int margin = dp(context, 8);
        int arrow = dp(context, 10);
        ShowcaseAlignment side = builder.arrowPosition;
        boolean horizontal = side == ShowcaseAlignment.LEFT || side == ShowcaseAlignment.RIGHT;
        // TOP and BOTTOM bubbles may span the screen less a margin on each side.
        int maxWidth = width - 2 * margin;
        if (side == ShowcaseAlignment.RIGHT) {
            // A bubble left of the target gets the room left of it minus arrow and margin, but
            // never less than half the screen, e.g. width 1080, target left 300, arrow 30, margin
            // 24 give max(246, 540) = 540.
            maxWidth = Math.max(targetRect.left - arrow - margin, width / 2);
        } else if (side == ShowcaseAlignment.LEFT) {
            maxWidth = Math.max(width - targetRect.right - arrow - margin, width / 2);
        }
        // AT_MOST lets the bubble wrap its content up to these limits, so the measured size is
        // final before positioning.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        int bubbleWidth = bubble.getMeasuredWidth();
        int bubbleHeight = bubble.getMeasuredHeight();
        int left;
        int top;
        int arrowLeft;
        int arrowTop;
        // TOP: the arrow starts at the target's bottom and the bubble sits below it, centred on
        // the target, e.g. centre 540 and bubble width 600 give left 240.
        if (side == ShowcaseAlignment.TOP) {
            arrowLeft = targetRect.centerX() - arrow;
            arrowTop = targetRect.bottom;
            left = targetRect.centerX() - bubbleWidth / 2;
            top = targetRect.bottom + arrow;
        } else if (side == ShowcaseAlignment.BOTTOM) {
            arrowLeft = targetRect.centerX() - arrow;
            arrowTop = targetRect.top - arrow;
            left = targetRect.centerX() - bubbleWidth / 2;
            // BOTTOM: the bubble ends one arrow-length above the target's top.
            top = targetRect.top - arrow - bubbleHeight;
        } else if (side == ShowcaseAlignment.RIGHT) {
            arrowLeft = targetRect.left - arrow;
            arrowTop = targetRect.centerY() - arrow;
            left = targetRect.left - arrow - bubbleWidth;
            top = targetRect.centerY() - bubbleHeight / 2;
        } else {
            arrowLeft = targetRect.right;
            arrowTop = targetRect.centerY() - arrow;
            left = targetRect.right + arrow;
            top = targetRect.centerY() - bubbleHeight / 2;
        }
        // Clamps the bubble into the screen less margins, e.g. left -60 becomes 24; if the bubble
        // is wider than the room, max wins and left is the margin. The arrow is not clamped, so it
        // keeps pointing at the target.
        left = Math.max(margin, Math.min(left, width - margin - bubbleWidth));
        top = Math.max(margin, Math.min(top, height - margin - bubbleHeight));
        overlay.addView(bubble, at(left, top, bubbleWidth, bubbleHeight));
        View arrowView = new ArrowView(context, side, builder.backgroundColor);
        // Sideways arrows are one arrow-length wide and two high, vertical ones the reverse; added
        // after the bubble so they lie over its edge.
        overlay.addView(arrowView, horizontal ? at(arrowLeft, arrowTop, arrow, 2 * arrow)
                : at(arrowLeft, arrowTop, 2 * arrow, arrow));
    }

    /**
     * FrameLayout places the child at its top-left, so the margins act as absolute coordinates.
     */
    private static FrameLayout.LayoutParams at(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    private static int dp(Context context, int value) {
        // Rounds to whole pixels, e.g. 12dp at density 2.75 gives 33 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Dims the whole screen except the target's bounds. */
    @SuppressLint("ViewConstructor")
    private static class DimOverlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final Rect hole;

        DimOverlay(Context context, Rect hole) {
            super(context);
            this.hole = hole;
            paint.setColor(DIM_COLOR);
            // With even-odd filling, the area inside both rects is covered twice and stays
            // unfilled, which leaves the target visible.
            path.setFillType(Path.FillType.EVEN_ODD);
            // FrameLayout skips onDraw by default; without this the dimming would never be drawn.
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Reset each pass so the rects do not pile up across redraws.
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }

    /** Triangle in the bubble's colour whose tip points at the target. */
    @SuppressLint("ViewConstructor")
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final ShowcaseAlignment side;

        ArrowView(Context context, ShowcaseAlignment side, int color) {
            super(context);
            this.side = side;
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            if (side == ShowcaseAlignment.TOP) {
                // TOP: the tip is at the top centre, pointing up at the target above the bubble;
                // the other cases point down, left or right the same way.
                path.moveTo(w / 2, 0); path.lineTo(w, h); path.lineTo(0, h);
            } else if (side == ShowcaseAlignment.BOTTOM) {
                path.moveTo(0, 0); path.lineTo(w, 0); path.lineTo(w / 2, h);
            } else if (side == ShowcaseAlignment.RIGHT) {
                path.moveTo(0, 0); path.lineTo(w, h / 2); path.lineTo(0, h);
            } else {
                path.moveTo(w, 0); path.lineTo(0, h / 2); path.lineTo(w, h);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
