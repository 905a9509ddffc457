/*
 * Checks the two ways a PIN is replaced, driven through the real screens against the test backend.
 * For a forgotten PIN, the "resend" link on the PIN screen leads to code entry, and the code the
 * backend last issued is typed in. For an expired PIN, the server's answer to a correct PIN leads
 * to the new-PIN screen. In both cases a matching pair of new PINs ends on the hub. Each test
 * first resets the backend, so stored users, issued codes and request counts start from the seed.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.ForgotPasswordActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.activity.UpdatePinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** A forgotten PIN reset by the e-mailed code, and the new PIN the server can demand (402). */
@RunWith(RobolectricTestRunner.class)
public class PinResetTest {

    @Before
    public void backend() {
        // start does nothing after its first call in the JVM. reset is what clears the users,
        // codes and counters that an earlier test changed.
        Backend.start();
        Backend.reset();
    }

    @Test
    public void forgottenPinIsResetByTheEmailedCode() {
        LoginActivity login = SignIn.toPinScreen(SignIn.EMAIL);
        login.findViewById(R.id.resend_otp).performClick();
        ForgotPasswordActivity forgot = Screens.next(ForgotPasswordActivity.class);
        // The code exists only once the app's background request has reached the server, so
        // lastOtp would give null if read earlier. Checking that the field is shown makes sure the
        // typed code lands on a visible entry.
        Await.until("the e-mailed code", () -> Backend.lastOtp(SignIn.EMAIL) != null && forgot.findViewById(R.id.otp).isShown());

        ((EditText) forgot.findViewById(R.id.otp)).setText(Backend.lastOtp(SignIn.EMAIL));
        // No submit button is clicked. Filling both PIN fields is all this test does before it
        // follows the screens that open next.
        setNewPin(Screens.next(UpdatePinActivity.class), "135790");

        assertTrue(SignIn.follow(BaseActivity.class).getWindow().getDecorView().isShown());
        // This is a substring match on the stored user's JSON text, so it checks the saved pin
        // value and not only which screen opened.
        assertTrue(Backend.userJson(SignIn.EMAIL).contains("\"pin\":\"MTM1Nzkw\""));
    }

    @Test
    public void expiredPinMustBeChangedAtSignIn() {
        // The value is JSON text. Setting the flag makes the server ask for a new PIN after the
        // correct one is entered.
        Backend.setUserField(SignIn.EMAIL, "change_password", "\"1\"");
        UpdatePinActivity update = SignIn.enterPin(SignIn.toPinScreen(SignIn.EMAIL), SignIn.PIN, UpdatePinActivity.class);

        // Two different entries are refused on the device.
        ((EditText) update.findViewById(R.id.create_new_pin)).setText("111222");
        ((EditText) update.findViewById(R.id.confirm_new_pin)).setText("333444");
        assertEquals(update.getString(R.string.pin_error_text), Screens.toast());
        // Zero requests to update_pin show that the mismatch was caught on the device before
        // anything was sent.
        assertEquals(0, Backend.requestCount("/api/v4/update_pin"));

        setNewPin(update, "975310");
        assertTrue(SignIn.follow(BaseActivity.class).getWindow().getDecorView().isShown());
        String user = Backend.userJson(SignIn.EMAIL);
        // The user JSON is the assertion message, so a failure shows the whole stored record. The
        // flag must also be back to "0".
        assertTrue(user, user.contains("\"pin\":\"OTc1MzEw\"") && user.contains("\"change_password\":\"0\""));
    }

    @Test
    public void threeWrongCodesReturnToSignIn() {
        LoginActivity login = SignIn.toPinScreen(SignIn.EMAIL);
        login.findViewById(R.id.resend_otp).performClick();
        ForgotPasswordActivity forgot = Screens.next(ForgotPasswordActivity.class);
        Await.until("the code entry", () -> forgot.findViewById(R.id.otp).isShown());
        EditText code = forgot.findViewById(R.id.otp);
        // Each of the first two wrong codes clears the field and keeps the screen open. Waiting
        // for the clear makes sure that attempt's reply was handled before the next code is typed.
        for (int attempt = 1; attempt <= 2; attempt++) {
            code.setText("000000");
            Await.until("the code cleared", () -> code.getText().length() == 0);
        }
        code.setText("000000");
        // The third wrong code leaves code entry, returns to sign-in and shows the wrong-code
        // toast.
        Screens.next(LoginActivity.class);
        assertEquals(forgot.getString(R.string.entered_wrong_otp), Screens.toast());
    }

    /**
     * Fills the new and confirm fields with the same PIN, which is the case the screen accepts.
     */
    private static void setNewPin(UpdatePinActivity update, String pin) {
        ((EditText) update.findViewById(R.id.create_new_pin)).setText(pin);
        ((EditText) update.findViewById(R.id.confirm_new_pin)).setText(pin);
    }
}
