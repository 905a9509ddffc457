/*
 * Runs one image encoding job for ImageUploader on a background AsyncTask thread. doInBackground
 * hands off to uploadImage, which opens the image URI through the stored activity's content
 * resolver and decodes it to a Bitmap. ImageUploader turns that into Base64 text, and the result
 * goes to the uploader's callback on that background thread. The string is also returned, and
 * onPostExecute passes it to deliverResult on the main thread.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;

class ImageUploadTask extends AsyncTask {

    private Activity activity;
    final ImageUploader request;

    public ImageUploadTask(ImageUploader request, Activity activity) {
        this.request = request;
        this.activity = activity;
    }

    /**
     * The activities argument is ignored; the stored activity opens the URI. A null result calls
     * onCancel, and so does any exception, including one thrown from inside onResult.
     */
    protected String uploadImage(Activity... activities) {
        String resultJson = null;
        try (InputStream inputStream = this.activity.getContentResolver().openInputStream(request.imageUri)) {
            // decodeStream returns null for data it cannot decode; encodeBitmap then fails and
            // returns null, which leads to onCancel below.
            Bitmap image = BitmapFactory.decodeStream(inputStream);
            resultJson = request.encodeBitmap(image);

            if (resultJson != null) {
                request.callback.onResult(resultJson);
            } else {
                request.callback.onCancel();
            }
        } catch (Exception e) {
            request.callback.onCancel();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return resultJson;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return uploadImage((Activity[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }
}
