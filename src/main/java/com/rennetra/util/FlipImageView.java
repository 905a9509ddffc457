/*
 * An ImageView with a front and a back image that flips between them, either at once or through a
 * 3D rotation animation, and that lets the shown image be dragged and pinch-zoomed. Touch gestures
 * build frontMatrix from a snapshot taken when the gesture starts and apply it as the image
 * matrix; on release the pan is clamped or the zoom is reset. flip resets any zoom, then either
 * swaps the drawable directly or hands the target drawable to FlipAnimation, which swaps it
 * halfway through the turn. The flipped flag tracks which side is current, while frontVisible and
 * the two added flags decide whether touches are handled.
 */
package com.rennetra.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.recode.woodruff.R;


public class FlipImageView extends ImageView implements View.OnClickListener, Animation.AnimationListener {

    /**
     * These are static but reloaded from resources by every constructor, so all instances share
     * the values read last.
     */
    private static int defaultDuration;
    private static int defaultRotations;
    private static boolean defaultAnimated;
    private static boolean defaultFlipped;
    private static boolean defaultRotationReversed;

    private static final Interpolator defaultInterpolator = new DecelerateInterpolator();
    
    private FlipAnimation flipAnimation;
    private Drawable frontDrawable;
    private Drawable flippedDrawable;
    private boolean flipped;
    private boolean animated;
    private OnFlipListener onFlipListener;
    /**
     * When false, the animation only pushes the image away from the camera and back, with no turn.
     */
    private boolean rotationYEnabled;
    private boolean rotationReversed;
    private boolean clickDisabled;
    /**
     * Width from the last measure pass. setDrawable and setFlippedDrawable scale their bitmaps to
     * it, and keep the originals while it is still 0.
     */
    private int viewWidth;

    /**
     * frontMatrix holds the current pan and zoom. savedMatrix is its snapshot at the start of a
     * drag or pinch, so each move is applied to that start state instead of adding up.
     */
    Matrix frontMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    // Remember some things for zooming
    PointF touchStart = new PointF();
    PointF pinchCenter = new PointF();
    /**
     * Holds the finger distance in pixels when the pinch began; each move divides the new distance
     * by it to get the scale.
     */
    float pinchScale = 1f;

    // We can be in one of these 3 states
    static final int TOUCH_NONE = 0;
    static final int TOUCH_DRAG = 1;
    static final int TOUCH_ZOOM = 2;
    int touchMode = TOUCH_NONE;
    /**
     * Intrinsic size of the shown drawable, captured on each finger-down and used to clamp panning
     * on release.
     */
    float drawableHeight = 0;
    float drawableWidth = 0;

    private boolean frontImageAdded, flippedImageAdded;
    /**
     * True while the front side should be showing; changed by flipTo and toggleFlip and read by
     * the touch listener.
     */
    private boolean frontVisible;
    
    
    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

   private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
       frontImageAdded = false;
       flippedImageAdded = false;
       frontVisible = true;

       defaultDuration = context.getResources().getInteger(R.integer.default_fiv_duration);
       defaultRotations = context.getResources().getInteger(R.integer.default_fiv_rotations);
       defaultAnimated = context.getResources().getBoolean(R.bool.default_fiv_isAnimated);
       defaultFlipped = context.getResources().getBoolean(R.bool.default_fiv_isFlipped);
       defaultRotationReversed = context.getResources().getBoolean(R.bool.default_fiv_isRotationReversed);

       TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlipImageView, defStyle, 0);
        animated = attributes.getBoolean(R.styleable.FlipImageView_isAnimated, defaultAnimated);
        flipped = attributes.getBoolean(R.styleable.FlipImageView_isFlipped, defaultFlipped);
        flippedDrawable = attributes.getDrawable(R.styleable.FlipImageView_flipDrawable);
        int duration = attributes.getInt(R.styleable.FlipImageView_flipDuration, defaultDuration);
        int interpolatorId = attributes.getResourceId(R.styleable.FlipImageView_flipInterpolator, 0);
        // A resource id of 0 means the attribute was not set, so the shared decelerate
        // interpolator is used.
        Interpolator interpolator = interpolatorId > 0 ? AnimationUtils.loadInterpolator(context, interpolatorId)
                : defaultInterpolator;
        int rotations = attributes.getInteger(R.styleable.FlipImageView_flipRotations, defaultRotations);
        // bit 2 of the rotations flags enables rotation around the Y axis
        rotationYEnabled = ((2 & rotations) != 0);
        // The layout's source drawable becomes the front image.
        frontDrawable = getDrawable();
        rotationReversed = attributes.getBoolean(R.styleable.FlipImageView_reverseRotation, defaultRotationReversed);

        flipAnimation = new FlipAnimation();
        flipAnimation.setAnimationListener(this);
        flipAnimation.setInterpolator(interpolator);
        flipAnimation.setDuration(duration);
        
        // Shows the back image from the start when the layout asks for the view to begin flipped.
        setImageDrawable(flipped ? flippedDrawable : frontDrawable);
        attributes.recycle();
       setOnTouchListener(new OnTouchListener() {

           @Override
           public boolean onTouch(View v, MotionEvent event) {

               // Touches are ignored, and passed on by returning false, until the visible side has
               // had an image added, and while no drawable is shown. "Visible" here follows
               // frontVisible.
               if((frontImageAdded == false && frontVisible == true) || (frontVisible == false && (flippedImageAdded == false) ) || ((ImageView) v).getDrawable() == null)
                   return false;

               // Recieves touch events.
               ImageView view = (ImageView) v;
               // Matrix values read before this event is applied; the release paths clamp and
               // reset these values, not the ones produced by the current move.
               float[] f = new float[9];
               Matrix m = view.getImageMatrix();
               m.getValues(f);

               switch (event.getAction() & MotionEvent.ACTION_MASK) {
                   case MotionEvent.ACTION_DOWN:

                       drawableWidth = ((ImageView) v).getDrawable().getIntrinsicWidth();
                       drawableHeight = ((ImageView) v).getDrawable().getIntrinsicHeight();

                       // Save touch-start
                       savedMatrix.set(frontMatrix);
                       touchStart.set(event.getX(), event.getY());

                       // Every new gesture starts as a drag; a second finger switches it to zoom.
                       touchMode = TOUCH_DRAG;
                       break;
                   case MotionEvent.ACTION_MOVE:
                       if (touchMode == TOUCH_DRAG) {
                           // The drag offset is the total movement since finger-down, added to the
                           // saved start matrix.
                           frontMatrix.set(savedMatrix);
                           float deltaX = event.getX() - touchStart.x;
                           float deltaY = event.getY() - touchStart.y;
                           frontMatrix.postTranslate(deltaX, deltaY);
                       } else if (touchMode == TOUCH_ZOOM) {
                           float newDist = spacing(event);
                           // Distances of 10 pixels or less are ignored, which keeps the scale
                           // away from near-zero values.
                           if (newDist > 10f) {
                               frontMatrix.set(savedMatrix);
                               // For example, fingers 200 pixels apart at the pinch start and 300
                               // now give a scale of 1.5 around the pinch midpoint.
                               float scale = (newDist / pinchScale);
                               frontMatrix.postScale(scale, scale,
                                       pinchCenter.x, pinchCenter.y);
                           }
                       }

                       break;
                   case MotionEvent.ACTION_UP:
                       // Panning is clamped first; applyMatrixValues then resets the image to
                       // identity unless it is zoomed in past scale 1.
                       clampValues(f);
                       // When released, apply the values
                       applyMatrixValues(f, false);
                       touchMode = TOUCH_NONE;
                       break;
                   case MotionEvent.ACTION_POINTER_DOWN:
                       pinchScale = spacing(event);
                       if (pinchScale > 10f) {
                           savedMatrix.set(frontMatrix);
                           setMidpoint(pinchCenter, event);
                           touchMode = TOUCH_ZOOM;
                       }
                       break;
                   case MotionEvent.ACTION_POINTER_UP:
                       // Lifting one of two fingers ends the gesture; the remaining finger does
                       // nothing until the next finger-down.
                       applyMatrixValues(f, false);
                       touchMode = TOUCH_NONE;
                       break;
               }

               // Apply the matrix changes
               view.setImageMatrix(frontMatrix);
               // Returning true consumes the event, so this view keeps receiving the rest of the
               // gesture.
               return true;
           }

           private void clampValues(float[] f) {
               // The horizontal offset is kept between (1 - scale) * width and 0. With scale 2 and
               // a 500 pixel drawable, the range is -500 to 0, so -700 becomes -500 and 30 becomes
               // 0.
               if (f[Matrix.MTRANS_X] > 0) {
                   f[Matrix.MTRANS_X] = 0;
               } else if (f[Matrix.MTRANS_X] < (1-f[Matrix.MSCALE_X]) * drawableWidth) {
                   f[Matrix.MTRANS_X] = (1 - f[Matrix.MSCALE_X]) * drawableWidth;
               }

               if (f[Matrix.MTRANS_Y] > 0) {
                   f[Matrix.MTRANS_Y] = 0;
               } else if (f[Matrix.MTRANS_Y] < (1-f[Matrix.MSCALE_Y]) * drawableHeight) {
                   f[Matrix.MTRANS_Y] = (1 - f[Matrix.MSCALE_Y]) * drawableHeight;
               }
               // Writes the clamped values straight into frontMatrix; applyMatrixValues may
               // overwrite them afterwards.
               frontMatrix.setValues(f);
           }

           @SuppressLint("FloatMath")
           private float spacing(MotionEvent event) {
               // Needs at least two pointers; it is only called on a further finger-down or while
               // zooming.
               float x = event.getX(0) - event.getX(1);
               float y = event.getY(0) - event.getY(1);
               return (float) Math.sqrt(x * x + y * y);
           }

           private void setMidpoint(PointF point, MotionEvent event) {
               // Midpoint of the first two pointers, used as the fixed point of the pinch scale.
               float x = event.getX(0) + event.getX(1);
               float y = event.getY(0) + event.getY(1);
               point.set(x / 2, y / 2);
           }
       });
    }

   private void applyMatrixValues(float[] f, boolean forceApply) {
       // Without forceApply, a zoom above 1 is kept. Forced calls from flip and the setters always
       // reset translation and scale to identity and leave the other matrix entries alone.
       if (f[Matrix.MSCALE_X] > 1 && !forceApply) {
           return;
       }
       // When released, apply the values
       f[Matrix.MTRANS_X] = 0;
       f[Matrix.MTRANS_Y] = 0;
       f[Matrix.MSCALE_X] = 1;
       f[Matrix.MSCALE_Y] = 1;
       frontMatrix.setValues(f);
   }

   public FlipAnimation getFlipAnimation() {
        return flipAnimation;
    }

    public void flipTo(boolean flipTo, boolean animated) {
        // Does nothing if the view already shows the requested side, so frontVisible stays in step
        // with flipped.
        if (flipTo != flipped) {
            frontVisible = !frontVisible;
            flip(animated);
        }
    }

    public void toggleFlip() {

        // This path and flipTo update frontVisible. flip alone changes the image without
        // touching it.
        frontVisible = !frontVisible;
        flip(animated);
    }

    /**
     * flipped changes as soon as this is called, even while the animation is still running, so it
     * names the side being turned to.
     */
    public void flip(boolean animated) {
        float[] f = new float[9];
        frontMatrix.getValues(f);
        // Pan and zoom are dropped first, so every flip starts from the unzoomed image.
        applyMatrixValues(f, true);
        setImageMatrix(frontMatrix);
        if (animated) {

            if(flipped == true)
            {
                // The animation swaps in the drawable of the side it turns to.
                flipAnimation.setFlipDrawable(frontDrawable);
            }
            else
            {
                flipAnimation.setFlipDrawable(flippedDrawable);
            }

            startAnimation(flipAnimation);
        } else {
            // Without animation, the other side's drawable is shown at once.
            setImageDrawable(flipped ? frontDrawable : flippedDrawable);
        }
        flipped = !flipped;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (onFlipListener != null) {
            onFlipListener.onFlipEnded(this);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (onFlipListener != null) {
            onFlipListener.onFlipStarted(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The flip happens first and the listener is told afterwards, so onFlipClicked sees the
        // new flipped state.
        if (!clickDisabled) {
            toggleFlip();
        }
        if (!clickDisabled && onFlipListener != null) {
            onFlipListener.onFlipClicked(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Stores the size from the width spec; bitmaps set later are scaled to this value.
        viewWidth = width;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setDrawable(Drawable drawable) {

        int w = viewWidth;
        // The target height is the width divided by 1.618; for example, a 1000 pixel wide view
        // gives 618.
        int h = (int)(w / 1.6180f);

        frontDrawable = drawable;
        // Only takes effect while the front side is current. While the view is flipped, the new
        // drawable is stored unscaled and not shown.
        if(flipped == false && drawable != null) {
            frontImageAdded = true;
            // The drawable must be a BitmapDrawable, or the cast throws.
            Bitmap srcBmp = ((BitmapDrawable) drawable).getBitmap();
            float[] f = new float[9];
            frontMatrix.getValues(f);
            applyMatrixValues(f, true);
            setImageMatrix(frontMatrix);

            // Before the first measure the width is 0, so frontDrawable keeps the original
            // drawable and nothing new is shown.
            if (h > 0 && w > 0) {
                frontDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(srcBmp, w, h, true));

                setImageDrawable(frontDrawable);
            }
        }
    }

    public void setDuration(int duration) {
        flipAnimation.setDuration(duration);
    }

    public void setFlipped(boolean flipped) {
        flipTo(flipped, animated);
    }

    public void setFlippedDrawable(Drawable drawable) {

        int w = viewWidth;
        int h = (int)(w / 1.6180f);

        if (drawable != null) {
            flippedDrawable = drawable;
            // Marks the back side as ready, which lets touch gestures work while it is showing.
            flippedImageAdded = true;
            Bitmap srcBmp = ((BitmapDrawable) drawable).getBitmap();
            float[] f = new float[9];
            frontMatrix.getValues(f);
            applyMatrixValues(f, true);
            setImageMatrix(frontMatrix);
            // With no measured size yet, the unscaled drawable is kept.
            // createScaledBitmap throws on a zero width or height.
            if (h > 0 && w > 0) {
                flippedDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(srcBmp, w, h, true));
            }
            // The new back image is shown at once only while the view is flipped.
            if (flipped) {
                setImageDrawable(flippedDrawable);
            }
        }
    }

    /**
     * Lets callers turn touch gestures on or off for each side without changing the images.
     */
    public void setFlippedImageAdded(boolean flag)
   {
       flippedImageAdded = flag;
   }

   public void setFrontImageAdded(boolean flag)
   {
       frontImageAdded = flag;
   }

    public void setInterpolator(Interpolator interpolator) {
        flipAnimation.setInterpolator(interpolator);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void setRotationReversed(boolean reversed) {
        rotationReversed = reversed;
    }

    public void setRotationYEnabled(boolean rotationYEnabled) {
        this.rotationYEnabled = rotationYEnabled;
    }

    public static interface OnFlipListener {
        void onFlipClicked(FlipImageView view);

        void onFlipEnded(FlipImageView view);

        void onFlipStarted(FlipImageView view);
    }

    /**
     * Rotation animation started by flip. setFlipDrawable has to be called before each start, so
     * that the halfway swap uses the right drawable and happens again.
     */
    public class FlipAnimation extends Animation {

        private Drawable flipDrawable;
        private boolean imageSwapped;
        private Camera camera;
        private float centerX;
        private float centerY;

        public FlipAnimation() {
            // Keeps the last transformation after the animation ends, instead of jumping back to
            // the starting state.
            setFillAfter(true);
        }

        public void setFlipDrawable(Drawable drawable) {
            this.flipDrawable = drawable;
            this.imageSwapped = false;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            double radians = interpolatedTime * Math.PI;
            // Converts progress into an angle from 0 to 180 degrees; radians is also reused for
            // the depth curve.
            float degrees = (float) (180.0 * radians / Math.PI);
            if (rotationReversed) {
                degrees = -degrees;
            }
            if (interpolatedTime >= 0.5f) {
                // After the halfway point the angle is shifted by 180, so the new image does not
                // appear mirrored. For example, at 0.75 the angle 135 becomes -45; when reversed,
                // -135 becomes 45.
                degrees -= rotationReversed ? -180.0f : 180.0f;
                // imageSwapped makes the drawable change happen only once per run.
                if (!imageSwapped) {
                    FlipImageView.this.setImageDrawable(flipDrawable);
                    imageSwapped = true;
                }
            }
            final Matrix matrix = transformation.getMatrix();
            camera.save();
            // Pushes the image away from the viewer by up to 430 units at the midpoint; the sine
            // makes the push start and end at 0.
            camera.translate(0, 0, (float) (430.0 * Math.sin(radians)));
            camera.rotateY(rotationYEnabled ? degrees : 0);
            camera.getMatrix(matrix);
            camera.restore();
            // Moving the origin to the view center, and back afterwards, makes the turn happen
            // around the center instead of the top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Called with the view's size before the first frame; integer division means an odd
            // width such as 101 gives a center of 50.
            camera = new Camera();
            this.centerX = width / 2;
            this.centerY = height / 2;
        }
    }
}
