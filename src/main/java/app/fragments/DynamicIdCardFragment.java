/*
 * Lets the user create or edit an ID card with a name, a required front image and an optional back
 * image, and sends the card to the server as JSON. A picked image passes from the camera or
 * gallery through UCrop, an FFmpeg rescale, ImageCompressor and ImageUploader. The encoded
 * payloads that saveIdCard sends sit in static, package-visible fields that this file only reads
 * or clears. Static flags and pendingImageSide (1 front, 2 back) carry per-side state from the
 * click through onActivityResult and the crop handler, so initViews resets them for every new
 * view. Saving runs onSaveClicked, then saveIdCard, then sendIdCard with request code 42, answered
 * by onSuccess or onFailure.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ImagePreviewActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.IDCardSendAPI;
import com.tarento.android.bean.ConnectionResponse;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.IdCardAdapter2;
import androidx.core.content.ContextCompat;
import app.imaging.ImageCompressCallback;
import app.imaging.ImageCompressor;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.util.AlertDialogs;
import app.util.AnalyticsEvents;
import app.util.AppUtils2;
import app.util.ImageUploader;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

/**
 * Implements the card adapter's listener, where only onCardSelected does work, and
 * View.OnClickListener. The API results arrive in the onSuccess and onFailure overrides, because
 * sendIdCard passes this fragment as the request listener.
 */
public class DynamicIdCardFragment extends AppRaterFragment implements IdCardAdapter2.IdCardActionListener, View.OnClickListener{
    /**
     * Encoded image payloads for each side. They are static and package-visible, so every instance
     * shares them, they outlive this fragment and other code in the package can write them. This
     * file only reads them or sets them to null (initViews, the delete dialog, onDestroyView). A
     * non-empty value is what makes saveIdCard send a data entry for that side.
     */
    static String frontImageBase64 = null;
    static String backImageBase64 =null;


    private ImageView backImageView;
    private ImageView frontImageView;
    private TextView saveButton;
    private TextView cancelButton;
    /**
     * Per-side state shared by all instances. hasFrontImage and hasBackImage mean the side was
     * touched: a pick result, a confirmed delete or the isFrontCardModified argument sets them,
     * and a pick cancel or a successful send clears them. frontDeleted and backDeleted mark a
     * confirmed delete and go back to false in initViews. frontCleared records which side the
     * latest delete hit: true for front, false for back.
     */
    private static boolean frontCleared=false;
    private static boolean hasFrontImage=false;
    private static boolean frontDeleted=false;
    private static boolean hasBackImage=false;
    private static boolean backDeleted=false;

    private ImageView editFrontImage;
    private ImageView editBackImage;
    private ImageView deleteFrontImage;
    private ImageView deleteBackImage;
    /**
     * EXIF data of the image being rescaled. It is static so the FFmpeg callback in
     * compressImageWithFfmpeg can pass it on to processAndSaveImage, and each new compression
     * overwrites it.
     */
    private static ExifInterface exifInterface=null;
    /**
     * Local Uri of the latest crop for each side. The image-view click handlers prefer it over
     * frontUri or backUri and over the remote URL when they open the preview.
     */
    private Uri frontPreviewUri;
    private Uri backPreviewUri;
    /**
     * originalName is the card name from the arguments, empty for a new card, and is compared with
     * the edited name to detect a rename. idCardId is likewise empty for a new card and is sent as
     * the id of each entry.
     */
    private String originalName = "";
    private String idCardId = "";

    /**
     * Crop and size settings whose defaults onCreate replaces with intent extras when they are
     * present. compressionQuality is passed to UCrop in startCropImage.
     */
    private int aspectRatioX = 16;
    private int aspectRatioY = 9;
    private int maxWidth = 1000;
    private int maxHeight = 1000;
    private int compressionQuality = 80;
    /**
     * Times in epoch milliseconds when the name-error and front-empty toasts were last shown. A
     * value of 0 means never, and the show methods compare against these times to allow one toast
     * per 3000 ms.
     */
    private long lastNameErrorTime=0;
    private long lastFrontEmptyTime=0;
    /**
     * Name of the file the camera app writes to, built in captureFromCamera as '<millis>.jpg'. It
     * is static, so onActivityResult can rebuild the same Uri through createCameraUri on whichever
     * instance receives the result.
     */
    private static String cameraFileName;
    /**
     * Side the current pick is for: 1 front, 2 back, -1 none. Click handlers set it before
     * askPermissionsAndShowSource. onActivityResult, handleCropResult and onPickCanceled read it
     * to choose which side's flags and views to change, and a successful send resets it to -1.
     */
    private static int pendingImageSide = -1;
    /**
     * True when the current image came from the camera. onActivityResult sets it, and
     * handleCropResult and compressImageWithFfmpeg read it to choose their file paths.
     */
    boolean fromCamera = false;


    /**
     * Remote URL of the saved front image, taken from the arguments. A delete sets it to null, and
     * onSaveClicked sets it to an empty string once a new front payload exists, so the old image
     * no longer counts as the current front.
     */
    private String frontUrl;

    private String backUrl;

    private EditText nameEditText;

    /**
     * Trimmed card name as last read from the edit text, first seeded from the arguments in
     * onCreate. frontUri and backUri hold the cropped image Uri for each side, and a delete sets
     * them to null.
     */
    String name;
    Uri frontUri;
    Uri backUri;
    /**
     * Stops ImagePreviewActivity from starting twice on rapid taps. openImagePreview sets it, and
     * onResume clears it when the fragment comes back.
     */
    private boolean previewOpening = false;
    private boolean requestInProgress = false;
    /**
     * Temporary files that onDestroy deletes when they are set.
     */
    private File frontTempFile;
    private File backTempFile;

    /**
     * Required by IdCardAdapter2.IdCardActionListener; adding a card needs no action on this
     * screen.
     */
    @Override
    public void onAddCardRequested() {
    }

    /* ── onClick: required for View.OnClickListener ─────────────────── */
    @Override
    public void onClick(View v) {
        // Intentionally empty.  All buttons in this screen are bound
        // explicitly via setOnClickListener(...), so we leave this stub
        // to satisfy the interface only.
    }

    /* ── adjustLayoutHeight ─────────────────────────────────────────── */
    private void adjustLayoutHeight(View view) {
        // Sizes the root constraint layout to the screen height minus the action bar height and 30
        // more pixels. Any failure, such as a missing view or a different layout-params type, is
        // logged to Crashlytics and the layout keeps its inflated height.
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);

            int screenHeight = displayMetrics.heightPixels;

