/*
 * Lets the user edit a stored profile and change or delete its photo, keeping a copy of the fields
 * in SecurePrefs. setupViews fills the fields from SecurePrefs and wires the listeners; the save
 * button runs validateInputs and then saveProfile, which writes the fields back to SecurePrefs and
 * sends them with request code 56, while deleting the photo sends request code 57; onSuccess
 * routes each reply to populateProfile, which copies the server's non-empty values into the views
 * and SecurePrefs and then opens the dashboard. A new photo comes from the gallery (request 1) or
 * the camera (request 0), goes through the UCrop screen, is previewed with Glide, scaled by FFmpeg
 * in scaleImage and handed through uploadImage to ImageCompressor and ImageUploader. The steps
 * share fromCamera, the static lastCameraImageName, which links the camera launch to its result,
 * and the static exif, which scaleImage fills before uploadImage reads it.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ScreenTimerActivity;
import com.rennetra.api.APIBaseClass;
import com.rennetra.api.RemoveProfileImageApi;
import com.rennetra.api.SetUserProfileApi;
import com.rennetra.model.UserProfileModel;
import com.tarento.android.bean.ConnectionResponse;
import com.yalantis.ucrop.UCrop;

import app.imaging.ImageCompressCallback;
import app.imaging.ImageCompressor;
import app.util.AnalyticsEvents;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ImageUploader;
import app.util.LoadingDialog;
import app.util.SecurePrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as this to both API calls, so their replies arrive in the onSuccess and onFailure
 * overrides below. hideKeyboard, applyToolbarStyle and getResumeElapsedMillis are not defined in
 * this class and come from the superclass chain. It is also the click listener that setupViews
 * registers for the photo, save and cancel views.
 */
