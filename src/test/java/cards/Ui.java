package cards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;
import testsupport.Screens;
import testsupport.SignIn;

/** What a user does on the signed-in screens: tap a view by its text, answer dialogs, see the shown screen. */
final class Ui {

    private Ui() {
    }

    /** Signs the seeded user in and answers the hub's first questions: fingerprint later, the tour not now. */
    static BaseActivity signedIn() {
        BaseActivity hub = SignIn.signIn();
        pass(3500);
        answer(hub.getString(R.string.later_text));
        answer(hub.getString(R.string.not_now));
        return hub;
    }

    /** Lets the main looper's clock run on, so that delayed UI work comes due. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible view under root whose text (or content description) is exactly this, or null. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            CharSequence shows = view instanceof TextView ? ((TextView) view).getText() : null;
            if (view.isShown() && (text.contentEquals(String.valueOf(shows)) || text.contentEquals(String.valueOf(view.getContentDescription())))) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view showing this text, or its nearest clickable parent, as a finger on it would. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no visible view shows \"" + text + "\" in " + Screens.texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            // A list row (a dialog's items): the list hears the tap.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button with this text in the showing dialog that offers it (the latest first). */
    static void answer(String text) {
        Await.until("a dialog offering \"" + text + "\"", () -> dialogWith(text) != null);
        tap(dialogWith(text).getWindow().getDecorView(), text);
    }

    /** The showing dialog (the latest first) with this text, or null. */
    static Dialog dialogWith(String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing() && Screens.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps the side menu's row with this name (the rows laid out as if scrolled to). */
    static void sideMenu(BaseActivity hub, String name) {
        RecyclerView list = hub.findViewById(R.id.drawer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 10_000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(name)) {
                row.findViewById(R.id.layout_parent).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no side menu row " + name);
    }

    static Fragment shown(BaseActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Waits until the hub shows a resumed fragment of this class and returns it. */
    static <T extends Fragment> T await(BaseActivity hub, Class<T> type) {
        Await.until(type.getSimpleName(), () -> type.isInstance(shown(hub)) && shown(hub).isResumed());
        return type.cast(shown(hub));
    }
}
