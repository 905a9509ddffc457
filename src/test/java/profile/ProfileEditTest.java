/*
 * Drives the profile edit screen in Robolectric against the test backend: opening it from the
 * toolbar picture, refusing bad fields, and replacing or removing the profile photo. Each photo
 * test goes down the same chain: a photo dialog item is chosen, the gallery or camera intent
 * started by the app is answered with a generated bitmap, the crop activity is built from the next
 * started intent and its result fed back, and Save is tapped only once the fragment holds the
 * encoded photo. Results are checked in the backend's user JSON, the profile_image preference and
 * the size of the image the server returns.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.DashboardFragment;
import app.fragments.ProfileEditFragment;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;
import tools.Hub;

/** The profile: opened from the toolbar picture, edited and saved with a new photo, the photo removed. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Before
    public void backend() {
        // The stub server is started and its data cleared before every test, so request counts and
        // stored users start fresh.
        Backend.start();
        Backend.reset();
    }

    /** A gallery photo is cropped, squared by FFmpeg and sent with the edited fields; the server keeps both. */
    @Test
    public void editsTheProfileWithANewPhotoThenRemovesThePhoto() throws Exception {
        BaseActivity hub = SignIn.signIn();
        Fragment screen = openProfile(hub);
        // The user's stored fields are shown prefilled before anything is edited.
        assertTrue(Screens.texts(screen.getView()).containsAll(List.of("Alex", "Morgan", "(217) 555-0100", "Springfield")));
        ((EditText) screen.getView().findViewById(R.id.city_tv)).setText("Chicago");

        // Camera and storage permissions are granted before the picture is tapped, as the photo
        // choices ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Hub.tap(hub, R.id.user_image);
        // Item 0 of the photo dialog is the gallery, which the app answers with an ACTION_PICK
        // intent.
        chooseInDialog(0);
        Intent pick = Hub.started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery app hands back a shared file: a 40 x 60 picture.
        File picked = new File(hub.getCacheDir(), "gallery/beach.png");
        // The folder under the cache dir is created first so the PNG can be written; FileProvider
        // then gives a content URI for it under the authority string passed here.
        picked.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick's result is delivered as if the gallery returned it; the app responds by
        // starting the crop screen, which cropAndSave picks up as the latest started intent.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(hub, "com.recode.woodruff", picked)));
        Bitmap uploaded = cropAndSave(hub, screen);
        JsonObject stored = JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject();
        assertEquals("Chicago", stored.get("city").getAsString());
        // The mobile number, shown formatted on screen, is stored as digits only.
        assertEquals("2175550100", stored.get("mobile").getAsString());
        // 40 x 60 fitted in a square of its width keeps its shape: 27 x 40.
        assertEquals(40, uploaded.getHeight());
        // The tolerance of 1 covers rounding: 40 × 40 / 60 = 26.7.
        assertEquals(27, uploaded.getWidth(), 1);

        // The photo is offered for removal now; the server and the app drop it.
        openProfile(hub);
        Hub.tap(hub, R.id.user_image);
        // Item 2 is the removal choice; Save is not tapped, yet the flow ends on the dashboard.
        chooseInDialog(2);
        Await.until("the dashboard after the removal", () -> Hub.shown(hub) instanceof DashboardFragment);
        // After removal both the local preference and the server's profile_url are empty strings.
        assertEquals("", SecurePrefs.getInstance().getString("profile_image", ""));
        assertEquals("", JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject().get("profile_url").getAsString());
    }

    /** A camera photo is squared into a file of its own and uploaded; a second one replaces it. */
    @Test
    public void cameraPhotosAreUploadedAndReplaced() throws Exception {
        BaseActivity hub = SignIn.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE so the package manager
        // resolves the capture intent; otherwise no app would match it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device.camera";
        camera.activityInfo.name = "device.camera.Capture";
        shadowOf(hub.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Bitmap first = takePhoto(hub, 60, 90);
        // The first photo's URL is kept to show the second upload stores a different one.
        String firstUrl = SecurePrefs.getInstance().getString("profile_image", "");
        assertEquals(60, first.getHeight());
        // A 60 × 90 photo fitted in a 60 square: 60 × 60 / 90 = 40 wide, give or take 1.
        assertEquals(40, first.getWidth(), 1);
        Bitmap second = takePhoto(hub, 30, 30);
        assertNotEquals(firstUrl, SecurePrefs.getInstance().getString("profile_image", ""));
        // A square 30 × 30 photo keeps its width of 30.
        assertEquals(30, second.getWidth());
    }

    /** Profile, photo, Camera: the camera app writes a width x height JPEG where the app asked. */
    private static Bitmap takePhoto(BaseActivity hub, int width, int height) throws Exception {
        Fragment screen = openProfile(hub);
        Hub.tap(hub, R.id.user_image);
        // Item 1 of the photo dialog is the camera.
        chooseInDialog(1);
        Intent capture = Hub.started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The capture intent carries the target URI in EXTRA_OUTPUT; the JPEG is written there, as
        // a camera app would.
        try (OutputStream out = hub.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the photo exists only in the file written above.
        shadowOf(hub).receiveResult(capture, Activity.RESULT_OK, null);
        return cropAndSave(hub, screen);
    }

    /** Done on the crop screen, then Save once the photo is squared by FFmpeg and encoded; returns what the server keeps. */
    private static Bitmap cropAndSave(BaseActivity hub, Fragment screen) throws Exception {
        Intent crop = Hub.started();
        // Robolectric does not run the started activity, so UCropActivity is built from the crop
        // intent here.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ArrayList<View> done = new ArrayList<>();
        // The Done button is found by its text and clicked, which sets the cropper's result code
        // and intent.
        cropper.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        shadowOf(hub).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The photo is encoded off the main thread; Save waits for it as a user would.
        java.lang.reflect.Field photo = ProfileEditFragment.class.getDeclaredField("base64Image");
        photo.setAccessible(true);
        Await.until("the encoded photo", 20_000, () -> !((String) get(photo, screen)).isEmpty());
        Hub.tap(hub, R.id.save_btn);
        Await.until("the dashboard after saving", () -> Hub.shown(hub) instanceof DashboardFragment);
        String photoUrl = SecurePrefs.getInstance().getString("profile_image", "");
        // The stored preference must equal the portal base followed by the server's relative
        // profile_url.
        assertEquals("https://app.portal.example" + JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject().get("profile_url").getAsString(), photoUrl);
        // The image is downloaded from that URL so its width and height can be checked.
        try (InputStream in = new URL(photoUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The screen refuses an empty first name, a name with digits and a short mobile number, and sends nothing. */
    @Test
    public void requiredFieldsLeftEmptyOrWrongAreRefused() {
        BaseActivity hub = SignIn.signIn();
        View form = openProfile(hub).getView();
        EditText first = form.findViewById(R.id.fname);
        EditText last = form.findViewById(R.id.lname);
        EditText mobile = form.findViewById(R.id.mobile);
        // Three refusals in turn, each fixed before the next: empty first name, a digit in the
        // last name, then a six-digit mobile.
        first.setText("");
        Hub.tap(hub, R.id.save_btn);
        assertEquals(hub.getString(R.string.enter_first_name_1), String.valueOf(first.getError()));
        first.setText("Alex");
        last.setText("M0rgan");
        Hub.tap(hub, R.id.save_btn);
        assertEquals(hub.getString(R.string.name_not_valid), String.valueOf(last.getError()));
        last.setText("Morgan");
        mobile.setText("");
        // Cleared, then appended as typed input, so the field's formatting applies; six digits
        // show as (555) 012-.
        mobile.append("555012");
        assertEquals("(555) 012-", mobile.getText().toString());
        Hub.tap(hub, R.id.save_btn);
        assertEquals(hub.getString(R.string.mobile_error), String.valueOf(mobile.getError()));
        // No edit request reached the server for any of the refused saves, and the edit screen is
        // still shown.
        assertEquals(0, Backend.requestCount("/api/v6/edit_employee"));
        assertTrue(Hub.shown(hub) instanceof ProfileEditFragment);
    }

    private static Fragment openProfile(BaseActivity hub) {
        hub.findViewById(R.id.toolbar_profile_iv).performClick();
        // Idling the main looper runs the fragment transaction the click posted, so the edit
        // fragment is shown before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Hub.shown(hub) instanceof ProfileEditFragment);
        return Hub.shown(hub);
    }

    private static void chooseInDialog(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view comes from the adapter, and position and id are both the item index; the
        // looper is idled so the choice's effects run before returning.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object get(java.lang.reflect.Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            // The checked exception becomes an AssertionError so the reader can be called inside
            // an Await lambda.
            throw new AssertionError(e);
        }
    }
}
