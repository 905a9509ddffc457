/*
 * Covers how the app keeps and ends a session, each test against a freshly reset backend. A
 * handshake refused with HTTP 401 is renewed and the refused request is sent again, on every later
 * expiry as well. An employer without the full licence gets only the benefits card, and that card
 * answers a session signed in elsewhere (status 43) or expired by returning to sign-in. Logout
 * clears the stored sign-in but keeps the fingerprint choice. Sixteen idle minutes force the PIN
 * again, and a hub brought back while signed out returns to the start.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.activity.SplashActivity;
import com.rennetra.activity.UserEmailVerifyActivity;
import com.rennetra.activity.YourBenefitsActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.storage.NoSqlStore;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/**
 * The session: the handshake renewed after HTTP 401, the "Your Benefits" mode and its card's
 * answers to a session signed in elsewhere (43) or expired, logging out, and the 15-minute timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void expiredHandshakeIsRenewedAndTheRequestResent() {
        UserEmailVerifyActivity email = SignIn.launch(UserEmailVerifyActivity.class);
        Backend.expireKeys();
        SignIn.enterEmail(email, SignIn.EMAIL, LoginActivity.class);
        // Two of each: the hellos before and after the expiry, and the refused validate_email plus
        // its resend.
        assertEquals(2, Backend.requestCount("/api/v4/hello"));
        assertEquals(2, Backend.requestCount("/api/v7/validate_email"));

        // Each later expiry in the app's life is renewed too, not only the first two.
        for (int expiry = 2; expiry <= 3; expiry++) {
            UserEmailVerifyActivity again = SignIn.launch(UserEmailVerifyActivity.class);
            Backend.expireKeys();
            SignIn.enterEmail(again, SignIn.EMAIL, LoginActivity.class);
            // The loop starts at 2 because the first expiry already happened. Each round adds a
            // refused request and its resend, so the count reads 4 after the second expiry and 6
            // after the third.
            assertEquals(2 * expiry, Backend.requestCount("/api/v7/validate_email"));
        }
    }

    @Test
    public void userWithoutTheFullLicenceGetsTheBenefitsCardAndItsSessionChecks() {
        // A "benefits" licence instead of the full one makes sign-in end on the benefits screen
        // rather than the hub.
        Backend.setEmployerField(SignIn.EMAIL, "license", "\"benefits\"");
        YourBenefitsActivity benefits = SignIn.enterPin(SignIn.toPinScreen(SignIn.EMAIL), SignIn.PIN, YourBenefitsActivity.class);
        RecyclerView cards = benefits.findViewById(R.id.your_benefits_recyclerview);
        // Waits until the adapter exists and holds more than one item, because the card data
        // arrives from a background request.
        Await.until("the benefits card", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 1);
        // A RecyclerView creates no child rows until it has been measured and laid out, so without
        // this step the text search would find nothing.
        layOut(cards);
        assertTrue(Screens.texts(cards).contains("Acme Corp"));
        // Only the card: no dashboard opens beneath it to send its own requests.
        assertEquals(0, Backend.requestCount("/api/v4/get_id_card_images"));

        // Signed in on another device (43): the alert, then back to sign-in.
        Backend.signInElsewhere(SignIn.EMAIL);
        // A new instance built from the same intent runs the card's session check again, and this
        // time the server answers with status 43.
        ActivityController<YourBenefitsActivity> again = Robolectric.buildActivity(YourBenefitsActivity.class, benefits.getIntent()).setup();
        Await.until("the multi-login alert", () -> Screens.dialogShowing(benefits.getString(R.string.multi_login_alert)) != null);
        Screens.tap(Screens.dialogShowing(benefits.getString(R.string.multi_login_alert)).getWindow().getDecorView(), benefits.getString(R.string.ok));
        LoginActivity login = Screens.next(LoginActivity.class);
        // The rebuilt instance is finished by hand because Robolectric only records activity
        // starts and does not tear this instance down.
        again.get().finish();

        // An expired session: the card asks to sign in again.
        SignIn.enterPin(login, SignIn.PIN, YourBenefitsActivity.class);
        Backend.expireSessions(SignIn.EMAIL);
        // A fresh instance is needed again: only a new check sees the expired session and shows
        // the session-expired alert.
        YourBenefitsActivity expired = Robolectric.buildActivity(YourBenefitsActivity.class, benefits.getIntent()).setup().get();
        Await.until("the session-expired alert", () -> Screens.dialogShowing(expired.getString(R.string.session_expired)) != null);
        Screens.tap(Screens.dialogShowing(expired.getString(R.string.session_expired)).getWindow().getDecorView(), expired.getString(R.string.ok));
        Screens.next(LoginActivity.class);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheStart() {
        BaseActivity hub = SignIn.signIn();
        // The fingerprint choice is stored before logout so the end of the test can show that it
        // survives.
        AppUtils2.storeFingerPrintUser(SignIn.EMAIL, true);
        RecyclerView menu = hub.findViewById(R.id.drawer_list);
        layOut(menu);
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, "Logout", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The click listener sits on the enclosing row whose id is layout_parent, so the loop
        // climbs from the matching text view up to that row.
        while (row.getId() != R.id.layout_parent) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Runs the posted work so the confirmation dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(Screens.dialogShowing(hub.getString(R.string.logout_confirm)).getWindow().getDecorView(), hub.getString(R.string.ok));

        // The logout request runs in the background, so this waits up to 10 seconds for the next
        // activity intent.
        Intent next = Screens.nextIntent(10_000);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Backend.requestCount("/api/v4/logout"));
        assertEquals("", SecurePrefs.getInstance().getString("EMAIL_ID", ""));
        // Both the stored e-mail and the cached dashboard icons must be empty after logout.
        assertTrue(TextUtils.isEmpty(NoSqlStore.getInstance().getString("dashboard_icons_key")));
        // The device's fingerprint choice outlives the session.
        assertTrue(AppUtils2.isFingerPrintEnabled(SignIn.EMAIL));
        // Starting the splash from the recorded intent shows where a signed-out start goes: the
        // e-mail screen.
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        Screens.next(UserEmailVerifyActivity.class);
    }

    @Test
    public void fifteenIdleMinutesEndTheSignInAndTheHubSendsBackToTheStart() {
        // The hub is left in the background, and the app 16 minutes ago.
        BaseActivity hub = SignIn.signIn();
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(hub);
        // Pause and stop put the hub in the background without finishing it, so it can be
        // restarted at the end of the test.
        android.callActivityOnStop(hub);
        // The exit time is set 16 minutes back, past the 15-minute limit.
        SecurePrefs.getInstance().putLong("app_exit_time", System.currentTimeMillis() - Duration.ofMinutes(16).toMillis());

        // The next start asks for the PIN again, once: the handshake that follows opens no second PIN screen.
        int versions = Backend.requestCount("/api/v4/configVersion");
        SignIn.launch(LoginActivity.class);
        // The default is true, so only an explicit false stored by the start can pass this check.
        assertFalse(SecurePrefs.getInstance().getBoolean("APP_LOGIN_STATUS", true));
        // The count is taken before the launch, so this waits for the start's own config request
        // and then for its reply to be handled.
        Await.replyTo("/api/v4/configVersion", versions);
        long settled = System.currentTimeMillis() + 3_000;
        // Waits 3 seconds of real time, with the looper clock following, so that any delayed move
        // to a second PIN screen would have been started by now.
        Await.until("the start's wait before it moves on", () -> System.currentTimeMillis() > settled);
        // No recorded start shows that the handshake opened no second PIN screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The hub, brought back while signed out, returns to the start.
        android.callActivityOnRestart(hub);
        android.callActivityOnStart(hub);
        // Restarting the hub while signed out must send it to the splash within 5 seconds.
        assertEquals(SplashActivity.class.getName(), Screens.nextIntent(5_000).getComponent().getClassName());
    }

    private static void layOut(View view) {
        // Exactly 800 by 6000 pixels, tall enough for every drawer row and card row to be laid out
        // and bound, so the text searches can reach them.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 6000);
    }
}
