package app.imaging;

/** Result of {@link ImageCompressor#compress()}, delivered on the activity's UI thread. */
public interface ImageCompressCallback {

    /**
     * The photo could not be compressed.
     *
     * @param reason {@link ImageCompressor#ERROR_DECODE} or {@link ImageCompressor#ERROR_WRITE}
     * @param ioFailed 1 when reading or writing a file failed, else 0
     */
    void onError(int reason, int ioFailed, String message);

    /**
     * @param format the ordinal of the Bitmap.CompressFormat written (JPEG)
     * @param absolutePath the compressed file
     */
    void onSuccess(int format, String absolutePath);
}
