/*
 * Tests push handling and the message inbox together. A push is built as an FCM data message,
 * turned into an intent and handed to a newly created StriveFirebaseMessagingService. The test
 * then reads the posted notification and fires its content intent to follow where it leads. Inbox
 * tests sign in, switch the bottom bar to Messages and read the NotificationListFragment's rows.
 * Read and opened states are checked in the backend's user JSON through message(). Most server
 * effects arrive later, so checks poll with Await.until instead of asserting at once.
 */
package messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.SplashActivity;
import com.rennetra.services.StriveFirebaseMessagingService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.NotificationFragment;
import app.fragments.NotificationListFragment;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/**
 * Push messages as Firebase Messaging delivers them to the app's service, and the message inbox
 * the backend stand-in keeps: reading, marking read, reporting an opened push, the device token.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * One general message, unread, not deleted and with no expiry. Tests derive variants from it
     * by text replacement, which depends on the exact substrings written here.
     */
    private static final String FLU_SHOTS = "{\"id\":703,\"notification_type\":\"1\",\"title\":\"Flu shots\",\"summary\":\"At the office\","
            + "\"message\":\"Free flu shots on Friday.\",\"url\":\"https://app.portal.example/pages/about\",\"is_read\":0,\"is_delete\":0,"
            + "\"message_type\":\"general\",\"published_on\":\"2024-06-01 09:00:00\",\"valid_from\":\"2024-06-01 09:00:00\",\"expiry_date\":\"\",\"thumbnail\":\"\"}";

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void pushIsNotifiedAndOpensItsMessage() throws Exception {
        SignIn.signIn();
        Backend.setUserField(SignIn.EMAIL, "messages", "[" + FLU_SHOTS + "]");
        // The push's badge 3 must become the stored unread count; id 703 ties the notification to
        // the seeded message.
        deliver(push("703", "3", "Free flu shots on Friday."));
        assertEquals(3, SecurePrefs.getInstance().getInt("unread_count", -1));
        Notification notification = latestNotification();
        assertEquals("Free flu shots on Friday.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts an activity, which Screens.next picks up as a
        // BaseActivity.
        notification.contentIntent.send();
        BaseActivity opened = Screens.next(BaseActivity.class);
        Await.until("the message", () -> shown(opened) instanceof NotificationFragment
                && texts(shown(opened)).equals(List.of("Flu shots", "Free flu shots on Friday.")));
        // Opening the message from the push must also mark it read on the server.
        Await.until("read on the server", () -> message(703).get("is_read").getAsInt() == 1);
    }

    @Test
    public void inboxShowsTheServersMessagesNewestFirst() {
        BaseActivity hub = SignIn.signIn();
        Fragment inbox = openInbox(hub);
        Await.until("the messages", () -> texts(inbox).containsAll(List.of("Open enrollment", "Choose your plans", "New dental plan")));
        // Open enrollment must appear above New dental plan in the list, and exactly one fetch of
        // the message list is expected.
        assertTrue(texts(inbox).indexOf("Open enrollment") < texts(inbox).indexOf("New dental plan"));
        assertEquals(1, Backend.requestCount("/api/v7/getMessages"));
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() {
        // Seeded before sign-in, so the first inbox fetch already returns this message.
        Backend.setUserField(SignIn.EMAIL, "messages", "[" + FLU_SHOTS + "]");
        BaseActivity hub = SignIn.signIn();
        Fragment inbox = openInbox(hub);
        Await.until("the message", () -> texts(inbox).contains("Flu shots"));

        // row() lays the list out first, so the row's view holder exists to be clicked.
        row(inbox, 0).performClick();
        Await.until("the message's screen", () -> shown(hub) instanceof NotificationFragment
                && texts(shown(hub)).equals(List.of("Flu shots", "Free flu shots on Friday.")));
        Await.until("read on the server", () -> message(703).get("is_read").getAsInt() == 1);
        // Back must return to the inbox, not leave the hub.
        hub.onBackPressed();
        Await.until("the inbox again", () -> shown(hub) instanceof NotificationListFragment);
    }

    /** A request in a handshake key the server has let run out (401) is sent again after a new handshake. */
    @Test
    public void inboxAndReadMarkAreSentAgainAfterTheKeyRunsOut() {
        Backend.setUserField(SignIn.EMAIL, "messages", "[" + FLU_SHOTS + "]");
        BaseActivity hub = SignIn.signIn();
        // The keys are expired after sign-in, so the inbox fetch gets a 401 and must redo the
        // handshake. The message appearing shows that the retried request worked.
        Backend.expireKeys();
        Fragment inbox = openInbox(hub);
        Await.until("the message", () -> texts(inbox).contains("Flu shots"));

        // Expired again, so the read mark has to go through the same retry.
        Backend.expireKeys();
        row(inbox, 0).performClick();
        Await.until("read on the server", () -> message(703).get("is_read").getAsInt() == 1);
    }

    /** Signed in on another device (43 in the reply), the inbox says so. */
    @Test
    public void inboxTellsOfASignInElsewhere() {
        BaseActivity hub = SignIn.signIn();
        // Marked as signed in elsewhere before the inbox loads, so the inbox's fetch is the
        // request that gets the reply.
        Backend.signInElsewhere(SignIn.EMAIL);
        openInbox(hub);
        Await.until("the multi-login alert", () -> Screens.dialogShowing(hub.getString(R.string.multi_login_alert)) != null);
    }

    @Test
    public void pushOpenedWhileSignedOutIsReportedAtTheStart() throws Exception {
        // No sign-in before this push, which sets up the signed-out path.
        deliver(push("701", "1", "Open enrollment runs through the end of the month."));
        latestNotification().contentIntent.send();
        // Waits up to 5000 ms for the next started activity; while signed out, it must be the
        // splash screen.
        Intent start = Screens.nextIntent(5_000);
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());

        // Running the splash activity is what reports the opened push. It is recorded as is_opened
        // while is_read stays 0.
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        Await.until("the opened report", () -> message(701).has("is_opened"));
        assertEquals(0, message(701).get("is_read").getAsInt());
    }

    @Test
    public void refreshedPushTokenIsRegistered() {
        SignIn.signIn();
        // A NEW_TOKEN intent with the token extra hands the service a new token. It must be stored
        // locally as device_id and also sent to the server.
        service().handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-42"));
        assertEquals("fcm-token-42", SecurePrefs.getInstance().getString("device_id", ""));
        Await.until("the token on the server", () -> "fcm-token-42".equals(user().get("device_id").getAsString()));
    }

    /** Only rows valid now, not expired and not deleted are listed; a push without a count or text changes nothing. */
    @Test
    public void inboxListsOnlyCurrentMessagesAndAPushNeedsItsFields() {
        // later moves the valid_from value (the one followed by expiry) into the future, deleted
        // sets is_delete, and expired sets an expiry a day after publication. Each variant also
        // gets its own id and title, so only Flu shots is still current.
        String later = FLU_SHOTS.replace("703", "704").replace("Flu shots", "Not yet").replace("2024-06-01 09:00:00\",\"expiry", "2099-01-01 09:00:00\",\"expiry");
        String deleted = FLU_SHOTS.replace("703", "705").replace("Flu shots", "Deleted").replace("\"is_delete\":0", "\"is_delete\":1");
        String expired = FLU_SHOTS.replace("703", "706").replace("Flu shots", "Expired").replace("\"expiry_date\":\"\"", "\"expiry_date\":\"2024-06-02 09:00:00\"");
        Backend.setUserField(SignIn.EMAIL, "messages", "[" + String.join(",", FLU_SHOTS, later, deleted, expired) + "]");
        BaseActivity hub = SignIn.signIn();
        Fragment inbox = openInbox(hub);
        Await.until("the messages", () -> texts(inbox).contains("Flu shots"));
        // The message and the list's closing row.
        assertEquals(2, ((RecyclerView) inbox.getView().findViewById(R.id.dynamic_id_card_recycler_view)).getAdapter().getItemCount());

        // The count before the push, to compare with the count after it.
        int unread = SecurePrefs.getInstance().getInt("unread_count", -1);
        // No id, a badge that is not a number and no body. Such a push must leave the count alone
        // and post no notification.
        deliver(push(null, "many", null));
        assertEquals(unread, SecurePrefs.getInstance().getInt("unread_count", -1));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** A data message as the FCM server sends it (the app's type key is msg_type: FCM reserves message_type). */
    private static RemoteMessage push(String id, String badge, String body) {
        // The message id joins the id and the badge, so two pushes built here with different
        // values get different ids.
        RemoteMessage.Builder message = new RemoteMessage.Builder("1023@fcm.googleapis.com").setMessageId("m-" + id + badge)
                .addData("badge", badge).addData("msg_type", "general");
        // Optional fields are left out entirely rather than added as null.
        if (id != null) {
            message.addData("notification_id", id);
        }
        if (body != null) {
            message.addData("body", body);
        }
        return message.build();
    }

    /** Hands the message to the app's service as Firebase Messaging does on its arrival. */
    private static void deliver(RemoteMessage message) {
        // message.toIntent() supplies the extras, and RECEIVE is the action the messaging service
        // handles for incoming messages.
        service().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(message.toIntent()));
    }

    private static StriveFirebaseMessagingService service() {
        // Each call builds a new service instance and runs its onCreate.
        return Robolectric.buildService(StriveFirebaseMessagingService.class).create().get();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification latestNotification() {
        // The last notification posted; this throws an index error if none was posted.
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    /** The Messages tab of the bottom bar, as a tap selects it. */
    private static Fragment openInbox(BaseActivity hub) {
        // bottomNavigationView is a static field of BaseActivity, so this acts on the current
        // activity's bar. Item 2 is expected to open the inbox.
        BaseActivity.bottomNavigationView.setSelectedItemId(2);
        Await.until("the inbox", () -> shown(hub) instanceof NotificationListFragment);
        return shown(hub);
    }

    private static View row(Fragment inbox, int position) {
        RecyclerView list = inbox.getView().findViewById(R.id.dynamic_id_card_recycler_view);
        // Measures and lays the list out at 800 by 2000 pixels so the RecyclerView binds its
        // visible rows. Without layout, findViewHolderForAdapterPosition returns null for a row
        // never bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment shown(BaseActivity hub) {
        // container_body holds the fragment of the screen currently shown.
        return hub.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static List<String> texts(Fragment fragment) {
        return Screens.texts(fragment.getView());
    }

    private static JsonObject user() {
        // Parses the backend's stored JSON on every call, so each poll sees the latest state.
        return JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject();
    }

    /**
     * A linear search by id that throws AssertionError instead of returning null, so a missing id
     * fails with its number.
     */
    private static JsonObject message(int id) {
        for (JsonElement message : user().getAsJsonArray("messages")) {
            if (message.getAsJsonObject().get("id").getAsInt() == id) {
                return message.getAsJsonObject();
            }
        }
        // Naming the id lets a failing poll show which message was absent.
        throw new AssertionError("no message " + id);
    }
}
