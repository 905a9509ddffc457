package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;
import com.rennetra.activity.PoweredByActivity;
import com.rennetra.activity.SplashActivity;
import com.rennetra.activity.UserEmailVerifyActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs a user in as a person does: the launcher's SplashActivity (hello, version check), the
 * e-mail on UserEmailVerifyActivity, the 6-digit PIN on LoginActivity, then the screen the app
 * opens (through the branded "Powered by" splash when the employer has one). Needs the backend
 * stand-in started (Backend.start()).
 */
public final class SignIn {

    /** A seeded user with the full licence (stubs/host/seed.json). */
    public static final String EMAIL = "alex@acme.test";
    public static final String PIN = "123456";
    /** How long the app may take to open its next screen (the start waits 2 s after the handshake). */
    private static final long WAIT_MILLIS = 30_000;

    private SignIn() {
    }

    /** Signs the seeded user in and returns the hub the app opens. */
    public static BaseActivity signIn() {
        return signIn(EMAIL, PIN);
    }

    /** Signs the given user in and returns the hub the app opens. */
    public static BaseActivity signIn(String email, String pin) {
        return enterPin(toPinScreen(email), pin, BaseActivity.class);
    }

    /** Starts the app from the launcher and returns the first screen it opens. */
    public static <T extends Activity> T launch(Class<T> expected) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        return follow(expected);
    }

    /** Launcher, then the e-mail typed and sent with the screen's Next button. */
    public static LoginActivity toPinScreen(String email) {
        return enterEmail(launch(UserEmailVerifyActivity.class), email, LoginActivity.class);
    }

    /** Types the e-mail, taps Next and returns the screen the server's answer leads to. */
    public static <T extends Activity> T enterEmail(UserEmailVerifyActivity screen, String email, Class<T> expected) {
        EditText field = screen.findViewById(R.id.user_email);
        field.setText(email);
        Screens.tap(screen.getWindow().getDecorView(), "Next");
        return follow(expected);
    }

    /** Types the PIN into the screen's PIN field (its OtpView sends it when full) and follows the app. */
    public static <T extends Activity> T enterPin(LoginActivity screen, String pin, Class<T> expected) {
        ((EditText) screen.findViewById(R.id.password)).setText(pin);
        return follow(expected);
    }

    /** Brings up the app's next screen, passing through the "Powered by" splash (4 s) if it shows first. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = Screens.nextIntent(WAIT_MILLIS);
        if (PoweredByActivity.class.getName().equals(intent.getComponent().getClassName()) && expected != PoweredByActivity.class) {
            Robolectric.buildActivity(PoweredByActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            intent = Screens.nextIntent(WAIT_MILLIS);
        }
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " but the app started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
