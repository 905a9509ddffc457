package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.DashboardFragment;
import app.fragments.GeofencingSettingsFragment;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The dashboard the server's feature list builds, and the guided tour over it. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /** The first six features become tiles, the messages tile counts the unread ones, the banner loads; an inactive one explains itself. */
    @Test
    public void tilesFromTheServersFeatures() {
        BaseActivity hub = Ui.signedIn();
        GridLayout grid = hub.findViewById(R.id.gl);
        assertEquals(Arrays.asList("Plan Info", "ID Cards", "Messages", "1", "Emergency", "Family", "Pharmacy"), Screens.texts(grid));
        ImageView banner = hub.findViewById(R.id.app_logo);
        Await.until("the employer's banner", () -> banner.isShown() && banner.getDrawable() != null);
        // The member's data stays out of screenshots and off the lock screen.
        int secure = WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, hub.getWindow().getAttributes().flags & secure);

        Ui.tap(grid, "Pharmacy");
        assertNotNull(Ui.dialogWith("Pharmacy benefits start next plan year."));
        assertTrue(Ui.shown(hub) instanceof DashboardFragment);
    }

    /** The tour presents the tiles, the bottom bar and the side menu, tells the server when done, and runs again from the settings. */
    @Test
    public void tourRunsToTheEndAndAgainFromSettings() {
        BaseActivity hub = SignIn.signIn();
        Ui.pass(3500);
        Ui.answer(hub.getString(R.string.later_text));
        Ui.answer(hub.getString(R.string.next));
        View decor = hub.getWindow().getDecorView();
        String[] steps = {"Plan Info", "ID Cards", "Messages", "Family", "Wellness", hub.getString(R.string.app_name_in_dialog),
                "Settings", "Talk to a Doctor", "Price Check", "Benefits Card"};
        for (String step : steps) {
            Await.until("the tour step " + step, 3000, () -> Ui.find(decor, "close") != null);
            assertTrue(Screens.texts(decor).contains(step));
            if (Screens.texts(decor).contains(hub.getString(R.string.showcase_side_menu))) {
                // The menu icon's bubble goes on when the icon itself is tapped.
                ViewGroup overlay = (ViewGroup) ((ViewGroup) decor).getChildAt(((ViewGroup) decor).getChildCount() - 1);
                overlay.getChildAt(0).performClick();
            } else {
                Ui.tap(decor, "close");
            }
        }
        Ui.tap(hub.findViewById(R.id.bottom_navigation), "ID Cards");
        Await.until("the ID cards' tour step", () -> Ui.find(decor, "close") != null);
        assertEquals(0, Backend.requestCount("/api/v6/app_tour_api"));
        Ui.tap(decor, "close");
        Await.until("the server told the tour is done", () -> Backend.requestCount("/api/v6/app_tour_api") == 1);
        assertTrue(Backend.userJson(SignIn.EMAIL).contains("\"app_tour_seen\":true"));

        Ui.sideMenu(hub, "Settings");
        GeofencingSettingsFragment settings = Ui.await(hub, GeofencingSettingsFragment.class);
        androidx.appcompat.widget.SwitchCompat tour = settings.getView().findViewById(R.id.app_tour_btn);
        assertFalse(tour.isChecked());
        tour.performClick();
        Ui.await(hub, DashboardFragment.class);
        Ui.answer(hub.getString(R.string.next));
        Await.until("the tour's first step again", 3000, () -> Ui.find(decor, "close") != null);
        assertTrue(Screens.texts(decor).contains("Plan Info"));
    }

}