public class ProfileEditFragment extends AppRaterFragment implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance: scaleImage overwrites it for each new
     * photo and uploadImage passes whatever it holds to ImageCompressor. It stays null when
     * readExif fails.
     */
    private static ExifInterface exif = null;
    private CircularImageView profileImage;
    private TextInputEditText firstNameField;
    private TextInputEditText lastNameField;
    private TextInputEditText mobileField;
    /**
     * Package-private and assigned in setupViews; updateDobField and the picker cancel buttons
     * check it for null before writing.
     */
    TextInputEditText dobField;
    private Spinner genderSpinner;
    private TextInputEditText employeeIdField;
    private TextInputEditText address1Field;
    private TextInputEditText address2Field;
    private TextInputEditText cityField;
    private TextInputEditText stateField;
    private TextInputEditText zipField;
    private TextView saveButton;
    private TextView cancelButton;
    private String title = "Profile";
    /**
     * Holds the last date chosen in the picker, starting at the moment the fragment was created;
     * each picker opens on it and updateDobField formats it. The date listener writes the pick
     * into it before checking for a future date, so a rejected date is still where the next picker
     * opens.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Display string of the spinner row last reported, copied from R.array.gender; saveProfile
     * turns it into the one-letter code sent to the server. Empty until the spinner reports its
     * first selection.
     */
    private String selectedGender = "";
    /**
     * File name for the photo the camera app is asked to write, set just before the camera intent
     * starts and read again when its result comes back. Being static, it outlives the instance, so
     * a fragment rebuilt in the same process while the camera app was open still finds the name.
     */
    private static String lastCameraImageName;
    /**
     * Sent as a data URI in the save request only when non-empty.
     */
    String base64Image = "";
    /**
     * Set from the request code in onActivityResult before cropping starts, then read by
     * handleCropResult to choose how the image path is found and passed on to scaleImage, which
     * uses it to decide the output name.
     */
    private boolean fromCamera = false;
    /**
     * JPEG quality, on the 0 to 100 scale, that UCrop uses for the cropped file.
     */
    private int compressionQuality = 80;
    /**
     * Read from the SideMenu argument in onCreate; when true the cancel button is shown beside
     * save, otherwise save takes the whole row.
     */
    private boolean showSideMenu = false;
    /**
     * When false, setupViews hides the mobile, birth date, gender, employee and address fields and
     * leaves them unfilled or empty.
     */
    private boolean editable = true;
    /**
     * Birth date text saved when the picker opens, since the field is blanked at that point; the
     * picker's cancel button writes it back.
     */
    String previousDob = "";

    /**
     * Shows the loading dialog before sending the delete request for the stored photo; a reply
     * with status 200 clears the stored image URL in onSuccess.
     */
    private void removeProfileImage() {
        LoadingDialog.show(getActivity());
        RemoveProfileImageApi removeProfileImageApi = new RemoveProfileImageApi(getActivity());
        // Request code 57 routes the reply to the RemoveProfileImageApi branch of onSuccess.
        // The loading dialog is dismissed there or in onFailure.
        removeProfileImageApi.removeProfileImage(57,this);
    }

    /** The photo compression callback; the toast and the upload result reach this fragment through it. */
    abstract class ResultHandler implements ImageCompressCallback {
        /**
         * Gives code that holds only a ResultHandler, such as the ValueCallbackListener and
         * ToastRunnable built from one in uploadImage, a way to reach the enclosing fragment.
         */
        final ProfileEditFragment outer = ProfileEditFragment.this;
    }

    /**
     * Compresses the scaled file and, once compression reports success with the output path,
     * uploads that file; a compression error is shown to the user as a toast and nothing is
     * uploaded. path, source and file_name come from the FFmpeg callback in scaleImage.
     */
    private void uploadImage(String path, int source, Context context, String file_name) {
        // Only a hint to the runtime to free memory before a large image is handled; the VM may
        // ignore it.
        System.gc();
        ImageCompressCallback imageCompressCallback = new ResultHandler() {
            @Override
            public void onError(int target, int result, String message) {
                // runOnUiThread runs the toast at once when already on the main thread and posts
                // it otherwise, so the callback may arrive on any thread.
                getActivity().runOnUiThread(new ToastRunnable(this, message));
            }

            @Override
            public void onSuccess(int target, String uri) {
                // The compressor hands back a file-system path, so it is wrapped as a file Uri for
                // the uploader; the handler itself is passed to ValueCallbackListener, which is
                // the listener the uploader is given.
                ImageUploader imageUploader = new ImageUploader(getActivity(), Uri.fromFile(new File(uri)), new ValueCallbackListener(this));
                imageUploader.start();
            }
        };

        // Receives the static exif set in scaleImage for this photo, which may be null.
        ImageCompressor imageCompressor = new ImageCompressor(requireActivity(), imageCompressCallback, path, source, context, file_name, exif);
        imageCompressor.compress();
    }

    /**
     * Chooses an output name and location, reads EXIF from the source and runs an asynchronous
     * FFmpeg scale; only when FFmpeg returns 0 does the result move on to uploadImage. Any other
     * return code ends the flow with no upload and no message.
     */
    private void scaleImage(final String path, boolean fromCamera) {

        AnalyticsEvents.logNavigate(getActivity(),"CropImage","Profile","Camera",getResumeElapsedMillis());

        final String destination;
        // Default name for gallery images and for camera paths that yield no usable name: temp_
        // followed by the current epoch milliseconds and .jpg.
        String fileName = "temp_" + System.currentTimeMillis() + ".jpg";

        if(fromCamera){
            try{
                if (!TextUtils.isEmpty(path)){
                    // Camera paths reuse their own last segment when it contains .jpg anywhere,
                    // e.g. .../camera/12345.jpg gives 12345.jpg; a segment such as photo.jpeg does
                    // not match and keeps the temp name.
                    String[] pathArr = path.split("/");
                    if (pathArr != null && pathArr.length>0 && pathArr[pathArr.length-1] != null){
                        String fileNameTemp = pathArr[pathArr.length-1];
                        if (fileNameTemp.contains(".jpg")){
                            fileName = fileNameTemp;
                        }
                    }
                }
            }
            catch (Exception e){
                // Any failure while splitting falls back to a fresh temp name and is reported to
                // Crashlytics.
                fileName = "temp_" + System.currentTimeMillis() + ".jpg";
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Final copy so the FFmpeg callback below can capture it.
        final String file_name = fileName;

        // EXIF is read from the source before the FFmpeg pass. The result goes into the static
        // field that uploadImage hands to ImageCompressor.
        exif = readExif(path);

        // FFmpeg can't edit a file in place, so camera images are scaled into a file of their own
        // beside the original. Gallery images are written into the camera cache directory under
        // file_name.
        if(fromCamera){
            // e.g. 12345.jpg is scaled into scaled_12345.jpg in the camera directory, leaving the
            // source file as it was.
            destination = getCameraImagePath("scaled_" + file_name);
        }
        else{
            // The millisecond temp name gives each gallery upload its own file, so the -y
            // overwrite only comes into play if two runs share a millisecond.
            destination = getCameraImagePath(file_name);
        }

        // scale the image down to a square of its own width before uploading
        String[] ffmpegCommand = new String[]{
                "-y", "-i", path,
                "-vf", "scale=w=iw:h=iw:force_original_aspect_ratio=decrease",
                destination};

        // The filter fits the image inside an iw-by-iw box and keeps its aspect ratio. A 3000x4000
        // portrait becomes 2250x3000, and a 4000x3000 landscape already fits, so its size is
        // unchanged. "-y" lets the output replace an existing file.
        FFmpeg.executeAsync(ffmpegCommand, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Return code 0 is FFmpeg's success; only then is the scaled file at destination
                // compressed and uploaded.
                if (returnCode == 0) {
                    try{
                        // Source 1 is passed unchanged to ImageCompressor; exceptions thrown while
                        // starting the upload are passed to AnalyticsEvents instead of propagating
                        // out of the callback.
                        uploadImage(destination, 1, getActivity(), file_name);
                    }
                    catch (Exception e){
                        AnalyticsEvents.logException(getActivity(),e);
                    }
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable, so callers must
     * accept a null ExifInterface.
     */
    private ExifInterface readExif(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return exif;
    }

    /**
     * Opens UCrop on the picked or captured image; because the fragment is passed to start, the
     * crop result comes back to this fragment's onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri sourceUri) {

        AnalyticsEvents.logNavigate(getActivity(),"CropImage","dynamic_idcard","Camera",getResumeElapsedMillis());

        // Names the crop output after the source's display name, reduced by cropFileName, inside
        // the app's internal cache directory; e.g. a gallery item shown as IMG_1.jpg is cropped to
        // cache/IMG_1.jpg, replacing an earlier crop of the same name.
        Uri destinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), cropFileName(getFileName(getActivity().getContentResolver(), sourceUri))));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(compressionQuality);

        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.app_toolbar_background));
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.app_toolbar_background));

        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(getActivity(), this, UCrop.REQUEST_CROP);
    }


    /**
     * Builds a content Uri under a FileProvider for a file in the camera cache directory, so
     * another app such as the camera can write to it. External cache is used when storage is
     * mounted, internal cache otherwise; getCameraImagePath repeats this choice so both resolve
     * the same name to the same file. Returns null if anything throws.
     */
    private Uri getCameraImageUri(String requestedName) {
        System.gc();
        try {
            File path;
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                path = new File(getActivity().getExternalCacheDir(), "camera");
            } else {
                path = new File(getActivity().getCacheDir(), "camera");
            }
            path.mkdirs();
            try {
                // A null name falls back to the filename_camera_image entry in SecurePrefs.
                String filename = requestedName != null ? requestedName : SecurePrefs.getInstance().getString(
                        "filename_camera_image", "");
                File imgPath = new File(path, filename);
                // The authority must match a provider declared in the app manifest; a file outside
                // that provider's configured paths makes this throw, which the catch turns into a
                // null return.
                Uri imgUri = FileProvider.getUriForFile(
                        getActivity(), "com.recode.woodruff", imgPath);
                // Falls back to a bare path Uri with no scheme.
                if (imgUri == null) {
                    imgUri = Uri.parse(imgPath.getPath());
                }
                return imgUri;
            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
        return null;
    }


    /**
     * Turns a stored or server gender value into a spinner position: m or male and f or female are
     * normalised, then matched case-insensitively against R.array.gender. Anything else, including
     * o, becomes empty and yields position 0, as does a value with no match; e.g. F becomes female
     * and then that row's index.
     */
    private int genderIndex(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            if (gender.equalsIgnoreCase("m") || gender.equalsIgnoreCase("male")) {
                gender = "male";
            } else if (gender.equalsIgnoreCase("f") || gender.equalsIgnoreCase("female")) {
                gender = "female";
            } else {
                gender = "";
            }
        }
        int index = 0;
        if (!TextUtils.isEmpty(gender)) {
            String genders[] = getActivity().getResources().getStringArray(R.array.gender);
            for (int i = 0; i < genders.length; i++) {
                if (gender.equalsIgnoreCase(genders[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Plain file-path twin of getCameraImageUri, with the same directory choice and name fallback,
     * returning the path string, or an empty string if anything throws.
     */
    private String getCameraImagePath(String requestedName) {
        System.gc();
        try {
            File path;
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                path = new File(getActivity().getExternalCacheDir(), "camera");
            } else {
                path = new File(getActivity().getCacheDir(), "camera");
            }
            path.mkdirs();
            try {
                String filename = requestedName != null ? requestedName : SecurePrefs.getInstance().getString(
                        "filename_camera_image", "");
                File imgPath = new File(path, filename);
                return imgPath.getPath();
            } catch (Exception e) {
                AnalyticsEvents.logException(getActivity(), e);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
        }
        return "";
    }

    /**
     * Called for a successful crop: previews the cropped file and starts scaling and upload. A
     * null intent only marks the host activity's result as cancelled.
     */
    private void handleCropResult(Intent result) {
        System.gc();
        if (result == null) {
            setCancelledResult();
            return;
        }
        try {
            // The output Uri is the destination given to UCrop in startCrop, a file Uri in the
            // internal cache.
            final Uri resultUri = UCrop.getOutput(result);

            String imagePath = resultUri.getPath();
            if (fromCamera) {
                try {
                    // For camera images the name is cut from the crop path after the last colon
                    // and the last slash and looked up in the camera directory; e.g.
                    // .../cache/12345.jpg gives 12345.jpg, the name the camera was told to write.
                    // If this throws, the crop output path is kept.
                    String resultUriSplitArr[] = resultUri.getPath().split(":");
                    String parts[] = resultUriSplitArr[resultUriSplitArr.length - 1].split("/");
                    imagePath = getCameraImagePath(parts[parts.length - 1]);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Disk and memory caches are bypassed because crop outputs reuse file names, and a
            // cached image for the same File would otherwise show an older photo.
            RequestBuilder<Drawable> requestBuilder = Glide.with(requireActivity())
                    .load(new File(resultUri.getPath()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_user_profile);
            requestBuilder.into(profileImage);
            // imagePath is the crop output for gallery images and the camera-directory file for
            // camera images.
            scaleImage(imagePath, fromCamera);


        } catch (Exception e) {
            AnalyticsEvents.logException(getActivity(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * which is the tapped row's index in the array built by showImageSourceDialog; index 2 exists
     * only when a stored photo URL made Delete Photo appear.
     */
    private void onImageSourceSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                AnalyticsEvents.logUserActionWithScreen(getActivity(),"ButtonClick","GalleryImageCapture","Profile","Profile");
                pickFromGallery();
                break;
            case 1:
                AnalyticsEvents.logUserActionWithScreen(getActivity(),"ButtonClick","CameraImageCapture","Profile","Profile");
                captureFromCamera();
                break;
            case 2:
                AnalyticsEvents.logUserActionWithScreen(getActivity(),"ButtonClick","RemoveProfileImage","Profile","Profile");
                removeProfileImage();
                break;
        }
    }

    /**
     * Records the navigation with the idle duration, clears feature_name and shows the dashboard
     * through BaseActivity.showFragmentWithBackStack; the shown calls pass Save or Cancel as
     * actionType.
     */
    private void goToDashboard(String actionType) {

        AnalyticsEvents.logNavigate(getActivity(),"dashboard","Profile",actionType, ScreenTimerActivity.getIdleDuration());

        // feature_name is also the value setupToolbar falls back to for an empty title.
        SecurePrefs.getInstance().putString("feature_name","");

        DashboardFragment dashBoardFragment = new DashboardFragment();
        ((BaseActivity) getActivity()).showFragmentWithBackStack("Profile","dashboard","Profile",dashBoardFragment);
    }






    /**
     * Keeps only the last path element of a display name so the crop output stays directly in the
     * cache directory; e.g. ../../x/pic.jpg gives pic.jpg. Empty, . and .. are replaced by a temp
     * name, and null is returned as null.
     */
    private static String cropFileName(String displayName) {
        if (displayName == null) {
            return null;
        }
        String name = new File(displayName).getName();
        if (TextUtils.isEmpty(name) || name.equals(".") || name.equals("..")) {
            name = "temp_" + System.currentTimeMillis() + ".jpg";
        }
        return name;
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the content resolver returns for the Uri; for
     * a FileProvider Uri that column holds the file's own name.
     */
    private static String getFileName(ContentResolver cr, Uri uri) {
        Cursor cursor = cr.query(uri, null, null, null, null);
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        cursor.moveToFirst();
        String name = cursor.getString(nameIndex);
        cursor.close();
        return name;
    }

    /**
     * Marks the host activity's result as cancelled; the fragment's fields and views are left
     * untouched.
     */
    private void setCancelledResult() {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * Uses the title field, or the stored feature_name when it is empty, then styles the toolbar
     * and hides the bottom navigation while this screen is shown. Runs on every resume, so
     * returning from the camera, gallery or crop screen sets it up again.
     */
    private void setupToolbar() {
        if (TextUtils.isEmpty(title)) {
            title = SecurePrefs.getInstance().getString("feature_name", getString(R.string.app_name_in_dialog));
        }
        applyToolbarStyle(title, false, true, false, false, true, ContextCompat.getDrawable(getActivity(), R.color.lighter_grey));
        ((BaseActivity) getActivity()).setBottomNavVisible(false);
    }


    /**
     * Formats calendar as yyyy-MM-dd with the US locale so the digits stay ASCII whatever the
     * device language; e.g. year 1990, month 2 and day 7 from the picker give 1990-03-07, since
     * Calendar months count from 0.
     */
    private void updateDobField() {
        hideKeyboard(dobField);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // runOnUiThread runs the write at once when called on the main thread, as the picker
        // listener is.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dobField != null) {
                    dobField.setText(sdf.format(calendar.getTime()));
                }
            }
        });
    }

    /**
     * Checks first name, last name and mobile in that order and stops at the first problem,
     * putting its error and focus on that field and returning false. A null field skips its
     * checks, and any exception returns false. The mobile number must be at least 10 characters
     * long after AppUtils2.stripPhoneSeparators; no other field is checked.
     */
    private boolean validateInputs() {
        try {
            if (firstNameField != null && TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
                if (firstNameField != null) {
                    firstNameField.setError(getString(R.string.enter_first_name_1));
                    firstNameField.requestFocus();
                }
                return false;
            } else if (firstNameField != null && !TextUtils.isEmpty(firstNameField.getText().toString().trim()) && !AppUtils.isAlphabetic(firstNameField.getText().toString().trim())) {
                if (firstNameField != null) {
                    firstNameField.setError(getString(R.string.name_not_valid));
                    firstNameField.requestFocus();
                }
                return false;
            } else if (lastNameField != null && TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
                if (lastNameField != null) {
                    lastNameField.setError(getString(R.string.enter_last_name_1));
                    lastNameField.requestFocus();
                }
                return false;
            } else if (lastNameField != null && !TextUtils.isEmpty(lastNameField.getText().toString().trim()) && !AppUtils.isAlphabetic(lastNameField.getText().toString().trim())) {
                if (lastNameField != null) {
                    lastNameField.setError(getString(R.string.name_not_valid));
                    lastNameField.requestFocus();
                }
                return false;
            } else if (mobileField != null && TextUtils.isEmpty(mobileField.getText().toString().trim())) {
                if (mobileField != null) {
                    mobileField.setError(getString(R.string.enter_mobile_1));
                    mobileField.requestFocus();
                }
                return false;
            } else if (mobileField != null && !TextUtils.isEmpty(mobileField.getText().toString().trim()) && AppUtils2.stripPhoneSeparators(mobileField.getText().toString()).length() < 10) {
                if (mobileField != null) {
                    mobileField.setError(getString(R.string.mobile_error));
                    mobileField.requestFocus();
                }
                return false;
            }

            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }


    /**
     * Builds the source list at tap time so the delete row follows the currently stored URL; the
     * tapped row's index goes to onImageSourceSelected.
     */
    private void showImageSourceDialog(Context mContext) {
        String[] array;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle);
        builder.setTitle(title);

        String profileImageUrl = SecurePrefs.getInstance().getString("profile_image","");

        // "Delete Photo" is offered only when SecurePrefs holds a profile image URL.
        if(TextUtils.isEmpty(profileImageUrl)){
            array  = new String[]{"Upload From Gallery", "Take Photo from Camera"};
        }
        else{
            array  = new String[]{"Upload From Gallery", "Take Photo from Camera","Delete Photo"};
        }

        builder.setItems(array,(dialog,which)-> onImageSourceSelected(dialog,which));


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Collects each field into the JSON body and writes the same values to SecurePrefs before the
     * request is sent, so the stored copy changes even if the server later fails. First and last
     * names are stored only when non-empty and the mobile number only when it has 10 or more
     * characters; the other fields overwrite their stored value even with an empty string.
     */
    public void saveProfile() {


        String fName = "";
        String lName = "";
        String dob = "";
        String employeeID = "";

        JSONObject jsonObject = null;

        try {
            jsonObject =  new JSONObject();


            // A null name field still sends its key, with an empty value.
            if (firstNameField != null) {
                fName = firstNameField.getText().toString().trim();
                jsonObject.put("first_name", fName);
                if (!TextUtils.isEmpty(fName)) {
                    SecurePrefs.getInstance().putString("first_name", fName);
                }
            }
            else{
                jsonObject.put("first_name", "");
            }

            if (lastNameField != null) {
                lName = lastNameField.getText().toString().trim();
                jsonObject.put("last_name", lName);
                if (!TextUtils.isEmpty(lName)) {
                    SecurePrefs.getInstance().putString("last_name", lName);
                }
            }
            else{
                jsonObject.put("last_name", "");
            }


            dob = dobField.getText().toString().trim();

            if (!TextUtils.isEmpty(dob)) {
                jsonObject.put("dob", dob);
                SecurePrefs.getInstance().putString("dob", dob);
            }
            else{
                jsonObject.put("dob", "");
                SecurePrefs.getInstance().putString("dob", "");
            }



            // Select is treated as no choice. Otherwise the display string is sent as a code, male
            // as m, female as f and any other row as o, while SecurePrefs keeps the display
            // string; e.g. Female is sent as f and stored as Female. genderIndex later accepts
            // both forms.
            if (TextUtils.isEmpty(selectedGender) || selectedGender.equalsIgnoreCase("Select")) {
                jsonObject.put("gender", "");
                SecurePrefs.getInstance().putString("gender", "");
            } else {
                if (selectedGender.equalsIgnoreCase("male")) {
                    jsonObject.put("gender", "m");
                } else if (selectedGender.equalsIgnoreCase("female")) {
                    jsonObject.put("gender", "f");
                } else {
                    jsonObject.put("gender", "o");
                }
                SecurePrefs.getInstance().putString("gender", selectedGender);
            }


            employeeID = employeeIdField.getText().toString().trim();

            if (!TextUtils.isEmpty(employeeID)) {
                jsonObject.put("employee_id", employeeID);
                SecurePrefs.getInstance().putString("employee_id", employeeID);
            }
            else{
                jsonObject.put("employee_id", "");
                SecurePrefs.getInstance().putString("employee_id", "");
            }


            String address1 = address1Field.getText().toString().trim();

            if (!TextUtils.isEmpty(address1)) {
                jsonObject.put("address_line1", address1);
                SecurePrefs.getInstance().putString("address_line1", address1);
            }
            else{
                jsonObject.put("address_line1", "");
                SecurePrefs.getInstance().putString("address_line1", "");
            }



            String address2 = address2Field.getText().toString().trim();

            if (!TextUtils.isEmpty(address2)) {
                jsonObject.put("address_line2", address2);
                SecurePrefs.getInstance().putString("address_line2", address2);
            }
            else{
                jsonObject.put("address_line2", "");
                SecurePrefs.getInstance().putString("address_line2", "");
            }


            String city = cityField.getText().toString().trim();

            if (!TextUtils.isEmpty(city)) {
                jsonObject.put("city", city);
                SecurePrefs.getInstance().putString("city", city);
            }
            else{
                jsonObject.put("city", "");
                SecurePrefs.getInstance().putString("city", "");
            }



            String state = stateField.getText().toString().trim();

            if (!TextUtils.isEmpty(state)) {
                jsonObject.put("state", state);
                SecurePrefs.getInstance().putString("state", state);
            }
            else{
                jsonObject.put("state", "");
                SecurePrefs.getInstance().putString("state", "");
            }



            String zipCode = zipField.getText().toString().trim();

            if (!TextUtils.isEmpty(zipCode)) {
                jsonObject.put("zipcode", zipCode);
                SecurePrefs.getInstance().putString("zipcode", zipCode);
            }
            else{
                jsonObject.put("zipcode", "");
                SecurePrefs.getInstance().putString("zipcode", "");
            }


            // The length test is on the raw text, formatting included, so (123) 456-7890 counts 14
            // characters. A non-empty number under 10 characters adds no mobile key and leaves the
            // stored number unchanged.
            String mobile = mobileField.getText().toString().trim();

            if (!TextUtils.isEmpty(mobile)) {
                if (mobile.length() >= 10) {
                    // The server gets the stripped number when stripping leaves something and the
                    // raw text otherwise, while SecurePrefs keeps the text as shown in the field.
                    if(!TextUtils.isEmpty(AppUtils2.stripPhoneSeparators(mobile))){
                        jsonObject.put("mobile", AppUtils2.stripPhoneSeparators(mobile));
                    }
                    else{
                        jsonObject.put("mobile", mobile);
                    }
                    SecurePrefs.getInstance().putString("mobile", mobile);
                }
            }
            else{
                jsonObject.put("mobile", "");
                SecurePrefs.getInstance().putString("mobile", "");
            }
        }
        catch (JSONException e) {
            // Only JSONException is caught here, so the request below is still attempted with
            // whatever keys were added before the failure.
            FirebaseCrashlytics.getInstance().recordException(e);
        }



        try{

            // The object can be empty only if the first put failed, in which case nothing is sent.
            if(jsonObject.length() > 0){

                SetUserProfileApi setUserProfileApi = null;
                // The token from SecurePrefs goes inside the body with a Bearer prefix.
                jsonObject.put("auth_token", "Bearer " + SecurePrefs.getInstance().getString("authToken", ""));
                // Milliseconds from AppUtils2.getServerTimeMillis, sent as a string.
                long currentTimeInMillis = AppUtils2.getServerTimeMillis();
                jsonObject.put("time_stamp",""+currentTimeInMillis);

                if (!TextUtils.isEmpty(base64Image)) {
                    jsonObject.put("url", "data:image/png;base64, " + base64Image);
                }

                // Dismissed by onSuccess or onFailure when the reply arrives.
                LoadingDialog.show(getActivity());
                setUserProfileApi = new SetUserProfileApi(getActivity(), jsonObject);
                // Request code 56 is what onSuccess uses to cast the result back to
                // SetUserProfileApi.
                setUserProfileApi.send(56,this);
            }

        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }




    /**
     * Runs for each new view: sizes the layout, prefills the fields from SecurePrefs, attaches the
     * mobile formatter, the date picker and the gender listener, arranges the buttons and loads
     * the stored photo.
     */
    public void setupViews(View view){

        try{
            DisplayMetrics displayMetrics =  new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;

            NestedScrollView scrollView = view.findViewById(R.id.scroll_show_card);
            // Clears focus from the name and mobile fields on any scroll, which ends their
            // editing.
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if(firstNameField != null && firstNameField.hasFocus()) {
                        firstNameField.clearFocus();
                    }
                    if(lastNameField != null && lastNameField.hasFocus()) {
                        lastNameField.clearFocus();
                    }
                    if(mobileField != null && mobileField.hasFocus()) {
                        mobileField.clearFocus();
                    }
                }
            });

            ConstraintLayout layout =  view.findViewById(R.id.parent_contraint);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams)layout.getLayoutParams();
            // Fixes the content height to the screen height minus the action bar height and 50
            // more pixels; e.g. 2400 - (168 + 50) = 2182. The 50 is raw pixels, not dp. A failure
            // here is logged and the rest of the setup still runs.
            layoutParams.height = screenHeight - (AppUtils2.getActionBarHeight(getActivity()) + 50);
            layout.setLayoutParams(layoutParams);



        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // Shared by both ways of opening the picker below.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                try {


                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);


                    Date currentDate = calendar.getTime();
                    Date todayDate = new Date();

                    // A date later than now puts an error on the field and leaves it as the opener
                    // left it, blank; otherwise the field is filled from calendar.
                    if (todayDate.compareTo(currentDate) < 0) {
                        dobField.setError(getString(R.string.enter_dob_2));
                        dobField.requestFocus();
                    } else {

                        updateDobField();
                    }
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        };


        SecurePrefs.getInstance().getString("EMAIL_ID", null);
        String fNameStr = SecurePrefs.getInstance().getString("first_name", "");
        String lNameStr = SecurePrefs.getInstance().getString("last_name", "");
        String dobStr = SecurePrefs.getInstance().getString("dob", "");
        String genderStr = SecurePrefs.getInstance().getString("gender", "");
        String employeeIdStr = SecurePrefs.getInstance().getString("employee_id", "");
        String address1Str = SecurePrefs.getInstance().getString("address_line1", "");
        String address2Str = SecurePrefs.getInstance().getString("address_line2", "");
        String cityStr = SecurePrefs.getInstance().getString("city", "");
        String stateStr = SecurePrefs.getInstance().getString("state", "");
        String zipStr = SecurePrefs.getInstance().getString("zipcode", "");
        String profileImageUrl = SecurePrefs.getInstance().getString("profile_image","");
        String mobileNumber = SecurePrefs.getInstance().getString("mobile", "");

        // Tapping the photo goes through onClick to the permission check and then the source
        // dialog.
        profileImage = view.findViewById(R.id.user_image);
        profileImage.setOnClickListener(this);


        firstNameField = view.findViewById(R.id.fname);
        firstNameField.setText(fNameStr);

        lastNameField = view.findViewById(R.id.lname);
        lastNameField.setText(lNameStr);

        mobileField = view.findViewById(R.id.mobile);
        mobileField.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            // formats the digits typed as "(123) 456-7890"; deleting clears the field
            mobileField.addTextChangedListener(new TextWatcher() {
                // isFormatting blocks re-entry while the watcher rewrites the text; skipFormat
                // records whether the latest edit removed text.
                private boolean isFormatting;
                private boolean skipFormat = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count is the number of characters inserted and before the number replaced,
                    // so count < before means the edit removed text, such as a backspace (count 0,
                    // before 1). Such edits clear the whole field in afterTextChanged.
                    if (count < before && count < 14) {
                        skipFormat = true;
                    } else {
                        skipFormat = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (!skipFormat) {
                        if (!isFormatting) {
                            isFormatting = true;
                            StringBuilder numberBuilder = new StringBuilder();
                            StringBuilder formattedStringBuilder = new StringBuilder();
                            char[] chars = mobileField.getText().toString().toCharArray();
                            for (int i = 0; i < chars.length; i++) {
                                if (Character.isDigit(chars[i])) {
                                    numberBuilder.append(chars[i]);
                                }
                            }
                            // Fewer than three digits are left as typed, e.g. 12 stays 12.
                            if (numberBuilder.toString().length() < 3) {
                                isFormatting = false;
                                return;
                            }
                            String regionCodeStr = new String();
                            formattedStringBuilder.append(regionCodeStr + "(" + numberBuilder.toString().substring(0, 3) + ") ");
                            // e.g. digits 12345 give (123) 45, 1234567 give (123) 456-7, and
                            // 123456789012 give (123) 456-7890 with digits past the tenth dropped;
                            // any non-digit typed is discarded.
                            if (numberBuilder.toString().length() >= 6) {
                                formattedStringBuilder.append(
                                        regionCodeStr + numberBuilder.toString().substring(3, 6) + "-");
                                if (numberBuilder.toString().length() >= 10) {
                                    formattedStringBuilder.append(
                                            numberBuilder.toString().substring(6, 10));
                                } else {
                                    formattedStringBuilder.append(numberBuilder.toString().substring(6));
                                }
                            } else {
                                formattedStringBuilder.append(numberBuilder.toString().substring(3));
                            }
                            // The watcher is detached while the text is replaced so setText does
                            // not call it again, and the cursor is then moved to the end of the
                            // new text.
                            mobileField.removeTextChangedListener(this);
                            mobileField.setText(formattedStringBuilder.toString());
                            mobileField.setSelection(mobileField.getText().toString().length());
                            mobileField.addTextChangedListener(this);
                            isFormatting = false;
                        }
                    } else {
                        // A deletion empties the field entirely instead of removing one character.
                        isFormatting = false;
                        mobileField.removeTextChangedListener(this);
                        mobileField.setText("");
                        mobileField.addTextChangedListener(this);
                    }
                }
            });

            // Set after the watcher is attached, so the stored number is shown formatted.
            mobileField.setText(mobileNumber);
        }


        dobField = view.findViewById(R.id.dob_tv);
        dobField.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            // The picker opens both on focus and on click: a first tap on an unfocused field only
            // gives it focus, and later taps on the already focused field arrive as clicks.
            dobField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        try {

                            if (dobField != null && !TextUtils.isEmpty(dobField.getText())) {
                                // Saved before the field is blanked so the picker's cancel button
                                // can bring it back; closing the picker any other way without a
                                // valid pick leaves it blank.
                                previousDob = dobField.getText().toString();
                            }

                            dobField.setText("");

                            hideKeyboard(dobField);

                            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date,
                                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (dobField != null) {
                                            dobField.setText(previousDob);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Dates after the current moment cannot be picked in the dialog; the
                            // date listener checks again as well.
                            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                            datePickerDialog.show();
                        }
                        catch (Exception e){
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            });
            // Same steps as the focus listener, for taps once the field already has focus.
            dobField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (dobField != null && !TextUtils.isEmpty(dobField.getText())) {
                            previousDob = dobField.getText().toString();
                        }

                        dobField.setText("");

                        hideKeyboard(dobField);

                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (dobField != null) {
                                        dobField.setText(previousDob);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                        datePickerDialog.show();
                    }
                    catch (Exception e){
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            });
            // Set after both listeners; setText does not change focus, so it opens no picker.
            dobField.setText(dobStr);
        }

        TextView genderTintField = view.findViewById(R.id.gender_tv);
        genderTintField.setVisibility(editable ? View.VISIBLE : View.GONE);

        genderSpinner = view.findViewById(R.id.spinner_gender);
        genderSpinner.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            // The same R.array.gender that genderIndex searches, so the index it returns matches
            // these rows.
            List<String> gendersList = Arrays.asList(this.getResources().getStringArray(R.array.gender));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, gendersList);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_row);
            genderSpinner.setAdapter(spinnerArrayAdapter);
            // The listener is added after this call, but a Spinner still reports its selection
            // once laid out, so selectedGender receives the initial value.
            genderSpinner.setSelection(genderIndex(genderStr));

            genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the row text itself, e.g. Male, which saveProfile converts to a code.
                    selectedGender = (String) parent.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        TextInputLayout employeeLayout = view.findViewById(R.id.employee_layout);
        employeeIdField = view.findViewById(R.id.employee_id);
        // When not editable the field is hidden together with its layout and its text cleared, so
        // saveProfile sends and stores an empty employee ID.
        employeeIdField.setText(editable ? employeeIdStr : "");
        employeeIdField.setVisibility(editable ? View.VISIBLE : View.GONE);
        employeeLayout.setVisibility(editable ? View.VISIBLE : View.GONE);

        // The address, city, state and zip fields follow the same pattern: hidden and empty when
        // not editable, so saveProfile then sends and stores empty strings for them.
        address1Field = view.findViewById(R.id.address_1);
        address1Field.setVisibility(editable ? View.VISIBLE : View.GONE);
        address1Field.setText(editable ? address1Str : "");

        address2Field = view.findViewById(R.id.address_2);
        address2Field.setVisibility(editable ? View.VISIBLE : View.GONE);
        address2Field.setText(editable ? address2Str : "");

        cityField = view.findViewById(R.id.city_tv);
        cityField.setVisibility(editable ? View.VISIBLE : View.GONE);
        cityField.setText(editable ? cityStr : "");

        stateField = view.findViewById(R.id.state_tv);
        stateField.setVisibility(editable ? View.VISIBLE : View.GONE);
        stateField.setText(editable ? stateStr : "");

        zipField = view.findViewById(R.id.zip_tv);
        zipField.setVisibility(editable ? View.VISIBLE : View.GONE);
        zipField.setText(editable ? zipStr : "");

        saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);

        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);



        // setupViews runs on the main thread from onCreateView, so this runs at once. Without the
        // side menu the save button gets weight 2 and cancel is removed from the layout; with it,
        // save gets weight 1 beside a visible cancel button.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!showSideMenu){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)saveButton.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 2;
                    saveButton.setLayoutParams(layoutParams);
                    cancelButton.setVisibility(View.GONE);
                }
                else{
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)saveButton.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 1;
                    saveButton.setLayoutParams(layoutParams);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });


        // Loads the stored photo URL, upgraded to https, with submit() so there is no view target;
        // the listener puts the result into profileImage itself and returns false to let Glide
        // finish its normal handling. A failed load shows the default user icon.
        Glide.with(getActivity())
                .load(AppUtils2.upgradeToHttps(profileImageUrl))
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>(){
                    private void showPlaceholder() {
                        profileImage.setVisibility(View.VISIBLE);
                        profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_user_profile));}
                    private void setDrawable(Drawable drawable) {
                        profileImage.setVisibility(View.VISIBLE);
                        profileImage.setImageDrawable(drawable);
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return this.showDrawable(resource, model, target, dataSource, isFirstResource);
                    }
                    public boolean showDrawable(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (profileImage != null) {
                            // View changes are posted to the main thread because the listener may
                            // be called on another thread.
                            getActivity().runOnUiThread(()->this.setDrawable(drawable)); }
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (profileImage != null) { getActivity().runOnUiThread(()->this.showPlaceholder()); }
                        return false;
                    }

                })
                .submit();
    }

    /**
     * Asks for camera and storage access before showing the source dialog; the dialog appears only
     * when both are granted, and a permanent denial does nothing.
     */
    void checkPermissionsAndPickImage() {
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(java.util.List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without showing a rationale lets the system permission prompt
                        // appear straight away.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImageSourceDialog(getActivity());
                        } else if (report.isAnyPermissionPermanentlyDenied()) {

                        }
                    }
                })
                .check();
    }


    /**
     * Copies each non-empty value from the server reply into its view and SecurePrefs, leaving
     * fields the reply omits as they were. The finally block always runs: it shows the reply's
     * message if there is one and goes to the dashboard even if a view update threw, so both the
     * save and the delete replies end on the dashboard. Callers pass a non-null model.
     */
    public void populateProfile(UserProfileModel userProfileModel){

        try{
           if(userProfileModel != null && userProfileModel.getData() != null){

               if(!TextUtils.isEmpty(userProfileModel.getData().getFirst_name())){
                   firstNameField.setText(userProfileModel.getData().getFirst_name());
                   SecurePrefs.getInstance().putString("first_name", userProfileModel.getData().getFirst_name());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getLast_name())){
                   lastNameField.setText(userProfileModel.getData().getLast_name());
                   SecurePrefs.getInstance().putString("last_name", userProfileModel.getData().getLast_name());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getDob())){
                   dobField.setText(userProfileModel.getData().getDob());
                   SecurePrefs.getInstance().putString("dob", userProfileModel.getData().getDob());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getGender())){
                   // The server form, e.g. m, is stored as is; genderIndex maps it to the spinner
                   // row, as it does the display string saveProfile stores.
                   genderSpinner.setSelection(genderIndex(userProfileModel.getData().getGender()));
                   SecurePrefs.getInstance().putString("gender", userProfileModel.getData().getGender());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getEmployee_id())){
                   employeeIdField.setText(userProfileModel.getData().getEmployee_id());
                   SecurePrefs.getInstance().putString("employee_id", userProfileModel.getData().getEmployee_id());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getAddress_line1())){
                   address1Field.setText(userProfileModel.getData().getAddress_line1());
                   SecurePrefs.getInstance().putString("address_line1", userProfileModel.getData().getAddress_line1());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getAddress_line2())){
                   address2Field.setText(userProfileModel.getData().getAddress_line2());
                   SecurePrefs.getInstance().putString("address_line2", userProfileModel.getData().getAddress_line2());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getCity())){
                   cityField.setText(userProfileModel.getData().getCity());
                   SecurePrefs.getInstance().putString("city", userProfileModel.getData().getCity());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getState())){
                   stateField.setText(userProfileModel.getData().getState());
                   SecurePrefs.getInstance().putString("state", userProfileModel.getData().getState());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getZipcode())){
                   zipField.setText(userProfileModel.getData().getZipcode());
                   SecurePrefs.getInstance().putString("zipcode", userProfileModel.getData().getZipcode());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getUrl())){

                   String url = userProfileModel.getData().getUrl();

                   // Glide is started only while the host activity is present and not finishing;
                   // otherwise the default icon is set directly.
                   if(url != null && getActivity() != null && !getActivity().isFinishing()){
                       Glide.with(getActivity()).load(AppUtils2.upgradeToHttps(url))
                               .diskCacheStrategy(DiskCacheStrategy.NONE)
                               .skipMemoryCache(true)
                               .placeholder(R.drawable.ic_user_profile)
                               .into(profileImage);
                   }
                   else{
                       profileImage.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_user_profile));
                   }
                   // Storing the URL makes showImageSourceDialog offer Delete Photo next time.
                   SecurePrefs.getInstance().putString("profile_image", userProfileModel.getData().getUrl());
               }

               if(!TextUtils.isEmpty(userProfileModel.getData().getMobile())){
                   mobileField.setText(userProfileModel.getData().getMobile());
                   SecurePrefs.getInstance().putString("mobile", userProfileModel.getData().getMobile());
               }

           }
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            if(!TextUtils.isEmpty(userProfileModel.getMessage())){
                Toast.makeText(getActivity(),userProfileModel.getMessage(),Toast.LENGTH_SHORT).show();
            }
            goToDashboard("Save");
        }
    }

    /**
     * Asks for the same two permissions and then opens the system picker for images; its result
     * arrives in onActivityResult under request code 1. A refusal does nothing.
     */
    public void pickFromGallery() {
        AnalyticsEvents.logNavigate(getActivity(),"GalleryImageCapture","Profile","ButtonClick",getResumeElapsedMillis());
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(java.util.List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 1);
                        }
                    }
                })
                .check();
    }

    /**
     * Picks a fresh millisecond-based name, points the camera at it through EXTRA_OUTPUT so the
     * photo is written to that file, and starts the camera under request code 0. Nothing happens
     * if permissions are refused or no app can handle the intent.
     */
    public void captureFromCamera() {
        AnalyticsEvents.logNavigate(getActivity(),"CameraImageCapture","Profile","ButtonClick",getResumeElapsedMillis());
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(java.util.List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            lastCameraImageName = System.currentTimeMillis() + ".jpg";
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraImageUri(lastCameraImageName));
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                })
                .check();
    }

    /**
     * Called when either request fails; dismisses the loading dialog and shows the error text, but
     * only while the host activity is present and not finishing.
     */
    @Override
    public void onFailure(APIBaseClass apiBaseClass, ConnectionResponse connectionResponse) {
        super.onFailure(apiBaseClass,connectionResponse);

        if(getActivity() != null && !getActivity().isFinishing()){

            LoadingDialog.dismissForActivity(getActivity());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getActivity(),connectionResponse.getErrorMessage(),Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * apiCode is the request code passed to send or removeProfileImage, which is why each branch
     * can cast apiBaseClass to that API class. Both branches move to the main thread before
     * touching views, and other codes only dismiss the dialog.
     */
    @Override
    public void onSuccess(APIBaseClass apiBaseClass,int apiCode) {

        LoadingDialog.dismiss();

        switch (apiCode) {
            case 56:
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(((SetUserProfileApi)apiBaseClass).getUserProfile() != null){
                                populateProfile(((SetUserProfileApi)apiBaseClass).getUserProfile());
                            }
                        }
                    });
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
            case 57:
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a reply with status 200 clears the stored photo URL;
                            // populateProfile stores a new one only if the reply carries a URL, so
                            // otherwise Delete Photo is no longer offered.
                            if(((RemoveProfileImageApi)apiBaseClass).getUserProfile() != null && ((RemoveProfileImageApi)apiBaseClass).getUserProfile().getStatus_code() == 200){
                                SecurePrefs.getInstance().putString("profile_image","");

                                populateProfile(((RemoveProfileImageApi)apiBaseClass).getUserProfile());
                            }
                        }
                    });
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
        }
    }


    /**
     * Request code 0 is the camera and 1 the gallery, as started in captureFromCamera and
     * pickFromGallery. The camera's reply intent is not read; its photo is found again from
     * lastCameraImageName, the name given through EXTRA_OUTPUT. A cancelled gallery pick does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:

                if (resultCode == Activity.RESULT_OK) {
                    fromCamera = true;

                    Uri imagePathUri = getCameraImageUri(lastCameraImageName);
                    startCrop(imagePathUri);
                } else {
                    setCancelledResult();
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = data.getData();
                    fromCamera = false;
                    startCrop(selectedImage);

                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    handleCropResult(data);
                } else {
                    setCancelledResult();
                }
                break;
            case UCrop.RESULT_ERROR:
                UCrop.getError(data);
                setCancelledResult();
                break;
            default:
                setCancelledResult();
        }

    }


    /**
     * The lint suppression covers switching on R.id values, which lint flags because resource ids
     * may not be constants in library modules. The photo goes through the permission check, save
     * proceeds only when validateInputs passes, and cancel goes straight to the dashboard without
     * saving.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.user_image:
                checkPermissionsAndPickImage();
                break;
            case R.id.save_btn:
                hideKeyboard(saveButton);
                if (validateInputs()) {
                    AnalyticsEvents.logUserActionWithScreen(getActivity(), "ButtonClick", "Save", "Profile", "Profile");
                    saveProfile();
                }
                break;
            case R.id.cancel_btn:
                hideKeyboard(cancelButton);
                AnalyticsEvents.logUserActionWithScreen(getActivity(), "ButtonClick", "Cancel", "Profile", "Profile");
                goToDashboard("Cancel");
                break;
        }

    }

    /**
     * SideMenu defaults to false when the argument is missing; it is read here, before
     * onCreateView, because setupViews uses it to lay out the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            if(getArguments().containsKey("SideMenu")){
                showSideMenu = getArguments().getBoolean("SideMenu",false);
            }
        }
    }

    /**
     * Every new view is wired up and prefilled from SecurePrefs by setupViews before it is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.user_profile_layout, container, false);

        setupViews(view);

        return view;
    }

    /**
     * Hides the keyboard when the screen is left, using the save button as the view to hide it
     * for.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(saveButton != null){
                        hideKeyboard(saveButton);
                    }
                }
            });
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }
}
