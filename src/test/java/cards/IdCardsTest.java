/*
 * Exercises the member's own ID card screens against the test Backend: listing, the multi-login
 * alert, an error-page failure, adding a card with gallery and camera photos through the crop
 * screen, preview, swipe-to-delete, share, download, and the one-time upload of photos stored in
 * AppUtils' card directories. Each test restarts and resets the backend, signs in through Ui with
 * the runtime permissions it chooses, and reaches IdCardListFragment from the dashboard tile. It
 * then checks both the screen and the user JSON the backend keeps. The helpers find a row by its
 * text, read a card from that JSON, make solid-colour photos, and answer the intents and results
 * the app exchanges.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ImagePreviewActivity;
import com.tarento.android.bean.ConnectionResponse;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.fragments.DynamicIdCardFragment;
import app.fragments.IdCardListFragment;
import app.util.AppUtils;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The member's own ID cards: the list, adding one with photos, preview, delete, share, download, the old photos' upload. */
@RunWith(RobolectricTestRunner.class)
public class IdCardsTest {

    /**
     * Read and write storage, granted together in most tests; downloadSavesThePdf grants only read
     * at first, so that the app has to ask.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void backend() {
        // Resetting for every test keeps request counts such as those for store_id_card_images
        // starting fresh within each test.
        Backend.start();
        Backend.reset();
    }

    /** Signs in (storage allowed, as after an earlier visit) and opens the cards from the dashboard tile. */
    private static IdCardListFragment cards(BaseActivity hub) {
        // The tile is tapped by its text. The fragment attaches before the server replies, so the
        // list counts as loaded only once a "Medical Card" row appears.
        Ui.tap(hub.findViewById(R.id.gl), "ID Cards");
        IdCardListFragment list = Ui.await(hub, IdCardListFragment.class);
        Await.until("the server's cards", () -> Screens.texts(list.getView()).contains("Medical Card"));
        return list;
    }

    private static BaseActivity signedIn(String... permissions) {
        // Permissions are granted on the application's shadow before sign-in, so the hub sees them
        // from its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return Ui.signedIn();
    }

    /**
     * Searches only the RecyclerView's current child views, not the adapter's data, so a row that
     * is not laid out is reported missing; the error lists every visible text.
     */
    private static View row(IdCardListFragment list, String name) {
        RecyclerView rows = list.getView().findViewById(R.id.dynamic_id_card_recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name + " in " + Screens.texts(rows));
    }

