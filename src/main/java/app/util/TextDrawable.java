package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {

    /**
     * Used to look up the theme's textAppearance style id.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[] {
            android.R.attr.textAppearance
    };
    /**
     * getIndex returns positions in this array, so the switch cases 0 to 3 depend on this order.
     */
    private static final int[] TEXT_ATTRS = new int[] {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };

    private Resources resources;
    private Rect bounds;
    private TextPaint paint;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;
    private ColorStateList textColors;
    private Path path;
    private CharSequence text = "";

    @SuppressWarnings("deprecation")
    public TextDrawable(Context context) {
        resources = context.getResources();
        bounds = new Rect();
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        TypedArray ta = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // -1 means the theme sets no text appearance, so the defaults below apply.
        int appearanceId = ta.getResourceId(0, -1);
        ta.recycle();
        TypedArray ap = appearanceId != -1
                ? context.obtainStyledAttributes(appearanceId, TEXT_ATTRS) : null;

        // Raw pixels, since setTextSizeInternal takes pixels unscaled.
        int textSize = 15;
        int typefaceIndex = -1;
        int styleIndex = -1;
        ColorStateList textColor = null;

        if (ap != null) {
            for (int i = 0; i < ap.getIndexCount(); i++) {
                int attr = ap.getIndex(i);
                switch (attr) {
                    case 0:
                        textSize = ap.getDimensionPixelSize(attr, textSize);
                        break;
                    case 1:
                        typefaceIndex = ap.getInt(attr, typefaceIndex);
                        break;
                    case 2:
                        styleIndex = ap.getInt(attr, styleIndex);
                        break;
                    case 3:
                        textColor = ap.getColorStateList(attr);
                }

            }
            ap.recycle();
        }

        // Defaults to opaque black when the appearance gives no color. This also makes textColors
        // non-null, which isStateful and updateColorForState rely on.
        setTextColorList(textColor != null ? textColor : ColorStateList.valueOf(0xFF000000));
        setTextSizeInternal(textSize);

        Typeface tf = null;
        // Any index other than 1 to 3 leaves tf null, which keeps the paint's default typeface.
        switch (typefaceIndex) {
            case 1:
                tf = Typeface.SANS_SERIF;
                break;
            case 2:
                tf = Typeface.SERIF;
                break;
            case 3:
                tf = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(tf, styleIndex);
    }

    /**
     * A non-null path disables the layout and empties the bounds, so the intrinsic size becomes
     * -1.
     */
    private void updateLayout() {
        if (path != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            // Width is rounded up to the desired width so a line without breaks is not wrapped,
            // e.g. 42.3 becomes 43.
            double w = Math.ceil(Layout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, ((int) w),
                    alignment, 1.0F, 0.0F, false);
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    private void setTextSizeInternal(float size) {
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
            updateLayout();
        }
    }

    private boolean updateColorForState(int[] stateSet) {
        // States with no matching color get opaque white. Returns true only on a change, so
        // onStateChange requests a redraw only then.
        int color = textColors.getColorForState(stateSet, Color.WHITE);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        }
        return false;
    }

    /**
     * Sets the text to be drawn.
     *
     * @param text character sequence to draw
     */
    public void setText(CharSequence text) {
        // Null becomes "" so the layout always has text.
        this.text = text != null ? text : "";
        updateLayout();
    }

    /**
     * Sets text alignment
     *
     * Default is {@link android.text.Layout.Alignment#ALIGN_NORMAL}
     *
     * @param alignment The current alignment.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            updateLayout();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final int count = canvas.save();

        // The layout draws at its own origin, so the canvas is moved to the bounds' corner and
        // restored afterwards.
        canvas.translate(bounds.left, bounds.top);
        if (path == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), path, 0.0f, 0.0f, paint);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Sets a single text color for all states.
     *
     * @param color text color
     */
    public void setTextColor(int color) {
        setTextColorList(ColorStateList.valueOf(color));
    }

    /**
     * Sets the text color state list.
     *
     * @param colors text colors
     */
    public void setTextColorList(ColorStateList colors) {
        textColors = colors;
        updateColorForState(getState());
    }

    /**
     * Sets text size in SP.
     *
     * @param size text size
     */
    public void setTextSizeSp(float size) {
        // For example, 14 at a scaled density of 2.0 gives 28 px.
        setTextSizeUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicHeight() {
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Sets text size.
     *
     * TypedValue.COMPLEX_UNIT_SP   Value is Font Scale independent Pixels
     * TypedValue.COMPLEX_UNIT_MM   Value is in Millimeters
     * TypedValue.COMPLEX_UNIT_PT   Value is in Points
     * TypedValue.COMPLEX_UNIT_DIP  Value is Device Independent  Pixels
     * TypedValue.COMPLEX_UNIT_IN   Value is Inches
     * TypedValue.COMPLEX_UNIT_PX   Value is in Pixels
     *
     * @param unit TypedValue
     * @param size text size
     */
    public void setTextSizeUnit(int unit, float size) {
        setTextSizeInternal(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
    }

    /**
     * Sets the text typeface.
     *
     * @param tf text typeface
     */
    public void setTypeface(Typeface tf) {
        if (paint.getTypeface() != tf) {
            paint.setTypeface(tf);
            updateLayout();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    /**
     * Sets the typeface style (normal, bold, italic)
     *
     * <pre>
     * Typeface.NORMAL          0
     * Typeface.BOLD            1
     * Typeface.ITALIC          2
     * Typeface.BOLD_ITALIC     3
     * </pre>
     *
     * @param tf    The typeface object
     * @param style The type style
     */
    public void setTypefaceStyle(Typeface tf, int style) {
        // Style bits: BOLD is 1 and ITALIC is 2. Values of 0 or below, including the constructor's
        // -1, take the else branch.
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setTypeface(tf);
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Bits that were asked for but that the typeface lacks are faked. For example, style 3
            // on a bold-only typeface gives need 2, so only the skew is applied.
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0.0f);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0.0f);
            setTypeface(tf);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        // Overwrites the size taken from the layout, so intrinsic width and height follow the
        // bounds until the next layout update.
        this.bounds.set(bounds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onStateChange(int[] state) {
        return updateColorForState(state);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }

}