            ConstraintLayout layout =
                    view.findViewById(R.id.parent_contraint);

            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) layout.getLayoutParams();

            // For example, a 2000 px tall screen with a 168 px action bar gives 2000 - (168 + 30)
            // = 1802 px.
            params.height = screenHeight - (AppUtils2.getActionBarHeight(getActivity()) + 30);
            layout.setLayoutParams(params);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /* ── updateTitle ────────────────────────────────────────────────── */
    private void updateTitle() {
        // The title shows the name the card was opened with, not the name being typed. A new card,
        // whose originalName is empty, gets 'New ID Card'.
        String title = TextUtils.isEmpty(originalName) ? "New ID Card" : originalName;
        applyToolbarStyle(
                title,
                false,
                true,
                false,
                false,
                true,
                ContextCompat.getDrawable(getActivity(), com.recode.woodruff.R.color.lighter_grey));
    }

    /* ── setBackControlsVisible ─────────────────────────────────────── */
    final void setBackControlsVisible(Boolean backContainsData) {
        // Returns early when the fragment is detached or its activity is finishing. The change is
        // posted to the UI thread so background callbacks can call this method. INVISIBLE hides
        // the edit and delete icons but keeps their layout space.
        if (getActivity() == null || getActivity().isFinishing()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (editBackImage != null) {
                        if (backContainsData) {
                            editBackImage.setVisibility(View.VISIBLE);
                        } else {
                            editBackImage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (deleteBackImage != null) {
                        if (backContainsData) {
                            deleteBackImage.setVisibility(View.VISIBLE);
                        } else {
                            deleteBackImage.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        });

    }

    /* ── setFrontControlsVisible ────────────────────────────────────── */
    final void setFrontControlsVisible(boolean frontContainsData) {
        // Same rules as setBackControlsVisible, applied to the front edit and delete icons.
        if (getActivity() == null || getActivity().isFinishing()) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (editFrontImage != null) {
                        if (frontContainsData) {
                            editFrontImage.setVisibility(View.VISIBLE);
                        } else {
                            editFrontImage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (deleteFrontImage != null) {
                        if (frontContainsData) {
                            deleteFrontImage.setVisibility(View.VISIBLE);
                        } else {
                            deleteFrontImage.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        });
    }

    /* ── showCancelConfirmDialog ────────────────────────────────────── */
    private void showCancelConfirmDialog() {
        // Shown when Cancel is tapped with unsaved changes. Yes leaves the screen through the
        // activity's back handling, and No only closes the dialog. Both buttons check the activity
        // first because the dialog can outlive it.
        String title   = getString(R.string.app_name_in_dialog);
        String message = getString(R.string.cancel_confirm_text);

        AlertDialogs.showAlertDialog(
                requireActivity(),
                title,
                message,
                getString(R.string.yes),
                getString(R.string.no),
                false,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int witch) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            requireActivity().onBackPressed();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int witch) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /* ── showNameErrorToast ─────────────────────────────────────────── */
    private void showNameErrorToast(long currentEvenTime){
        // Shows the name error at most once per 3000 ms. The first call always shows it, and later
        // calls show it only when more than 3000 ms have passed since the last one shown. For
        // example, with a toast at t=10000, a tap at 12000 stays silent and a tap at 13500 shows
        // the toast and becomes the new reference. Save is re-enabled when the toast shows and
        // when an error occurs.
        try {
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (lastNameErrorTime == 0) {
                lastNameErrorTime = currentEvenTime;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.idcard_name_error),
                                Toast.LENGTH_LONG).show();
                        setSaveEnabled(true);
                    }
                });
            } else {
                if (currentEvenTime - lastNameErrorTime > 3000) {
                    lastNameErrorTime = currentEvenTime;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.idcard_name_error),
                                    Toast.LENGTH_LONG).show();
                            setSaveEnabled(true);
                        }
                    });
                }
            }
        } catch (Exception e) {
            setSaveEnabled(true);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /* ── showDeleteConfirmDialog ────────────────────────────────────── */
    private void showDeleteConfirmDialog(String cardId, boolean isFront) {
        // The message names the card when a name exists: a card named Work gives
        // delete_confirm_text_1 followed by 'Work?'.
        String message = getString(R.string.delete_confirm_text);
        if (!TextUtils.isEmpty(name)) {
            message = getString(R.string.delete_confirm_text_1) + name + "?";
        }
        String title = getString(R.string.app_name_in_dialog);

        AlertDialogs.showAlertDialog(
                requireActivity(),
                title,
                message,
                getString(R.string.yes),
                getString(R.string.no),
                false,
                new CardSaveHost() {
                    // On Yes the chosen side's URL, Uri and payload are cleared and its icons are
                    // hidden. The side's has-image flag is also set to true; for the back side,
                    // saveIdCard needs that flag to send the empty-data entry that records the
                    // removal.
                    @Override public void onClick(DialogInterface dialog, int witch) {
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        if (isFront) {
                            frontCleared = true;
                            hasFrontImage = true;
                            frontDeleted = true;
                            frontUrl = null;
                            frontUri = null;
                            frontImageBase64 = null;
                            setFrontControlsVisible(false);
                        } else {
                            frontCleared = false;
                            hasBackImage = true;
                            backDeleted = true;
                            backUrl = null;
                            backUri = null;
                            backImageBase64 = null;
                            setBackControlsVisible(false);
                        }

                        // frontCleared was just set from isFront, so it picks which view goes back
                        // to the placeholder. CardSaveToast and CardSavedToastRunnable receive
                        // this listener, and its fragment field gives them the fragment.
                        if (frontCleared) {
                            frontImageView.setImageDrawable(
                                    ContextCompat.getDrawable(getActivity(),
                                            R.drawable.ic_placeholder));
                            getActivity().runOnUiThread(new CardSaveToast(this));
                        } else {
                            backImageView.setImageDrawable(
                                    ContextCompat.getDrawable(getActivity(),
                                            R.drawable.ic_placeholder));
                            getActivity().runOnUiThread(new CardSavedToastRunnable(this));
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int witch) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /* ── showFrontEmptyToast ─────────────────────────────────────────── */
    private void showFrontEmptyToast(long currentEvenTime){
        // Uses the same 3000 ms throttle as showNameErrorToast but keeps its own timestamp, so the
        // two messages do not hold each other back. onSaveClicked uses it for every missing-image
        // case, including the back-side one.
        try {
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (lastFrontEmptyTime == 0) {
                lastFrontEmptyTime = currentEvenTime;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSaveEnabled(true);
                        Toast.makeText(getActivity(), getString(R.string.front_empty_text),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                if (currentEvenTime - lastFrontEmptyTime > 3000) {
                    lastFrontEmptyTime = currentEvenTime;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSaveEnabled(true);
                            Toast.makeText(getActivity(), getString(R.string.front_empty_text),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            setSaveEnabled(true);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /* ── showImageSourceDialog ──────────────────────────────────────── */


    private void showImageSourceDialog(final Context context) {
        // The option order must match onImageSourceChosen: index 0 opens the camera and index 1
        // opens the gallery.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, R.style.AlertDialogStyle);

        builder.setTitle("Your ID Card");

        final String[] sourceOptions = {
                "Take Image",
                "Choose from the Gallery"
        };

        builder.setItems(sourceOptions, (dialog, which) -> onImageSourceChosen(dialog, which));

        // Create + show
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /** The delete question's OK; the toasts it posts reach this fragment through it. */
    abstract class CardSaveHost implements DialogInterface.OnClickListener {
        /**
         * Same object as the implicit outer reference, kept as a named field so helper classes
         * that receive only this listener can reach the fragment.
         */
        final DynamicIdCardFragment fragment = DynamicIdCardFragment.this;
    }

    /** The photo compression callback; the upload callbacks reach this fragment through it. */
    abstract class SettingsFragmentHost implements ImageCompressCallback {
        final DynamicIdCardFragment fragment = DynamicIdCardFragment.this;
    }

    /** The upload result's runnable; its toasts reach this fragment and the request through it. */
    abstract class SendContext implements Runnable {
        final DynamicIdCardFragment fragment = DynamicIdCardFragment.this;
        /**
         * Request object from the success callback, kept so the helper runnables that receive this
         * instance can read it.
         */
        final APIBaseClass api;

        SendContext(APIBaseClass api) {
            this.api = api;
        }
    }

    /* ── sendIdCard ─────────────────────────────────────────────────── */
    private void sendIdCard(JSONObject jsonObject) {
        // Blocks a second send while one is pending. The flag is cleared only in onFailure and in
        // onSuccess for request code 42.
        if(requestInProgress) return;
        requestInProgress= true;
        // With an empty token no request object is built and nothing is sent.
        String token =  SecurePrefs.getInstance().getString("authToken", "");
        try {
           if(!TextUtils.isEmpty(token)){
               IDCardSendAPI idCardSendApi = new IDCardSendAPI(getActivity(), token, jsonObject);
               // 42 is the request code onSuccess checks; the two must change together.
               idCardSendApi.sendIdCards(42, this);
           }
        }catch (JSONException e){
            // A JSONException from building the request is logged rather than passed to the
            // caller.
            AnalyticsEvents.logException(getActivity(),e);
        }
    }

    /* ── openImagePreview ───────────────────────────────────────────── */
    private void openImagePreview(Uri resolvedUri){
        // A null Uri, or a tap while a launch is already pending, is ignored.
        if (resolvedUri == null || previewOpening) return;
        previewOpening = true;

        AnalyticsEvents.logUserAction(getActivity(), "ImageClicked", "ImageClicked", "your_id_card");

        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        // The Uri travels as a string extra, so local file Uris, content Uris and remote URLs all
        // reach the preview the same way.
        intent.putExtra("id_card_preview_uri", resolvedUri.toString());
        startActivity(intent);
    }

    /* ── processAndSaveImage ─────────────────────────────────────────── */
    private void processAndSaveImage(
            String originalPath,
            int scaleFactor,
            Context context,
            String cacheFilePath,
            int side,
            ExifInterface intFace) {

        // System.gc() only asks for a collection before the compression allocates image memory;
        // the runtime may ignore the request.
        System.gc();

        // Callback for ImageCompressor. An error posts a ShowToastTask carrying the message to the
        // UI thread. On success the output file at absolutePath goes to ImageUploader, with
        // UriLoadCallback for side 1 and UriLoadFlagCallback for any other side. Those callbacks
        // receive this object, and its fragment field leads to the fragment.
        ImageCompressCallback whichImage = new SettingsFragmentHost() {

            @Override
            public void onError(int statusCode, int diskIO, String message) {
                getActivity().runOnUiThread(new ShowToastTask(this, message));
            }

            @Override
            public void onSuccess(final int updatedImageFormat, final String absolutePath) {
                if (side == 1) {
                    new ImageUploader(getActivity(), Uri.fromFile(new File(absolutePath)), new UriLoadCallback(
                            this,
                            absolutePath)).start();
                } else {
                    new ImageUploader(getActivity(), Uri.fromFile(new File(absolutePath)), new UriLoadFlagCallback(
                            this,
                            absolutePath)).start();
                }
            }
        };

        // The compressor receives the source path, scale factor 1, the bare cache file name and
        // the EXIF data read before the FFmpeg pass.
        ImageCompressor compressor = new ImageCompressor(
                requireActivity(),
                whichImage,
                originalPath,
                scaleFactor,
                context,
                cacheFilePath,
                intFace);
        compressor.compress();
    }

    /* ── compressImageWithFfmpeg ────────────────────────────────────── */
    private void compressImageWithFfmpeg(final String imagePath, final int side, final boolean fromCamera) {
        AnalyticsEvents.logNavigate(getActivity(), "CropImage", "dynamic_idcard", "Camera", getResumeElapsedMillis());
        // The name lives in a one-element array so the anonymous callback below can read a value
        // the try block may replace; a local variable reassigned there could not be captured. The
        // default is 'temp_<millis>.jpg'.
        final String[] imageName = {"temp_" + System.currentTimeMillis() + ".jpg"};
        try {
            // For camera shots the last path segment is kept when it contains '.jpg', so
            // '/.../cache/<millis>.jpg' gives '<millis>.jpg'. Gallery images, or a failed split,
            // keep a temp name.
            if (fromCamera && !TextUtils.isEmpty(imagePath)) {
                String[] pathArray = imagePath.split("/");
                if (pathArray != null && pathArray.length > 0 && pathArray[pathArray.length - 1] != null) {
                    String lastItemInPathArr = pathArray[pathArray.length - 1];
                    if (lastItemInPathArr.contains(".jpg")) {
                        imageName[0] = lastItemInPathArr;
                    }
                }
            }
        } catch (Exception e) {
            imageName[0] = "temp_" + System.currentTimeMillis() + ".jpg";
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // EXIF is read from the input before FFmpeg runs and is stored in the static field.
        // createExifInterface returns null on failure, and that null is passed on as it is.
        exifInterface = createExifInterface(imagePath);
        // FFmpeg fits the image inside a box whose width and height both equal the input width,
        // keeping the aspect ratio. Landscape and square images keep their size, and portrait
        // images shrink until the height equals the width: 1000x1500 becomes about 667x1000. The
        // -y flag allows overwriting. Camera images are written back to their own path, and
        // gallery images go to a file of that name in the camera cache folder.
        com.arthenica.mobileffmpeg.FFmpeg.executeAsync(new String[] {"-y", "-i", imagePath, "-vf", "scale=" +
                        "w=" + "iw" + ":h=" + "iw" + ":force_original_aspect_ratio=" + "decrease",
                        (fromCamera ? imagePath : createCameraFilePath(imageName[0]))},
                new com.arthenica.mobileffmpeg.ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int error_Code) {
                        // Return code 0 means FFmpeg succeeded. On any other code
                        // processAndSaveImage is not called and the side keeps its old payload.
                        if (error_Code == 0) {
                            try {
                                if (side == 1) {
                                    // The path is rebuilt the same way as the FFmpeg output
                                    // argument, so the compressor reads the rescaled file. The two
                                    // branches differ only in the side number they pass on.
                                    final String imagePathForAsset = (fromCamera ? imagePath : createCameraFilePath(imageName[0]));
                                    processAndSaveImage(
                                            imagePathForAsset,
                                            1, getActivity(),
                                            imageName[0], 1, exifInterface);
                                } else {
                                    final String imagePathForAsset = (fromCamera ? imagePath : createCameraFilePath(imageName[0]));
                                    processAndSaveImage(imagePathForAsset,
                                            1,
                                            getActivity(), imageName[0], 2, exifInterface);
                                }

                            } catch (Exception e) {
                                AnalyticsEvents.logException(getActivity(), (e));
                            }
                        }
                    }
                });
    }

    /* ── createExifInterface ────────────────────────────────────────── */
    private ExifInterface createExifInterface(String imagePath){
        // Returns null after logging to Crashlytics when the file cannot be read as EXIF.
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(imagePath);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return exifInterface;
    }

    /* ── getFrontImageBase64 ────────────────────────────────────────── */
    static String getFrontImageBase64() {
        // Package-visible accessor for the static front payload. The front image click handler
        // uses it to choose between picking and previewing.
        return frontImageBase64;
    }

    /* ── startCropImage ─────────────────────────────────────────────── */
    private void startCropImage(Uri imageUri) {
        AnalyticsEvents.logNavigate(getActivity(), "CropImage", "dynamic_idcard", "Camera", getResumeElapsedMillis());
        // The crop output takes the source's display name from the content resolver, cut down by
        // File.getName() to its last segment. An empty, '.' or '..' name falls back to
        // 'temp_<millis>.jpg'. The file goes directly into the app cache directory, and
        // handleCropResult relies on that location for camera shots.
        String fileName = new File(
                getDisplayName(getActivity().getContentResolver(), imageUri)).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "temp_" + System.currentTimeMillis() + ".jpg";
        }
        File     destinationFile =
                new File(getActivity().getCacheDir(), fileName);

        // Quality comes from compressionQuality, which is 80 or the intent extra, and both bars
        // use the app toolbar colour.
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(compressionQuality);
        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.app_toolbar_background));
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.app_toolbar_background));

        // UCrop returns to this fragment's onActivityResult with UCrop.REQUEST_CROP as the request
        // code.
        UCrop.of(imageUri, Uri.fromFile(destinationFile))
                .withOptions(options)
                .start(getActivity(), this, UCrop.REQUEST_CROP);
    }

    /* ── setSaveEnabled ─────────────────────────────────────────────── */
    private void setSaveEnabled(boolean isEnabled){
        // Clickable and enabled change together so a disabled Save ignores taps. onSaveClicked
        // disables it at the start, and its exit paths and the API callbacks turn it back on.
        if(isEnabled){
            saveButton.setClickable(true);
            saveButton.setEnabled(true);

        }else{
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
        }
    }

    /* ── saveIdCard ─────────────────────────────────────────────────── */
    private void saveIdCard() {
        // Builds the request root from 'Bearer ' plus the stored token and the server time, then
        // adds one entry per changed side. A front-only replacement looks like {auth_token,
        // time_stamp, idCards:[{id, name, data:'data:image/png;base64, <payload>', isFront:true,
        // planType:''}]}. An empty token still yields 'Bearer '.
        String       token = SecurePrefs.getInstance().getString("authToken", "");
        JSONObject   jsonObject;
        JSONArray    jsonArray;

        try {
            jsonArray  = new JSONArray();
            jsonObject = new JSONObject();

            // ── authorization + timestamp ──
            jsonObject.put("auth_token",
                    "Bearer " + token);
            jsonObject.put("time_stamp",
                    "" + AppUtils2.getServerTimeMillis());

            // ── name ──
            if (nameEditText != null && nameEditText.getText() != null) {
                // The trimmed name is written back so the field shows exactly what is sent.
                name = nameEditText.getText().toString().trim();
            }
            nameEditText.setText(name);
            // ── build card entries ──
            JSONObject cardObject = new JSONObject();
            // A new card sends an empty id.
            String     cardId   = TextUtils.isEmpty(idCardId)
                    ? ""
                    : idCardId;

            // front entry: new image, or cleared image
            if (!TextUtils.isEmpty(frontImageBase64) && hasFrontImage) {
                cardObject = new JSONObject();
                cardObject.put("id",   cardId);
                cardObject.put("name", name);
                cardObject.put("data",
                        "data:image/png;base64, " + frontImageBase64);
                cardObject.put("isFront", true);
                cardObject.put("planType", "");
                jsonArray.put(cardObject);
            } else if (TextUtils.isEmpty(frontImageBase64) && frontDeleted && TextUtils.isEmpty(frontUrl)) {
                cardObject = new JSONObject();
                cardObject.put("id",   cardId);
                cardObject.put("name", name);
                cardObject.put("data", "");
                cardObject.put("isFront", true);
                cardObject.put("planType", "");
                jsonArray.put(cardObject);
            }

            // back entry: new image, or cleared image
            if (!TextUtils.isEmpty(backImageBase64) && hasBackImage) {
                cardObject = new JSONObject();
                cardObject.put("id",   cardId);
                cardObject.put("name", name);
                cardObject.put("data",
                        "data:image/png;base64, " + backImageBase64);
                cardObject.put("isFront", false);
                cardObject.put("planType", "");
                jsonArray.put(cardObject);
            } else if (TextUtils.isEmpty(backImageBase64) && hasBackImage && TextUtils.isEmpty(backUrl)) {
                cardObject = new JSONObject();
                cardObject.put("id",   cardId);
                cardObject.put("name", name);
                cardObject.put("data",
                        "");
                cardObject.put("isFront", false);
                cardObject.put("planType", "");
                jsonArray.put(cardObject);
            }

            // ── attach array to root request ──
            jsonObject.put("idCards", jsonArray);

            // ── no image changes: send only a renamed card ──
            if (jsonArray.length() <= 0 && TextUtils.isEmpty(frontImageBase64) && TextUtils.isEmpty(backImageBase64)) {
                if (jsonArray.length() == 0 && !backDeleted && !frontDeleted && !hasBackImage && !hasFrontImage &&
                        !TextUtils.isEmpty(idCardId) && !TextUtils.isEmpty(name) && !originalName.equalsIgnoreCase(name)) {
                    LoadingDialog.show(getActivity());
                    cardObject = new JSONObject();
                    cardObject.put("id",   cardId);
                    cardObject.put("name", name);
                    jsonArray.put(cardObject);
                    jsonObject.put("idCards", jsonArray);
                    sendIdCard(jsonObject);
                } else {
                    setSaveEnabled(true);
                }
            } else {
                // With entries to send, the cursor moves to the end of the name, the loading
                // dialog shows and sendIdCard posts the request; onSuccess or onFailure later
                // dismiss the dialog.
                if (nameEditText != null && nameEditText.getText() != null) {
                    nameEditText.setSelection(nameEditText.getText().length());
                }
                LoadingDialog.show(getActivity());
                sendIdCard(jsonObject);
            }

        } catch (Exception e) {
            // Any failure while building the request, including a missing name field, re-enables
            // Save and is logged.
            setSaveEnabled(true);
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /* ── createCameraUri ────────────────────────────────────────────── */
    private Uri createCameraUri(String param_two) {
        // Uses the external cache 'camera' folder when external storage is mounted, else the
        // internal cache one, and creates the folder if needed. createCameraFilePath follows the
        // same rule, so both address the same file for a given name.
        System.gc();
        try {
            File directory;
            if (Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED)) {
                directory = new File(getActivity().getExternalCacheDir(),
                        "camera");
            } else {
                directory = new File(getActivity().getCacheDir(), "camera");
            }
            directory.mkdirs();

            try {
                // A null name falls back to the file name stored in SecurePrefs under
                // 'filename_camera_image'.
                String name = param_two == null
                        ? SecurePrefs.getInstance().getString("filename_camera_image","")
                        : param_two;
                File fileName = new File(directory, name);
                Uri  fileNameUri =
                        FileProvider.getUriForFile(getActivity(), "com.recode.woodruff", fileName);

                if (fileNameUri == null) {
                    return Uri.parse(fileName.getPath());
                }
                return fileNameUri;

            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
                return null;
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            return null;
        }
    }

    /* ── createCameraFilePath ───────────────────────────────────────── */
    private String createCameraFilePath(String param_two) {
        // Same folder and name rules as createCameraUri, but it returns the file system path, or
        // an empty string on failure. compressImageWithFfmpeg uses it as the FFmpeg output for
        // gallery images and again as the compressor input.
        System.gc();
        try {
            File directory;
            String path = "";
            if (Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED)) {
                directory = new File(getActivity().getExternalCacheDir(),
                        "camera");
            } else {
                directory = new File(getActivity().getCacheDir(), "camera");
            }
            directory.mkdirs();

            try {
                String name = param_two == null
                        ? SecurePrefs.getInstance().getString("filename_camera_image","")
                        : param_two;
                File   fileName     = new File(directory, name);
                path                = fileName.getPath();
                return path;

            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
                return "";
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            return "";
        }
    }

    /* ── handleCropResult ───────────────────────────────────────────── */
    private void handleCropResult(Intent result) {
        // A null result counts as a cancelled pick for the pending side.
        System.gc();
        if (result == null) {
            onPickCanceled();
            return;
        }
        if (nameEditText != null && nameEditText.getText() != null) {
            nameEditText.setSelection(nameEditText.getText().length());
        }
        try {
            // croppedImagePath starts as the Uri's path and is the file that gets compressed. The
            // views below load from the Uri's path itself.
            Uri    croppedImageUri   = UCrop.getOutput(result);
            String croppedImageName  = "";
            String croppedImagePath  =
                    croppedImageUri.getPath();

            // For camera shots the file name is taken after the last ':' and '/' and mapped into
            // the crop cache folder. For example, ".../cache/1712.jpg" becomes "<cache
            // dir>/1712.jpg". Gallery picks use the crop output path as is.
            if (fromCamera && croppedImageUri != null) {
                try {
                    final String   croppedImageNameArr[] =
                            croppedImageUri.getPath().split(":");

                    String imageNamePathInArray           =
                            croppedImageNameArr[croppedImageNameArr.length - 1];
                    String croppedImageNamePath[]        =
                            imageNamePathInArray.split("/");
                    croppedImageName = croppedImageNamePath[croppedImageNamePath.length - 1];
                    croppedImagePath = new File(getActivity().getCacheDir(), croppedImageName).getPath();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Glide skips its caches so a crop written under a reused file name is read fresh
            // rather than shown from cache. Then the side's Uris, change flag and icons are set
            // and the file goes to compressImageWithFfmpeg.
            if (pendingImageSide == 1) {
                Glide.with(
                        getActivity()).load(new File(croppedImageUri.getPath())).diskCacheStrategy(
                        DiskCacheStrategy.NONE).skipMemoryCache(
                        true).placeholder(R.drawable.ic_placeholder).into(frontImageView);
                hasFrontImage = true;
                frontUri      = croppedImageUri;
                frontPreviewUri = croppedImageUri;
                setFrontControlsVisible(true);

                compressImageWithFfmpeg(croppedImagePath, 1, fromCamera);

            } else if (pendingImageSide == 2) {
                Glide.with(
                        getActivity()).load(new File(croppedImageUri.getPath())).diskCacheStrategy(
                        DiskCacheStrategy.NONE).skipMemoryCache(
                        true).placeholder(R.drawable.ic_placeholder).into(backImageView);
                hasBackImage = true;
                backUri      = croppedImageUri;
                backPreviewUri = croppedImageUri;
                setBackControlsVisible(true);

                compressImageWithFfmpeg(croppedImagePath, 2, fromCamera);
            }

        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
    }

    /* ── initViews ──────────────────────────────────────────────────── */
    private void initViews(View rootView) {
        // The statics outlive any one fragment, so each new view starts from a clean state. The
        // URL and name fields that onCreate sets are left as they are.
        frontImageBase64     = null;
        backImageBase64      = null;
        frontPreviewUri =null;
        backPreviewUri = null;
        frontCleared         = false;
        hasFrontImage        = false;
        frontDeleted         = false;
        hasBackImage         = false;
        backDeleted          = false;
        frontImageView       = rootView.findViewById(
                R.id.front_id_card_image);
        backImageView        = rootView.findViewById(
                R.id.back_id_card_image);
        saveButton           = rootView.findViewById(
                R.id.save_id_card);
        cancelButton         = rootView.findViewById(
                R.id.cancel_btn);
        editFrontImage       = rootView.findViewById(
                R.id.edit_front_image);
        editBackImage        = rootView.findViewById(
                R.id.edit_back_image);
        deleteFrontImage     = rootView.findViewById(
                R.id.delete_front_image);
        deleteBackImage      = rootView.findViewById(
                R.id.delete_back_image);
        nameEditText         = rootView.findViewById(
                R.id.id_card_name_value);

        // When the name field gains focus, the soft keyboard is shown unless isKeyboardVisible
        // reports it is already open; losing focus hides it. Failures are only logged.
        nameEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (nameEditText != null && nameEditText.hasFocus()) {
                            if (!isKeyboardVisible()) {
                                try {
                                    View focusedView = requireActivity().getCurrentFocus();
                                    if (focusedView != null) {
                                        InputMethodManager imm = (InputMethodManager)
                                                getActivity().getSystemService(
                                                        android.content.Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(focusedView, 0);
                                    }
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        } else {
                            hideKeyboard();
                        }
                    }
                });

        // Save starts enabled, and onSaveClicked disables it while a save runs.
        setSaveEnabled(true);

        // Edit icons record the side before asking for permissions, because the result handlers
        // read pendingImageSide long after this click.
        editFrontImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View viewedImage) {
                        AnalyticsEvents.logUserAction(
                                getActivity(), "ButtonClick", "EditButton", "dynamic_idcard");
                        pendingImageSide = 1;
                        askPermissionsAndShowSource();
                    }
                });

        editBackImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View viewedImage) {
                        AnalyticsEvents.logUserAction(
                                getActivity(), "ButtonClick", "EditButton", "dynamic_idcard");
                        pendingImageSide = 2;
                        askPermissionsAndShowSource();
                    }
                });

        // Delete icons only open the confirmation; state changes only once the user confirms.
        deleteFrontImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View viewedImage) {
                        AnalyticsEvents.logUserAction(
                                getActivity(), "ButtonClick", "DeleteButton", "dynamic_idcard");
                        showDeleteConfirmDialog(idCardId,true);
                    }
                });

        deleteBackImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View viewedImage) {
                        AnalyticsEvents.logUserAction(
                                getActivity(), "ButtonClick", "DeleteButton", "dynamic_idcard");
                        showDeleteConfirmDialog(idCardId,false);
                    }
                });

        // Leaves without asking when nothing changed: no side touched or deleted, and the name is
        // unchanged ignoring case or either name is empty. For example, a card opened as 'Work'
        // with 'work' typed leaves at once, while 'Home' asks first. A new card has an empty
        // originalName, so only image changes bring up the dialog there.
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View viewedImage) {
                        if (nameEditText != null && nameEditText.getText() != null) {
                            name = nameEditText.getText().toString().trim();
                        }
                        if (!hasFrontImage && !hasBackImage
                                && !frontDeleted && !backDeleted
                                && (TextUtils.isEmpty(originalName) || TextUtils.isEmpty(name) || originalName.equalsIgnoreCase(name))) {
                            if (getActivity() == null || getActivity().isFinishing()) return;
                            getActivity().onBackPressed();
                        } else {
                            showCancelConfirmDialog();
                        }
                    }
                });

        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View viewedImage) {
                        AnalyticsEvents.logUserAction(getActivity(), "SaveButtonClick", "Save", "your_id_card");
                        onSaveClicked();
                    }
                });

        // With no front image in any form, the tap starts a pick for the front. Otherwise it
        // previews the best local source first: the latest crop, then frontUri, then the remote
        // URL.
        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(getFrontImageBase64()) && frontUri == null && TextUtils.isEmpty(frontUrl)) {
                    pendingImageSide = 1;
                    askPermissionsAndShowSource();
                } else {
                    if (frontPreviewUri != null && !TextUtils.isEmpty(frontPreviewUri.toString())) {
                        openImagePreview(frontPreviewUri);
                    } else if (frontUri != null && !TextUtils.isEmpty(frontUri.toString())) {
                        openImagePreview(frontUri);
                    } else if (!TextUtils.isEmpty(frontUrl)) {
                        openImagePreview(Uri.parse(frontUrl));
                    }
                }
            }
        });

        // Same rule as the front image, applied to the back side and its payload, Uris and URL.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(backImageBase64) && backUri == null && TextUtils.isEmpty(backUrl)) {
                    pendingImageSide = 2;
                    askPermissionsAndShowSource();
                } else {
                    if (backPreviewUri != null && !TextUtils.isEmpty(backPreviewUri.toString())) {
                        openImagePreview(backPreviewUri);
                    } else if (backUri != null && !TextUtils.isEmpty(backUri.toString())) {
                        openImagePreview(backUri);
                    } else if (!TextUtils.isEmpty(backUrl)) {
                        openImagePreview(Uri.parse(backUrl));
                    }
                }
            }
        });
    }

    /* ── onImageSourceChosen ────────────────────────────────────────── */
    private void onImageSourceChosen(DialogInterface dialog, int whichOption) {
        // Indices follow the option array in showImageSourceDialog; any other value is ignored.
        switch (whichOption) {
            case 0:
                captureFromCamera();
                break;
            case 1:
                pickFromGallery();
                break;
        }
    }

    /* ── loadImage ──────────────────────────────────────────────────── */
    private void loadImage(String imageUrl, ImageView destination) {
        // The URL passes through AppUtils2.upgradeToHttps before Glide loads it as a bitmap, with
        // the placeholder shown until the image arrives.
        String myUrl = AppUtils2.upgradeToHttps(imageUrl);
        Glide.with(getContext())
                .asBitmap()
                .load(myUrl)
                .placeholder(R.drawable.ic_placeholder)
                .into(destination);
    }

    /* ── getDisplayName ─────────────────────────────────────────────── */
    private static String getDisplayName(
            ContentResolver contentResolver, Uri attachmentUri) {
        // Reads the OpenableColumns.DISPLAY_NAME of the first row and closes the cursor;
        // startCropImage uses the result to name the crop output.
        Cursor fileCursor = contentResolver.query(
                attachmentUri, null, null, null, null);

        int     nameIndex = fileCursor.getColumnIndex(
                OpenableColumns.DISPLAY_NAME);
        fileCursor.moveToFirst();
        String  attachmentName = fileCursor.getString(nameIndex);
        fileCursor.close();
        return attachmentName;
    }

    /* ── onSaveClicked ──────────────────────────────────────────────── */
    private void onSaveClicked() {
        // Save is disabled first so a double tap cannot start two saves, and every early return
        // below turns it back on.
        setSaveEnabled(false);
        if (nameEditText != null && nameEditText.getText() != null) {
            name = nameEditText.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(name)) {
            // A touched, undeleted front needs a payload or an existing URL; with a payload,
            // frontUrl is blanked so the new image replaces the old one. An untouched or deleted
            // front also needs a payload or a URL, so a deleted front must be replaced before the
            // card can be saved.
            if (hasFrontImage && !frontDeleted) {
                if (!TextUtils.isEmpty(frontImageBase64)) {
                    frontDeleted = false;
                    hasFrontImage = true;
                    frontUrl = "";
                } else {
                    if (TextUtils.isEmpty(frontUrl)) {
                        long currentEvenTime = System.currentTimeMillis();
                        showFrontEmptyToast(currentEvenTime);
                        setSaveEnabled(true);
                        return;
                    }
                }
            } else {
                if (TextUtils.isEmpty(frontImageBase64) && TextUtils.isEmpty(frontUrl)) {
                    long currentEvenTime = System.currentTimeMillis();
                    showFrontEmptyToast(currentEvenTime);
                    setSaveEnabled(true);
                    return;
                }
            }
            // A touched, undeleted back without a payload fails only when neither side has a
            // remote URL, and the failure reuses the front-empty message.
            if (hasBackImage && !backDeleted) {
                if (!TextUtils.isEmpty(backImageBase64)) {
                    backDeleted = false;
                    hasBackImage = true;
                } else {
                    if (TextUtils.isEmpty(backUrl) && TextUtils.isEmpty(frontUrl)) {
                        long currentEvenTime = System.currentTimeMillis();
                        showFrontEmptyToast(currentEvenTime);
                        setSaveEnabled(true);
                        return;
                    }
                }
            }
            // Final front check: an untouched front with neither a payload nor a URL stops the
            // save.
            if (TextUtils.isEmpty(frontUrl) && TextUtils.isEmpty(frontImageBase64) && !hasFrontImage) {
                long currentEvenTime = System.currentTimeMillis();
                showFrontEmptyToast(currentEvenTime);
                setSaveEnabled(true);
                return;
            }
            // With no side touched and an existing front URL, only a rename is worth sending;
            // otherwise the screen closes without a request. A touched side goes straight to
            // saveIdCard.
            if (!hasFrontImage && !hasBackImage && !TextUtils.isEmpty(frontUrl) && TextUtils.isEmpty(frontImageBase64)) {
                if (!TextUtils.isEmpty(originalName) && !TextUtils.isEmpty(name) && !originalName.equalsIgnoreCase(name)) {
                    saveIdCard();
                } else {
                    setSaveEnabled(true);
                    requireActivity().onBackPressed();
                }
            } else {
                saveIdCard();
            }
        } else {
            setSaveEnabled(true);
            long currentEvenTime = System.currentTimeMillis();
            showNameErrorToast(currentEvenTime);
        }
    }

    /* ── onPickCanceled ─────────────────────────────────────────────── */
    private void onPickCanceled() {
        // On cancel, the pending side's change flag is dropped when that side has no encoded
        // image. The host activity's result is then set to RESULT_CANCELED.
        if (frontUrl != null && frontImageBase64 == null && (pendingImageSide == 1)) {
            hasFrontImage = false;
        } else if (backUrl != null && backImageBase64 == null && pendingImageSide == 2) {
            hasBackImage = false;
        }
        // This test also covers a side without a URL, so for the pending side a missing payload
        // drops its change flag.
        if (frontImageBase64 == null && (pendingImageSide ==1)) {
            hasFrontImage = false;
        } else if (backImageBase64 == null && pendingImageSide ==2) {
            hasBackImage = false;
        }
        Intent returnIntent = new Intent();
        getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
    }

    /* ── pickFromGallery ────────────────────────────────────────────── */
    public void pickFromGallery() {
        AnalyticsEvents.logNavigate(
                getActivity(),
                "GalleryImageCapture",
                "dynamic_idcard",
                "ButtonClick",
                getResumeElapsedMillis());

        // Asks for the camera and storage permissions even for the gallery, and continues only
        // when all are granted; a denial does nothing. The rationale callback simply continues the
        // request. Request code 1 matches the gallery case in onActivityResult.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        new String[] {
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken         tokenVal) {
                        tokenVal.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent photoPickerIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(photoPickerIntent, 1);
                        }
                    }
                }).check();
    }

    /* ── onCardSelected ─────────────────────────────────────────────── */
    @Override public void onCardSelected(String cardId,
                                         String cardName,
                                         String frontImageUrl,
                                         String backImageUrl) {
        // Only the images refresh; the stored URLs, name and flags stay as they are. An empty URL
        // leaves the current image in place.
        if (!TextUtils.isEmpty(frontImageUrl))
            loadImage(frontImageUrl, frontImageView);

        if (!TextUtils.isEmpty(backImageUrl))
            loadImage(backImageUrl, backImageView);
    }

    /* ── captureFromCamera ──────────────────────────────────────────── */
    public void captureFromCamera() {
        AnalyticsEvents.logNavigate(
                getActivity(),
                "CameraImageCapture",
                "dynamic_idcard",
                "ButtonClick",
                getResumeElapsedMillis());

        // Once all permissions are granted, a new '<millis>.jpg' name goes into cameraFileName and
        // the matching FileProvider Uri is passed as EXTRA_OUTPUT. Request code 0 matches the
        // camera case in onActivityResult. When no app can handle ACTION_IMAGE_CAPTURE, nothing
        // starts.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        new String[] {
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken         tokenVal) {
                        tokenVal.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            cameraFileName = System.currentTimeMillis() + ".jpg";
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    createCameraUri(cameraFileName));
                            if (intent.resolveActivity(getActivity()
                                    .getPackageManager()) != null) {
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                }).check();
    }

    /* ── onFailure ─────────────────────────────────────────────────── */
    @Override public void onFailure(APIBaseClass api, final ConnectionResponse response) {
        // The dialog is dismissed and the in-progress flag cleared before the activity check, so a
        // later save can run even after a failure that arrives while the screen is closing.
        super.onFailure(api, response);
        LoadingDialog.dismissForActivity(getActivity());
        requestInProgress= false;
        if (getActivity() == null || getActivity().isFinishing()) return;

        LoadingDialog.dismissForActivity(getActivity());
        // Save is re-enabled and the server's error message shown, both on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSaveEnabled(true);
                Toast.makeText(getActivity(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /* ── onSuccess ───────────────────────────────────────────────── */
    @Override
    public void onSuccess(APIBaseClass successAPI, final int requestCode) {
        // The result runs in a SendContext so the helper toasts can reach the fragment and the API
        // object. Save is re-enabled for any request code, but only code 42 clears
        // requestInProgress and reads the result.
        LoadingDialog.dismissForActivity(getActivity());
        getActivity().runOnUiThread(new SendContext(successAPI) {
            @Override
            public void run() {
                setSaveEnabled(true);
                if(requestCode == 42) {
                    IDCardSendAPI response;
                    requestInProgress = false;

                    response = (IDCardSendAPI) successAPI;

                    // Success means a model with status_code 200. Then AddedCardToast is posted,
                    // the pick state is reset, AppUtils2.incrementIdCardCount is called and the
                    // screen is replaced by the card list. Any other result only posts
                    // ErrorToastRunnable, leaving the edits in place.
                    if (response.getIdCardModel() != null && response.getIdCardModel().getStatus_code() == 200) {
                        getActivity().runOnUiThread(new AddedCardToast(this));
                        pendingImageSide = -1;
                        hasFrontImage = false;
                        hasBackImage = false;
                        AppUtils2.incrementIdCardCount();
                        // Navigate to the ID card list
                        IdCardListFragment fragment = new IdCardListFragment();
                        ((BaseActivity) getActivity())
                                .navigateToFragment("your_id_card", "InScreenUIOptions", fragment);
                    } else {
                        getActivity().runOnUiThread(new ErrorToastRunnable(this));
                    }
                }
            }
        });
    }

    /* ── onViewCreated ──────────────────────────────────────────────── */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the views exist, while the URLs and name come from the
        // arguments read in onCreate. Edit and delete icons show only for sides that have a saved
        // remote image.
        super.onViewCreated(view, savedInstanceState);
        super.onStart();
        if(!TextUtils.isEmpty(frontUrl)){
            loadImage(frontUrl, frontImageView);
        }
        if(!TextUtils.isEmpty(backUrl)){
            loadImage(backUrl,backImageView);
        }
        if(!TextUtils.isEmpty(name)){
            nameEditText.setText(name);
        }
        if(TextUtils.isEmpty(frontUrl)){
            setFrontControlsVisible(false);
        }else{
            setFrontControlsVisible(true);
        }
        if(TextUtils.isEmpty(backUrl)){
            setBackControlsVisible(false);
        }else{
            setBackControlsVisible(true);
        }
    }

    /* ── onActivityResult ───────────────────────────────────────────── */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        try {
            // Keeps name in step with the field before any result is handled; if that fails, the
            // field is reset to originalName.
            if (nameEditText != null && nameEditText.getText() != null) {
                name = nameEditText.getText().toString().trim();
                nameEditText.setText(name);
            }
        } catch (Exception e) {
            if (nameEditText != null) {
                nameEditText.setText(originalName);
            }
        }

        switch (requestCode) {
            // Camera: on success the side's flag is set, the Uri the camera wrote to is rebuilt
            // from cameraFileName, and that Uri goes to the cropper. Otherwise the pick counts as
            // cancelled.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (this.pendingImageSide == 1) {
                        hasFrontImage = true;
                    } else if (this.pendingImageSide == 2) {
                        hasBackImage = true;
                    }
                    fromCamera = true;
                    Uri destinationUri = createCameraUri(cameraFileName

                    );
                    startCropImage(destinationUri);
                } else {
                    onPickCanceled();
                }
                return;

            // Gallery: the picked content Uri goes to the cropper. A non-OK result returns without
            // calling onPickCanceled, so the flags stay as they were.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (this.pendingImageSide == 1) {
                        hasFrontImage = true;
                    } else if (this.pendingImageSide == 2) {
                        hasBackImage = true;
                    }
                    Uri imageUri = data.getData();
                    fromCamera = false;
                    startCropImage(imageUri);
                }
                return;

            // Crop finished: the flag is set again and handleCropResult rescales and compresses
            // the output. A cancelled crop drops the flag through onPickCanceled.
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    if (this.pendingImageSide == 1) {
                        hasFrontImage = true;
                    } else if (this.pendingImageSide == 2) {
                        hasBackImage = true;
                    }
                    handleCropResult(data);
                } else {
                    onPickCanceled();
                }
                return;

            // UCrop.RESULT_ERROR arriving as a request code reads the error and treats the pick as
            // cancelled, and so does any unknown request code.
            case UCrop.RESULT_ERROR:
                UCrop.getError(data);
                onPickCanceled();
                return;

            default:
                onPickCanceled();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = requireActivity().getIntent();
        Bundle bundle = this.getArguments();
        // Arguments carry the card being edited; without them the fields keep their defaults and
        // the screen acts as a new card. name and originalName start equal, so the rename checks
        // see no change until the user types.
        if (bundle != null) {
            if (bundle.containsKey("id_card_id")) {
                idCardId = bundle.getString("id_card_id");
            }
            if (bundle.containsKey("id_card_name")) {
                name = originalName = bundle.getString("id_card_name");
            }
            if (bundle.containsKey("id_card_front_url")) {
                frontUrl = bundle.getString("id_card_front_url");
            }
            if (bundle.containsKey("id_card_back_url")) {
                backUrl = bundle.getString("id_card_back_url");
            }
            // isFrontCardModified seeds hasFrontImage, and the flag is cleared when the key is
            // absent.
            if (bundle.containsKey("isFrontCardModified")) {
                hasFrontImage = bundle.getBoolean("isFrontCardModified");
            }else{
                hasFrontImage = false;
            }
        }

        // Intent extras override the crop and size defaults, and a missing extra keeps the field's
        // current value.
        aspectRatioX       = intent.getIntExtra("aspect_ratio_x",       aspectRatioX);
        aspectRatioY       = intent.getIntExtra("aspect_ratio_Y",       aspectRatioY);
        compressionQuality = intent.getIntExtra("compression_quality",  compressionQuality);

        intent.getBooleanExtra("lock_aspect_ratio", false);
        intent.getBooleanExtra("set_bitmap_max_width_height", false);

        maxWidth  = intent.getIntExtra("max_width",  maxWidth);
        maxHeight = intent.getIntExtra("max_height", maxHeight);

        getActivity().getIntent().getIntExtra("image_picker_option", -1);
    }

    /* ── onCreateView ───────────────────────────────────────────────── */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        // The layout height is fixed before initViews binds the views and listeners; onViewCreated
        // fills them in afterwards.
        View rootView = inflater.inflate(
                R.layout.activity_new_dynamic_id_card_show, container, false);
        adjustLayoutHeight(rootView);
        initViews(rootView);
        return rootView;
    }

    /* ── onResume ───────────────────────────────────────────────────── */
    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        updateTitle();

        // Reset here so a preview can open again after the user returns from ImagePreviewActivity.
        previewOpening = false;

        // Clears any loading dialog left from before the pause.
        LoadingDialog.dismissForActivity(getActivity());

        // Sync your "user_action" with SecurePrefs
        SecurePrefs.getInstance().putBoolean("App_Rater_user_action", true);
    }

    /* ── onPause ────────────────────────────────────────────────────── */
    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and any loading dialog so neither stays over the next screen.
        hideKeyboard();
        LoadingDialog.dismissForActivity(getActivity());
    }

    /* ── onStop ─────────────────────────────────────────────────────── */
    @Override
    public void onStop() {
        super.onStop();
        System.gc();
    }

    /* ── onDestroy ──────────────────────────────────────────────────── */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Delete any temp front file
        if (frontTempFile != null) {
            // Temporary files are deleted when set, and the references are dropped afterwards.
            frontTempFile.delete();
        }
        if (backTempFile != null) {
            backTempFile.delete();
        }
        frontTempFile = null;
        backTempFile  = null;
    }

    /* ── onDestroyView ──────────────────────────────────────────────── */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static payloads, which would otherwise outlive this fragment, along with the
        // remote URLs.
        frontImageBase64      = null;
        backImageBase64       = null;
        frontUrl              = null;
        backUrl               = null;
    }

    /* ── hideKeyboard ───────────────────────────────────────────────── */
    public void hideKeyboard() {
        try {
            // Uses the window token of the focused view; with nothing focused there is no keyboard
            // to hide. Errors are only logged.
            View focusedView = requireActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(
                                android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        focusedView.getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /* ── isKeyboardVisible ──────────────────────────────────────────── */
    public boolean isKeyboardVisible() {
        try {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // Calls the non-public InputMethodManager method getInputMethodWindowVisibleHeight by
            // reflection, and a height above 0 means a keyboard is showing. Where the method is
            // missing or blocked, the exception yields false, so the focus listener then asks for
            // the keyboard every time.
            Method mm = InputMethodManager.class.getMethod("getInputMethodWindowVisibleHeight");
            return (int) mm.invoke(imm) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    void askPermissionsAndShowSource() {
        // Same permission request as the pick methods. Once both permissions are granted the
        // source dialog opens, and a denial opens nothing.
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                    @Override public void onPermissionsChecked(
                            MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImageSourceDialog(getActivity());
                        } else {
                            report.isAnyPermissionPermanentlyDenied();
                        }
                    }
                })
                .check();
    }
    /**
     * Required by the adapter listener; card actions need no handling on this screen.
     */
    @Override
    public void onCardAction(int position, String cardId, String actionType) {
    }

}
