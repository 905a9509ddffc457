/*
 * A LinearLayout that replaces its own background with a rounded, shadowed card as soon as either
 * constructor runs. The static createRoundedBackground reads radius, colour and inset resources
 * from the target view's context. It builds a filled ShapeDrawable with equal rounded corners and
 * a shadow layer, then wraps it in a LayerDrawable inset on every side. As a side effect it also
 * switches the target view to software rendering.
 */
package com.rennetra.customview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.recode.woodruff.R;

import androidx.core.content.ContextCompat;

public class RoundLinerLayoutNormal extends LinearLayout {

    public RoundLinerLayoutNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRoundedBackground();
    }

    public RoundLinerLayoutNormal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRoundedBackground();
    }

    /**
     * Resource ids resolve through targetView's context, so any view can reuse this, not just this
     * layout.
     */
    public static Drawable createRoundedBackground(View targetView, int bgColorResId, int cornerRadiusResId, int shadowColorResId, int elevationResId, int shadowAlpha) {
        float cornerRadius = targetView.getContext().getResources().getDimension(cornerRadiusResId);
        float elevation = targetView.getContext().getResources().getDimension(elevationResId);

        int insetLeft = (int) targetView.getContext().getResources().getDimension(R.dimen.card_elevationLeft),
                insetRight = (int) targetView.getContext().getResources().getDimension(R.dimen.card_elevationRight),
                insetTop = (int) targetView.getContext().getResources().getDimension(R.dimen.card_elevationTop),
                insetBottom = (int) targetView.getContext().getResources().getDimension(R.dimen.card_elevationBottm);

        // The largest of the four insets is applied to every side. For example, left 4, right 4,
        // top 2 and bottom 8 give an inset of 8 on all sides.
        int maxInset = Math.max(Math.max(Math.max(insetLeft, insetRight), insetTop), insetBottom);/*elevation largest*/

        Rect inset = new Rect();
        inset.left = insetLeft;
        inset.right = insetRight;
        inset.top = insetTop;
        inset.bottom = insetBottom;

        int shadowColor = ContextCompat.getColor(targetView.getContext(), shadowColorResId);
        int bgColor = ContextCompat.getColor(targetView.getContext(), bgColorResId);

        // Eight values are four x/y radius pairs, one pair per corner, so every corner is rounded
        // alike.
        float[] radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(bgColor);
        // Blur radius 20 with offset (-2, 4) casts the shadow slightly left and downward.
        drawable.getPaint().setShadowLayer(20, -2, 4, shadowColor);

        // Hardware acceleration on older API levels does not draw setShadowLayer for shapes, so
        // software rendering keeps the shadow visible.
        targetView.setLayerType(View.LAYER_TYPE_SOFTWARE, drawable.getPaint());

        drawable.setShape(shape);

        LayerDrawable ld = new LayerDrawable(new Drawable[]{drawable});
        // Shrinking the shape inside the view bounds leaves room for the shadow, which is drawn
        // outside the shape.
        ld.setLayerInset(0, maxInset, maxInset, maxInset, maxInset);

        return ld;
    }

    private void applyRoundedBackground() {
        // White fill with card_corner radius and a color_blue shadow.
        setBackground(createRoundedBackground(this, R.color.white, R.dimen.card_corner, R.color.color_blue, R.dimen.card_elevation, 80));
    }

}
