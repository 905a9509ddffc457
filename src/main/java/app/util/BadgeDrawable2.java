/*
 * Draws the drawer toggle icon from DrawerArrowDrawable and overlays a red badge circle near its
 * top-right corner, optionally with a short white bold label centred on it. setBadgeVisible and
 * setText change that state and request a redraw, and draw reads it each frame.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawable2 extends DrawerArrowDrawable {

    private boolean visible = true;
    private String text;
    private Paint circlePaint = new Paint();
    private Paint textPaint;

    public BadgeDrawable2(Context context) {
        super(context);

        this.circlePaint.setColor(Color.RED);
        this.circlePaint.setAntiAlias(true);

        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 30% of the drawable's intrinsic height, fixed at construction.
        this.textPaint.setTextSize(getIntrinsicHeight() * 0.3f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        // Badge geometry scales with the bounds: for 48 by 48 bounds the centre is at (40.8, 7.2)
        // and the radius is 14.4, so the circle reaches past the top and right edges.
        float centerX = bounds.width() * 0.85f;
        float centerY = bounds.height() * 0.15f;
        float radius = bounds.width() * 0.3f;

        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        if (text == null || text.length() == 0) {
            return;
        }

        Rect textBounds = new Rect();
        this.textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Adding half the text height moves the baseline down so the glyphs sit roughly centred
        // vertically; the halving is integer division on the pixel height.
        canvas.drawText(text, centerX, centerY + textBounds.height() / 2, textPaint);
    }

    public void setBadgeVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            invalidateSelf();
        }
    }

    // Any non-empty text replaces the label; empty text is ignored.
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            invalidateSelf();
        }
    }
}
