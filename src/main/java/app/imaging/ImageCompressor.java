/*
 * Compresses one photo per compress call, each on a new background thread named "ImageCompressor".
 * compressNow decodes with a sample size and rotates by the EXIF tag the caller passed in. It
 * writes the JPEG into the cache folder and posts onSuccess or onError to the activity's UI
 * thread.
 */
package app.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns a picked or cropped photo into the JPEG that is uploaded: decoded at 1/scale of its size,
 * turned upright by the EXIF orientation read before the photo was rewritten, and saved as
 * fileName in the app's cache folder. The work runs off the UI thread.
 */
public class ImageCompressor {

    /**
     * Reason codes passed to onError: the photo could not be decoded, or the output could not be
     * encoded or written.
     */
    public static final int ERROR_DECODE = 1;
    public static final int ERROR_WRITE = 2;
    private static final int JPEG_QUALITY = 90;

    private final Activity activity;
    private final ImageCompressCallback callback;
    private final String sourcePath;
    private final int scale;
    private final Context context;
    private final String fileName;
    /**
     * May be null, in which case the photo is written without rotation.
     */
    private final ExifInterface exif;

    public ImageCompressor(Activity activity, ImageCompressCallback callback, String sourcePath, int scale,
                           Context context, String fileName, ExifInterface exif) {
        this.activity = activity;
        this.callback = callback;
        this.sourcePath = sourcePath;
        this.scale = scale;
        this.context = context;
        this.fileName = fileName;
        this.exif = exif;
    }

    /**
     * Returns at once; the caller learns the result only through the callback, and each call
     * starts its own thread.
     */
    public void compress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compressNow();
            }
        }, "ImageCompressor").start();
    }

    private void compressNow() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Scale values below 1 become 1, which means full size. BitmapFactory rounds other values
        // down to a power of two, so scale 4 turns a 4000×3000 photo into 1000×750.
        options.inSampleSize = Math.max(1, scale);
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        // decodeFile returns null for a missing or unreadable file, which is reported as a decode
        // error with ioFailed 1.
        if (bitmap == null) {
            deliverError(ERROR_DECODE, 1, "Could not read the image " + sourcePath);
            return;
        }
        int degrees = rotationDegrees();
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotates into a new, filtered bitmap; at 90 and 270 degrees width and height swap, so
            // 1000×750 becomes 750×1000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // A repeated fileName overwrites the earlier output in the cache folder.
        File output = new File(context.getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(output)) {
            // compress returning false is an encoding failure with no I/O exception, so ioFailed
            // is 0.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                deliverError(ERROR_WRITE, 0, "Could not encode the image");
                return;
            }
        } catch (IOException e) {
            // Opening, writing or closing the stream failed; the exception's message, which may be
            // null, is passed on.
            deliverError(ERROR_WRITE, 1, e.getMessage());
            return;
        }
        final String path = output.getAbsolutePath();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The format goes out as the enum ordinal of JPEG, as the callback documents.
                callback.onSuccess(Bitmap.CompressFormat.JPEG.ordinal(), path);
            }
        });
    }

    private int rotationDegrees() {
        if (exif == null) {
            return 0;
        }
        // A missing tag reads as ORIENTATION_NORMAL; mirrored and transposed orientations also
        // fall to the default and give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Posts to the UI thread so callbacks can touch views; the parameters are final so the
     * anonymous Runnable can capture them.
     */
    private void deliverError(final int reason, final int ioFailed, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(reason, ioFailed, message);
            }
        });
    }
}
