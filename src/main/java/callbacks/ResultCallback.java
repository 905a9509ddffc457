package callbacks;

/**
 * Result of app.util.ImageUploader: the picked image as Base64 JPEG text, or onCancel when it
 * could not be read or encoded.
 */
public interface ResultCallback {
    void onResult(String base64Image);

    void onCancel();
}
