package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.AddFamilyMemberFragment;
import app.fragments.DashboardFragment;
import app.fragments.FeedbackFragment;
import app.fragments.InviteFamilyMembersFragment;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;
import tools.Hub;

/**
 * Rating and feedback: after the user has used a service, the next screen asks for a rating; yes
 * sends a rating and opens the store, no leads to the feedback form, whose message is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void ratingTheAppSendsARatingAndOpensTheStore() {
        BaseActivity hub = askedToRate();
        Prompts.tap(hub.getString(R.string.yes));
        Await.until("the store page", () -> {
            Intent started = Hub.started();
            return started != null && ("market://details?id=" + hub.getPackageName()).equals(started.getDataString());
        });
        JsonObject rating = feedback().get(0).getAsJsonObject();
        assertEquals("rating", rating.get("feedback_type").getAsString());
        assertEquals("android", rating.get("device_type").getAsString());
        assertFalse(user().get("show_feedback").getAsBoolean());
    }

    /** "No" opens the feedback form; an empty message is refused, a written one reaches the server. */
    @Test
    public void decliningToRateLeadsToFeedbackThatIsSent() {
        BaseActivity hub = askedToRate();
        Prompts.tap(hub.getString(R.string.no));
        assertTrue(Hub.shown(hub) instanceof FeedbackFragment);
        EditText message = Hub.shown(hub).getView().findViewById(R.id.feedback_value);
        Hub.tap(hub, R.id.save_btn);
        assertEquals("Feedback Field cannot be empty!", String.valueOf(message.getError()));

        message.setText("  Please add dental plan details.  ");
        assertEquals("35/500", ((android.widget.TextView) Hub.shown(hub).getView().findViewById(R.id.count_text)).getText().toString());
        Hub.tap(hub, R.id.save_btn);
        Await.until("the dashboard after sending", () -> Hub.shown(hub) instanceof DashboardFragment);
        JsonArray sent = feedback();
        assertEquals(1, sent.size());
        assertEquals("message", sent.get(0).getAsJsonObject().get("feedback_type").getAsString());
        assertEquals("Please add dental plan details.", sent.get(0).getAsJsonObject().get("message").getAsString());
    }

    /** With the store's own review, the Play review flow is asked for; it can't run here and is left quietly. */
    @Test
    public void playReviewThatCannotRunIsLeftQuietly() {
        Backend.setUserField(SignIn.EMAIL, "feedback_version", "1");
        BaseActivity hub = usedAService();
        Hub.back(hub);
        Await.until("the review asked for", () -> !SecurePrefs.getInstance().getBoolean("App_Rater_user_action", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Prompts.texts().contains(hub.getString(R.string.app_rater_message)));
        assertEquals(0, feedback().size());
    }

    /** Used on a screen the prompt doesn't name (adding a family member), the next screen waits its 30 seconds before it asks. */
    @Test
    public void ratingWaitsAfterAUseOnAnotherScreen() {
        Backend.setUserField(SignIn.EMAIL, "family", "[]");
        BaseActivity hub = SignIn.signIn();
        Prompts.skipTheTour(hub);
        Screens.tap(hub.getWindow().getDecorView(), "Family");
        Await.until("the family list", () -> Hub.shown(hub) instanceof InviteFamilyMembersFragment
                && Hub.shown(hub).getView().findViewById(R.id.add_card_btn).isShown());
        Hub.tap(hub, R.id.add_card_btn);
        Prompts.tap(hub.getString(R.string.ok));
        Await.until("the form", () -> Hub.shown(hub) instanceof AddFamilyMemberFragment);
        Hub.back(hub);
        Hub.back(hub);
        Hub.tapMenu(hub, "Settings");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(Prompts.texts().contains(hub.getString(R.string.app_rater_message)));
    }

    /** Signs in, skips the tour and calls the doctor line: a use of the app worth a rating. */
    private static BaseActivity usedAService() {
        BaseActivity hub = SignIn.signIn();
        Prompts.skipTheTour(hub);
        Hub.tapMenu(hub, "Talk to a Doctor");
        Hub.tap(hub, R.id.phone_call_doctor);
        assertEquals(Intent.ACTION_DIAL, Hub.started().getAction());
        return hub;
    }

    /** Back from the call, the dashboard asks for a rating. */
    private static BaseActivity askedToRate() {
        BaseActivity hub = usedAService();
        Hub.back(hub);
        Await.until("the rating question", () -> Prompts.texts().contains(hub.getString(R.string.app_rater_message)));
        return hub;
    }

    private static JsonObject user() {
        return JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject();
    }

    private static JsonArray feedback() {
        return user().getAsJsonArray("feedback");
    }
}
