/*
 * Holds the activity, image URI and result callback for one upload and starts an ImageUploadTask
 * that reads and encodes the image. encodeBitmap turns a Bitmap into JPEG bytes at quality 100 and
 * then into Base64 text, and the task delivers that string or a cancel through the callback.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;

import callbacks.ResultCallback;

public class ImageUploader {

    Activity activity;
    Uri imageUri;
    ResultCallback callback;

    public ImageUploader(Activity activity, Uri imageUri, ResultCallback callback) {
        this.activity = activity;
        this.imageUri = imageUri;
        this.callback = callback;
    }

    /**
     * Returns null instead of throwing on any failure, including a null bitmap; Base64.DEFAULT
     * inserts line breaks into long output.
     */
    final String encodeBitmap(Bitmap bitmap) {
        String encodedImage = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return encodedImage;
    }

    /**
     * Encoding runs off the calling thread. onCancel is called here only if execute itself
     * throws.
     */
    public void start() {
        try {
            new ImageUploadTask(this, activity).execute(new Activity[0]);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            this.callback.onCancel();
        }
    }
}
