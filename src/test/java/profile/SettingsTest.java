/*
 * Signs in, skips the tour and opens Settings from the menu, then works its three switches: the
 * fingerprint switch must match the stored per-e-mail setting in both directions, the wellness
 * consent switch is set by the server's check and unchecking it must clear consent on the server
 * and in SecurePrefs, and turning the tour switch on goes back to the dashboard and shows the
 * tour's welcome again.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.DashboardFragment;
import app.fragments.GeofencingSettingsFragment;
import app.util.AppUtils2;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.SignIn;
import tools.Hub;

/** Settings: the fingerprint sign-in on and off, the wellness consent sent to the server, the app tour again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void switchesFingerprintConsentAndReplaysTheTour() {
        BaseActivity hub = SignIn.signIn();
        Prompts.skipTheTour(hub);
        // Counted before Settings opens, so replyTo can wait for the consent check that opening
        // the screen sends.
        int checks = Backend.requestCount("/api/v1/wellness/checkConsent");
        Fragment settings = Hub.tapMenu(hub, "Settings");
        assertTrue(settings instanceof GeofencingSettingsFragment);
        CompoundButton fingerprint = settings.getView().findViewById(R.id.toggle_btn);
        CompoundButton consent = settings.getView().findViewById(R.id.user_consent_btn);
        CompoundButton tour = settings.getView().findViewById(R.id.app_tour_btn);
        assertFalse(tour.isChecked());

        // Each flip is read back at once, so the stored setting changes synchronously with the
        // switch.
        fingerprint.setChecked(!fingerprint.isChecked());
        assertEquals(fingerprint.isChecked(), AppUtils2.isFingerPrintEnabled(SignIn.EMAIL));
        fingerprint.setChecked(!fingerprint.isChecked());
        assertEquals(fingerprint.isChecked(), AppUtils2.isFingerPrintEnabled(SignIn.EMAIL));

        // The consent check's reply sets the switch from the server's answer; the user taps after that.
        Await.replyTo("/api/v1/wellness/checkConsent", checks);
        assertTrue(consent.isChecked());
        consent.setChecked(false);
        // Both the server record and the local preference are polled, as the withdrawal is sent
        // asynchronously.
        Await.until("the consent withdrawn", () -> !JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject()
                .get("wellnessConsent").getAsBoolean());
        Await.until("the stored consent", () -> !SecurePrefs.getInstance().getBoolean("wellnessConsent", true));
        assertFalse(consent.isChecked());

        tour.setChecked(true);
        // The looper is idled so the switch's navigation runs before the shown fragment is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Hub.shown(hub) instanceof DashboardFragment);
        Await.until("the tour's welcome", () -> Prompts.texts().contains(hub.getString(R.string.title_apptour)));
    }
}
