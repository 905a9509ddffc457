package care;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** What the signed-in user does on the emergency and family screens: tiles, taps, swipes, dialogs. */
final class Care {

    private Care() {
    }

    /** Signs the seeded user in and taps the dashboard tile with this name. */
    static BaseActivity openTile(String tile) {
        BaseActivity hub = SignIn.signIn();
        tap(hub.getWindow().getDecorView(), tile);
        return hub;
    }

    /** Taps the clickable view that shows this text (or holds a view that does). */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(BaseActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static List<String> texts(BaseActivity hub) {
        return Screens.texts(shown(hub).getView());
    }

    /** The dialog on screen (a question, a message), or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Answers the question on screen with its button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
    static void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> dialogTexts() {
        return dialog() == null ? new ArrayList<>() : Screens.texts(dialog().getWindow().getDecorView());
    }

    /**
     * Waits until no loading dialog is up, i.e. the screen has the server's reply, then gives the
     * reply's thread time to post what follows the dismissal (it dismisses first) and runs that.
     */
    static void awaitReply() {
        Await.until("the server's reply", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("Loading Content...")));
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at this position of a list, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes a row away: the list's touch helper hands the swipe to the screen's callback. */
    static void swipe(RecyclerView list, int position) throws ReflectiveOperationException {
        View row = row(list, position);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.getChildViewHolder(row), ItemTouchHelper.LEFT);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the signed-in user as the server keeps it. */
    static JsonElement server(String field) {
        return JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject().get(field);
    }
}