    private static JsonObject card(String name) {
        // Parses the backend's user record anew on each call, so the result reflects deletes and
        // uploads. Returns null when no card has exactly that name, which the delete test waits
        // for.
        for (JsonElement card : JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject().getAsJsonArray("id_cards")) {
            if (card.getAsJsonObject().get("name").getAsString().equals(name)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void listShowsTheServersCards() {
        IdCardListFragment list = cards(signedIn(STORAGE));
        RecyclerView rows = list.getView().findViewById(R.id.dynamic_id_card_recycler_view);
        // The expected order is the order the rows display in.
        assertEquals(Arrays.asList("Dental Card", "Medical Card"), Screens.texts(rows));
    }

    @Test
    public void listSignedInElsewhereShowsTheMultiLoginAlert() {
        BaseActivity hub = signedIn(STORAGE);
        // The account is signed in elsewhere only after the hub is up, so the request fired by the
        // tile tap is the first one to meet the other session.
        Backend.signInElsewhere(SignIn.EMAIL);
        Ui.tap(hub.findViewById(R.id.gl), "ID Cards");
        Await.until("the multi-login alert", () -> Screens.dialogShowing(hub.getString(R.string.multi_login_alert)) != null);
    }

    /** A proxy's HTML error page in place of the reply, handed to the screen's failure callback, leaves the list open. */
    @Test
    public void listFailureWithAnErrorPageBodyIsToldQuietly() {
        BaseActivity hub = signedIn(STORAGE);
        IdCardListFragment list = cards(hub);
        // The failure callback gets an HTML body in place of JSON and null as its first argument;
        // the only check is that the fragment is still resumed once the main looper drains.
        ConnectionResponse page = new ConnectionResponse();
        page.setResponseString("<html><body>Service unavailable</body></html>");
        list.onFailure(null, page);
        shadowOf(hub.getMainLooper()).idle();
        assertTrue(list.isResumed());
    }

    /** A name and two photos: the front picked from the gallery, the back taken with the camera; each cropped, scaled and compressed. */
    @Test
    public void addCardWithGalleryAndCameraPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity hub = signedIn(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        cards(hub).getView().findViewById(R.id.add_card_btn).performClick();
        DynamicIdCardFragment edit = Ui.await(hub, DynamicIdCardFragment.class);

        // The rules of Save: a name, then a front photo.
        Ui.tap(edit.getView(), "Save");
        // The first Save, with no name, records its toast. The second Save, with a name but no
        // photo, must show a different toast and send no upload.
        String noName = ShadowToast.getTextOfLatestToast();
        ((EditText) edit.getView().findViewById(R.id.id_card_name_value)).setText("Vision Card");
        Ui.tap(edit.getView(), "Save");
        assertFalse(ShadowToast.getTextOfLatestToast().equals(noName));
        assertEquals(0, Backend.requestCount("/api/v5/store_id_card_images"));

        edit.getView().findViewById(R.id.front_id_card_image).performClick();
        // Picking the gallery option in the chooser dialog makes the app start ACTION_PICK, which
        // Screens.nextIntent waits up to 5000 ms to catch.
        Ui.answer("Choose from the Gallery");
        Intent pick = Screens.nextIntent(5000);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The JPEG is written to the cache and returned as a FileProvider content URI under the
        // app's authority, the kind of URI a gallery returns.
        File picked = new File(app.getCacheDir(), "gallery/front.jpg");
        picked.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picked)) {
            photo(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered for this same pick Intent, so it reaches the request code the
        // app is waiting on.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(FileProvider.getUriForFile(app, "com.recode.woodruff", picked)));
        crop(hub);
        // The encoded photo is a static field that gets set after cropping, asynchronously, so the
        // test polls for up to 20 s.
        Await.until("the front photo ready", 20_000, () -> encoded("frontImageBase64"));

        // The phone's camera app writes the photo where the app asked (a file provider URI).
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A fake activity answering ACTION_IMAGE_CAPTURE in the DEFAULT category lets the package
        // manager resolve the app's capture intent.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        edit.getView().findViewById(R.id.back_id_card_image).performClick();
        Ui.answer("Take Image");
        Intent shot = Screens.nextIntent(5000);
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.recode.woodruff", output.getAuthority());
        // The test writes the photo into the URI the app put in EXTRA_OUTPUT. It then returns
        // RESULT_OK with no data Intent, because the photo already sits at that URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(hub).receiveResult(shot, Activity.RESULT_OK, null);
        crop(hub);
        Await.until("the back photo ready", 20_000, () -> encoded("backImageBase64"));

        Ui.tap(edit.getView(), "Save");
        IdCardListFragment list = Ui.await(hub, IdCardListFragment.class);
        Await.until("the new card listed", () -> Screens.texts(list.getView()).contains("Vision Card"));
        // The server stores the saved card's front and back as .jpg file names.
        JsonObject saved = card("Vision Card");
        assertTrue(saved.get("front").getAsString().endsWith(".jpg"));
        assertTrue(saved.get("back").getAsString().endsWith(".jpg"));
    }

    /** The photo is ready to send once the app has encoded it (the user sees the picture before that). */
    private static boolean encoded(String field) {
        try {
            // Reads the private static field by reflection. A field that does not exist throws
            // AssertionError instead of returning false, so a renamed field fails the test at
            // once.
            java.lang.reflect.Field value = DynamicIdCardFragment.class.getDeclaredField(field);
            value.setAccessible(true);
            return value.get(null) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The crop screen the app started: the user accepts it, and its result goes back to the app. */
    private static void crop(BaseActivity hub) {
        // The next started intent is the crop request. UCropActivity is built from it directly and
        // its Done is tapped, and the crop's own result code and Intent go back to the hub as the
        // result of that same request.
        Intent request = Screens.nextIntent(5000);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        Ui.tap(crop.getWindow().getDecorView(), "Done");
        shadowOf(hub).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static Bitmap photo(int color) {
        // A 600 x 400 ARGB_8888 bitmap filled with one colour; each test gives each photo its own
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void previewShowsTheCardImage() {
        BaseActivity hub = signedIn(STORAGE);
        row(cards(hub), "Medical Card").findViewById(R.id.id_card_image).performClick();
        DynamicIdCardFragment edit = Ui.await(hub, DynamicIdCardFragment.class);
        assertEquals("Medical Card", ((EditText) edit.getView().findViewById(R.id.id_card_name_value)).getText().toString());
        edit.getView().findViewById(R.id.front_id_card_image).performClick();
        Intent intent = Screens.nextIntent(5000);
        // The preview gets the front image's URL in the extra "id_card_preview_uri". The wait ends
        // only when a drawable with an intrinsic width of 320 is set, which rules out any drawable
        // of another width shown earlier.
        assertEquals("https://app.portal.example/files/cards/501-front.png", intent.getStringExtra("id_card_preview_uri"));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        ImageView image = preview.findViewById(R.id.previewed_image);
        Await.until("the card image", () -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 320);
    }

    /** A swipe asks first: No brings the card back, Yes deletes it on the server. */
    @Test
    public void swipeAndConfirmDeletesTheCard() {
        BaseActivity hub = signedIn(STORAGE);
        IdCardListFragment list = cards(hub);
        String question = "Are you sure you want to delete Dental Card?";
        swipeLeft(list, row(list, "Dental Card"));
        // No dismisses the question, and after 500 ms the swiped row is back in the list; the
        // server still has the card.
        Ui.answer(hub.getString(R.string.no));
        Ui.pass(500);
        assertTrue(Screens.texts(list.getView()).contains("Dental Card"));
        assertNotNull(card("Dental Card"));

        swipeLeft(list, row(list, "Dental Card"));
        // The second swipe asks again, and Yes deletes the card. The list is checked only after
        // polling shows the card gone from the backend JSON.
        assertNotNull(Ui.dialogWith(question));
        Ui.answer(hub.getString(R.string.yes));
        Await.until("the card deleted on the server", () -> card("Dental Card") == null);
        assertEquals(Arrays.asList("Medical Card"), Screens.texts(list.getView().findViewById(R.id.dynamic_id_card_recycler_view)));
    }

    private static void swipeLeft(IdCardListFragment list, View card) {
        RecyclerView rows = list.getView().findViewById(R.id.dynamic_id_card_recycler_view);
        // The swipe starts 10 px inside the right edge at the row's vertical centre and makes ten
        // moves 20 ms apart, each a tenth of the width further left. For a width of 800 the moves
        // run 710, 630 and on to -10, and the finger lifts at x = 10 after 220 ms; then 1000 ms
        // pass for the swipe animation.
        float y = card.getTop() + card.getHeight() / 2f;
        float x = rows.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x - step * rows.getWidth() / 10f, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 10, y, 0));
        Ui.pass(1000);
    }

    /** The provider gets a link, valid 30 minutes, that serves the card as a PDF without sign-in. */
    @Test
    public void shareSendsADownloadLink() throws Exception {
        BaseActivity hub = signedIn(STORAGE);
        row(cards(hub), "Medical Card").findViewById(R.id.share_btn).performClick();
        // The started intent is a chooser whose EXTRA_INTENT holds the ACTION_SEND.
        Intent share = Screens.nextIntent(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("valid for 30 minutes"));
        String link = text.substring(text.indexOf("https://"), text.indexOf(".pdf") + 4);
        try (InputStream pdf = new URL(link).openStream()) {
            assertEquals("%PDF", new String(pdf.readNBytes(4), "US-ASCII"));
        }
    }

    /** Without storage permission the app asks for it and downloads nothing; with it, DownloadManager saves Downloads/<card>.pdf. */
    @Test
    public void downloadSavesThePdf() {
        // With read permission only, the tap must lead to a permission request and must queue no
        // download.
        BaseActivity hub = signedIn(Manifest.permission.READ_EXTERNAL_STORAGE);
        IdCardListFragment list = cards(hub);
        DownloadManager downloads = (DownloadManager) hub.getSystemService(Context.DOWNLOAD_SERVICE);
        row(list, "Medical Card").findViewById(R.id.download_btn).performClick();
        Await.until("the permission asked", () -> shadowOf(hub).getLastRequestedPermission() != null);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Once both permissions are granted, the same tap queues exactly one request, which
        // downloads from the server's pdf path into the Downloads directory under the card's name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        row(list, "Medical Card").findViewById(R.id.download_btn).performClick();
        Await.until("the download queued", () -> shadowOf(downloads).getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertTrue(request.getUri().toString().startsWith("https://app.portal.example/files/pdf/"));
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/Medical Card.pdf"));
    }

    /** Card photos an older version kept on the device go up once, when the user first allows storage. */
    @Test
    public void storedCardPhotosUploadOnce() throws Exception {
        // Signs in with no storage permission and writes three photos: front and back in the
        // dental directory and a front in the vision directory.
        BaseActivity hub = Ui.signedIn();
        String[] photos = {AppUtils.getDentalDirectory() + "/Dental-front.jpg", AppUtils.getDentalDirectory() + "/Dental-back.jpg",
                AppUtils.getVisionDirectory() + "/Vision-front.jpg"};
        for (String path : photos) {
            new File(path).getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(path)) {
                photo(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Ui.tap(hub.findViewById(R.id.gl), "ID Cards");
        // Grants whatever the app asked for, and then reports the result to the hub directly, as
        // the system dialog would.
        ShadowActivity.PermissionsRequest asked = shadowOf(hub).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and PERMISSION_GRANTED is 0, so every permission reads as
        // granted.
        hub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        IdCardListFragment list = Ui.await(hub, IdCardListFragment.class);
        Await.until("the uploaded cards listed", () -> Screens.texts(list.getView()).contains("Vision Card"));
        // Two uploads for three photos: one request per card directory, not one per photo.
        assertEquals(2, Backend.requestCount("/api/v5/store_id_card_images"));
        assertFalse(card("Vision Card").get("front").getAsString().isEmpty());

        hub.onBackPressed();
        Ui.await(hub, app.fragments.DashboardFragment.class);
        cards(hub);
        // Reopening the list after Back sends no further upload, so the stored photos go up only
        // once.
        assertEquals(2, Backend.requestCount("/api/v5/store_id_card_images"));
    }
}
