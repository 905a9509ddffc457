/*
 * Draws one bitmap that the user can drag with a finger and that jumps back to its starting spot
 * on release. The Bitmap constructor picks that start position, centered horizontally and raised
 * from the bottom by a gap chosen from the screen height, and remembers it as the default.
 * onTouchEvent moves the drawing position with the finger and invalidates the view, so onDraw
 * repaints the bitmap there.
 */
package com.rennetra.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ObjectContainerView extends View {

    private Bitmap bitmap;
    private Paint paint;
    private float x = 100, y = 50;
    private float defaultX;
    private float defaultY;
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    /**
     * This constructor sets no bitmap or paint. onDraw reads both and onTouchEvent reads the
     * bitmap, so they are only set through the Bitmap constructor.
     */
    public ObjectContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);
    }

    public ObjectContainerView(Context context, Bitmap bitmap) {
        super(context);

        this.bitmap = bitmap;
        this.paint = new Paint();

        // The context must be an Activity, or the cast throws.
        Activity activity = (Activity)context;
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float heightOfScreen = display.getHeight();
        // bitmap.getWidth() / 2 is integer division; for example, a 1080 pixel wide screen and a
        // 201 pixel bitmap give x = 540 - 100 = 440.
        x = display.getWidth() / 2.0f - bitmap.getWidth() / 2 ;

       // Taller screens leave a larger gap under the bitmap; for example, height 1920 with a 200
       // pixel bitmap gives y = 1920 - 340 - 100 = 1480.
       if(heightOfScreen >= 1400) {
           y = heightOfScreen - 340 - bitmap.getHeight() / 2;
        } else
        if(heightOfScreen >= 800) {
            y = heightOfScreen - 230 - bitmap.getHeight() / 2;
        } else
        if(heightOfScreen >= 400) {
            y = heightOfScreen - 110 - bitmap.getHeight() / 2;
        } else {
            y = heightOfScreen - 85 - bitmap.getHeight() / 2;
        }

        defaultX = x;
        defaultY = y;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.drawColor(android.graphics.Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, x, y, paint);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Bounds are checked on the down event with exclusive edges. A touch that starts outside
        // the bitmap returns false and passes on; a move that slips off it keeps dragging.
        boolean areaTouched = event.getX() > x && event.getY() > y && event.getX() < x + bitmap.getWidth() &&
                event.getY() < y + bitmap.getHeight();
        if (!areaTouched && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                // snap back to the starting position on release
                y = defaultY;
                x = defaultX;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Centers the bitmap on the finger, then falls through into the empty default
                // case.
                x = event.getX() - (bitmap.getWidth() / 2);
                y = event.getY() - (bitmap.getHeight() / 2);
                invalidate();
            default:
                break;
        }
        return true;
    }
}
