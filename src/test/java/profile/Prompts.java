package profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.rennetra.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;
import testsupport.Screens;

/** The prompts the app puts up over a screen (the tour's welcome, the rating question), read and answered as a user does. */
final class Prompts {

    private Prompts() {
    }

    /** The texts of the showing prompts, the latest last. */
    static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.addAll(Screens.texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    /** Taps the button with this text in the latest showing prompt that has one. */
    static void tap(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            ArrayList<View> found = new ArrayList<>();
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                View button = found.get(0);
                while (!button.isClickable() && button.getParent() instanceof View) {
                    button = (View) button.getParent();
                }
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no prompt shows " + text + ": " + texts());
    }

    /** Declines the app tour the dashboard offers after the sign-in ("Not now" marks every tour done). */
    static void skipTheTour(BaseActivity hub) {
        Await.until("the tour's welcome", () -> texts().contains("Not now"));
        tap("Not now");
    }
}
