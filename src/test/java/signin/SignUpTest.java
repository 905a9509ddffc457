/*
 * Follows the e-mail step and sign-up against a freshly reset backend. The server's answer to the
 * e-mail picks the path: an unknown address needs the service key, then a phone number in the
 * dialog; a known address with a phone on file gets a code at once; a known address without one is
 * asked for a phone. Typing the issued code opens new-PIN entry, and a matching pair of PINs
 * reaches the hub. A wrong service key is refused, and three wrong codes return the user to the
 * e-mail screen.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.SignUpNewActivity;
import com.rennetra.activity.UserEmailVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.popup.OtpDialog;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The e-mail step's outcomes and signing up: service key, phone, SMS code, a new PIN, then the hub. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void newEmployeeSignsUpWithTheServiceKeyAndIsSignedIn() {
        String email = "casey@acme.test";
        SignUpNewActivity signUp = SignIn.enterEmail(SignIn.launch(UserEmailVerifyActivity.class), email, SignUpNewActivity.class);
        // An address the seed does not know opens sign-up on the service-key step.
        assertTrue(signUp.findViewById(R.id.service_key_layout).isShown());

        ((EditText) signUp.findViewById(R.id.user_email_signup)).setText("ACME2024");
        signUp.findViewById(R.id.service_key_submit).performClick();
        // The phone dialog opens only after the server accepts the key, so the test waits for the
        // latest dialog to be an OtpDialog.
        Await.until("the phone dialog", () -> ShadowDialog.getLatestDialog() instanceof OtpDialog);
        sendPhone("5550199");
        Await.until("the code entry", () -> signUp.findViewById(R.id.otp).isShown());

        ((EditText) signUp.findViewById(R.id.otp)).setText(Backend.lastOtp(email));
        // A correct code replaces code entry with new-PIN entry. Both PIN fields then get the same
        // value.
        Await.until("the new PIN entry", () -> signUp.findViewById(R.id.new_pin).isShown());
        ((EditText) signUp.findViewById(R.id.new_pin)).setText("246810");
        ((EditText) signUp.findViewById(R.id.confirm_new_pin)).setText("246810");

        assertTrue(SignIn.follow(BaseActivity.class).getWindow().getDecorView().isShown());
        String user = Backend.userJson(email);
        // The stored user must hold the new PIN, the phone typed in the dialog and an employer id.
        // The JSON is the failure message.
        assertTrue(user, user.contains("\"pin\":\"MjQ2ODEw\"") && user.contains("\"mobile\":\"5550199\"") && user.contains("\"employer_id\":\"7\""));
    }

    @Test
    public void emailStepRoutesByTheServerAnswer() {
        // Not an e-mail address: refused on the device.
        UserEmailVerifyActivity screen = SignIn.launch(UserEmailVerifyActivity.class);
        ((EditText) screen.findViewById(R.id.user_email)).setText("alex@acme");
        // Tapping by the visible text "Next" presses the same button a user would.
        Screens.tap(screen.getWindow().getDecorView(), "Next");
        assertEquals(screen.getString(R.string.enter_valid_email), Screens.toast());
        // Zero validate_email requests show the malformed address was refused before any request
        // was sent.
        assertEquals(0, Backend.requestCount("/api/v7/validate_email"));

        // Known to the employer with a phone on file (201): the code goes there, sign-up asks for it.
        SignUpNewActivity signUp = SignIn.enterEmail(screen, "sam@acme.test", SignUpNewActivity.class);
        assertTrue(signUp.findViewById(R.id.verify_otp_layout).isShown());
        // The server issued a code to this user, which is the code-to-phone path.
        assertTrue(Backend.lastOtp("sam@acme.test") != null);

        // Known without a phone (201, no phone): the phone is asked for and checked by SMS (send_otp).
        Backend.setUserField("sam@acme.test", "mobile", "\"\"");
        UserEmailVerifyActivity again = SignIn.launch(UserEmailVerifyActivity.class);
        ((EditText) again.findViewById(R.id.user_email)).setText("sam@acme.test");
        Screens.tap(again.getWindow().getDecorView(), "Next");
        Await.until("the phone dialog", () -> ShadowDialog.getLatestDialog() instanceof OtpDialog);
        sendPhone("5550288");
        assertTrue(Screens.next(SignUpNewActivity.class).findViewById(R.id.verify_otp_layout).isShown());
        // The server stored the phone typed in the dialog.
        assertTrue(Backend.userJson("sam@acme.test").contains("\"mobile\":\"5550288\""));
    }

    @Test
    public void wrongServiceKeyAndWrongCodesAreRefused() {
        String email = "casey@acme.test";
        SignUpNewActivity signUp = SignIn.enterEmail(SignIn.launch(UserEmailVerifyActivity.class), email, SignUpNewActivity.class);
        ((EditText) signUp.findViewById(R.id.user_email_signup)).setText("WRONG1");
        signUp.findViewById(R.id.service_key_submit).performClick();
        // The refusal comes from the server, so the test waits for this literal toast text rather
        // than a string resource.
        Await.until("the refusal", () -> "The service key is not valid.".equals(Screens.toast()));

        SignUpNewActivity sam = SignIn.enterEmail(SignIn.launch(UserEmailVerifyActivity.class), "sam@acme.test", SignUpNewActivity.class);
        EditText code = sam.findViewById(R.id.otp);
        for (int attempt = 1; attempt <= 2; attempt++) {
            code.setText("000000");
            Await.until("the code cleared", () -> code.getText().length() == 0);
        }
        code.setText("000000");
        Screens.next(UserEmailVerifyActivity.class);
        // Three verify_otp requests show that every wrong code reached the server and that the
        // third one ends code entry.
        assertEquals(3, Backend.requestCount("/api/v4/verify_otp"));
    }

    /**
     * Works only after the caller has waited for the OtpDialog, since it uses whichever dialog
     * Robolectric saw last.
     */
    private static void sendPhone(String phone) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.otp_dialog_phone)).setText(phone);
        dialog.findViewById(R.id.otp_dialog_send).performClick();
    }
}
