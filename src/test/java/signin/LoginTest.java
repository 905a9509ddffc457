/*
 * Signs in through the e-mail and PIN screens against the test backend using the SignIn helpers,
 * then checks what the sign-in leaves in SecurePrefs and NoSqlStore, the lock after three wrong
 * PINs, fingerprint sign-in through Robolectric's biometric shadows, and switching to another
 * e-mail. Time-based steps such as the branding page and the fingerprint offer are reached by
 * advancing the main looper's clock, and each next activity is taken from what the previous one
 * started.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.activity.PoweredByActivity;
import com.rennetra.activity.UserEmailVerifyActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import app.storage.NoSqlStore;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** Signing in with the e-mail and the 6-digit PIN, what the sign-in stores, and a wrong PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void pinSignInStoresTheProfileShowsTheBrandingThenTheHub() {
        LoginActivity login = SignIn.toPinScreen(SignIn.EMAIL);
        PoweredByActivity branding = SignIn.enterPin(login, SignIn.PIN, PoweredByActivity.class);

        // The employer's branding page, then the hub after 4 s.
        assertTrue(Screens.texts(branding.getWindow().getDecorView()).contains("Benefits brought to you by Acme Corp"));
        // The branding page moves on after 4 seconds; idleFor runs that delayed step so the hub
        // can be followed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        BaseActivity hub = SignIn.follow(BaseActivity.class);
        assertTrue(hub.getWindow().getDecorView().isShown());

        // What later screens read: the session, the profile, the links and the feature lists.
        SecurePrefs prefs = SecurePrefs.getInstance();
        // These keys cover the session, profile fields, links, colours and landing screen that
        // later screens read.
        assertTrue(prefs.getBoolean("APP_LOGIN_STATUS", false));
        assertFalse(prefs.getString("authToken", "").isEmpty());
        assertEquals("MTIzNDU2", prefs.getString("serverPin", ""));
        assertEquals("1001", prefs.getString("USER_ID", ""));
        assertEquals("Morgan", prefs.getString("last_name", ""));
        assertEquals("Springfield", prefs.getString("city", ""));
        assertEquals("https://app.portal.example/pages/terms", prefs.getString("terms_of_use", ""));
        assertEquals("#1E5AA8", prefs.getString("dashboard_color_bg", ""));
        assertEquals("full_strive", prefs.getString("strive_user_type", ""));
        assertEquals("Dashboard", prefs.getString("landing_screen_feature_name", ""));
        // Feature lists are kept as strings in NoSqlStore; contains only proves a known entry is
        // there.
        assertTrue(NoSqlStore.getInstance().getString("dashboard_icons_key").contains("Plan Info"));
        assertTrue(NoSqlStore.getInstance().getString("bottom_bar_icons_key").contains("Wellness"));
        assertTrue(NoSqlStore.getInstance().getString("your_benefits_key").contains("universal_id_card"));
    }

    /** An address with a capital in its domain signs in; a branding page with no logo or text still leads to the hub. */
    @Test
    public void capitalisedDomainSignsInThroughABlankBrandingPage() {
        // The page is switched on but every logo and the text are empty.
        Backend.setEmployerField(SignIn.EMAIL, "branding_page", "{\"page_status\":true,\"broker_logo\":\"\",\"employer_logo\":\"\",\"branding_text\":\"\"}");
        LoginActivity login = SignIn.toPinScreen("alex@Acme.test");
        SignIn.enterPin(login, SignIn.PIN, PoweredByActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(SignIn.follow(BaseActivity.class).getWindow().getDecorView().isShown());
    }

    @Test
    public void wrongPinIsRefusedAndTheThirdLocksPinEntry() {
        LoginActivity login = SignIn.toPinScreen(SignIn.EMAIL);
        EditText pin = login.findViewById(R.id.password);
        for (int attempt = 1; attempt <= 3; attempt++) {
            int before = Backend.requestCount("/api/v4/validate_passwd");
            pin.setText("111111");
            // Entering six digits sends the check without a button; each attempt waits for a new
            // request and the field cleared, so the next PIN is not typed before the refusal.
            Await.until("the refusal", () -> Backend.requestCount("/api/v4/validate_passwd") > before && pin.getText().length() == 0);
        }
        assertEquals(login.getString(R.string.access_error_text1), Screens.toast());
        // The lock key joins DISABLE_ with the e-mail, so it applies to that address only.
        assertTrue(SecurePrefs.getInstance().getBoolean("DISABLE_" + SignIn.EMAIL, false));

        // Back on the PIN screen, entry stays locked for this e-mail.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup().get();
        assertFalse(again.findViewById(R.id.password).isEnabled());
    }

    @Test
    public void fingerprintSignsInOnceOfferedAndAFailedTouchIsRefused() {
        // A phone with a fingerprint sensor and a screen lock.
        Application app = RuntimeEnvironment.getApplication();
        // Fingerprint feature, secure keyguard, biometric availability and permission are all set
        // up before sign-in, since the offer depends on the device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);

        // The hub offers the fingerprint after the first PIN sign-in.
        BaseActivity hub = SignIn.signIn();
        // Three seconds pass so the fingerprint offer dialog appears on the hub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.tap(Screens.dialogShowing(hub.getString(R.string.fingerprint_enable_text)).getWindow().getDecorView(), hub.getString(R.string.okay));

        // The next start opens the PIN screen with the fingerprint offered.
        LoginActivity login = SignIn.launch(LoginActivity.class);
        assertTrue(login.findViewById(R.id.finger_print_image).isShown());
        login.findViewById(R.id.finger_print_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One failed touch gives the error toast and sends nothing: the only validate request is
        // the first PIN sign-in's.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.auth_error_text), Screens.toast());
        assertEquals(1, Backend.requestCount("/api/v4/validate_passwd"));

        // A recognised finger signs in with the stored PIN.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(SignIn.follow(BaseActivity.class).getWindow().getDecorView().isShown());
        assertTrue(Backend.requestCount("/api/v4/validate_passwd") > 1);
    }

    @Test
    public void changeUserReturnsToTheEmailScreen() {
        LoginActivity login = SignIn.toPinScreen(SignIn.EMAIL);
        login.findViewById(R.id.change_username).performClick();
        UserEmailVerifyActivity email = Screens.next(UserEmailVerifyActivity.class);
        // Changing user finishes the PIN screen, clears the stored EMAIL_ID and opens an empty
        // e-mail field.
        assertTrue(login.isFinishing());
        assertEquals("", SecurePrefs.getInstance().getString("EMAIL_ID", ""));
        assertEquals("", ((EditText) email.findViewById(R.id.user_email)).getText().toString());
    }
}
