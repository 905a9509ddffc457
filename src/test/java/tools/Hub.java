package tools;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import org.robolectric.RuntimeEnvironment;

import testsupport.Await;
import testsupport.Screens;

/** What a signed-in user does on the hub: tap a side-menu row, look at the screen shown, wait for its page. */
public final class Hub {

    private Hub() {
    }

    /** Taps the side-menu row that shows this name and returns the screen then shown. */
    public static Fragment tapMenu(BaseActivity hub, String name) {
        RecyclerView list = hub.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && Screens.texts(row.itemView).contains(name)) {
                row.itemView.findViewById(R.id.layout_parent).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shown(hub);
            }
        }
        throw new AssertionError("no side-menu row " + name);
    }

    /** Taps a view of the screen shown and returns the screen then shown. */
    public static Fragment tap(BaseActivity hub, int viewId) {
        shown(hub).getView().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(hub);
    }

    /** Goes back as the Back key does and returns the screen then shown. */
    public static Fragment back(BaseActivity hub) {
        hub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(hub);
    }

    /** The screen in the hub's container. */
    public static Fragment shown(BaseActivity hub) {
        return hub.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** Waits until the screen's web view has been given a page and returns its address. */
    public static String loadedPage(Fragment screen) {
        WebView web = find(screen.getView(), WebView.class);
        Await.until("a page in the web view", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The next activity the app starts (a dialer, a mail app, a browser), or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
