/*
 * Drives BaseActivity under Robolectric from a sign-in state written straight into SecurePrefs and
 * NoSqlStore, then checks where each side-menu row, bottom-bar tab and Back press lands. The
 * @Before method seeds the session flag, user id 1001, the tour flags and three JSON feature lists
 * built by feature(); each test builds the activity only after that, so the hub starts from those
 * values. The helpers lay out the drawer list to click a row, read the fragment in container_body,
 * and gather every TextView's text under a window. They also drain the main looper, because
 * fragment transactions and dialogs settle only after idle().
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.ContactUsFragment;
import app.fragments.DashboardFragment;
import app.fragments.NotificationListFragment;
import app.fragments.VisitWebsiteFragment;
import app.storage.NoSqlStore;
import app.util.SecurePrefs;

/**
 * The signed-in hub: the side menu and the bottom bar built from the features the sign-in reply
 * stored, each kind of feature routed (a screen, a web feature, an inactive feature's message),
 * and Back as the hub handles it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityRoutingTest {

    /** What LoginActivity leaves behind after a sign-in (session flag, user, the three feature lists). */
    @Before
    public void signedIn() {
        // SecurePrefs and NoSqlStore are reached through getInstance(), and no activity exists
        // yet, so the hub built later in each test starts from exactly these values.
        SecurePrefs prefs = SecurePrefs.getInstance();
        prefs.putBoolean("APP_LOGIN_STATUS", true);
        prefs.putString("USER_ID", "1001");
        // The app tour has been taken (appTourPresentsTheBottomBarThenTheMenu takes it again).
        for (String tour : new String[]{"DASHBOARD", "BOTTOM_BAR", "SIDE_MENU"}) {
            // Tour flags are keyed by the user id followed by the tour name, so "1001" plus
            // "SIDE_MENU" gives "1001SIDE_MENU_APP_TOUR_SHOWN". Setting all three true keeps tour
            // bubbles off the views the routing test clicks.
            prefs.putBoolean("1001" + tour + "_APP_TOUR_SHOWN", true);
        }
        prefs.putBoolean("1001APP_TOUR_INFO", false);
        NoSqlStore store = NoSqlStore.getInstance();
        // The side-menu order below fixes the adapter positions that clickSideMenuRow uses: 0
        // dashboard, 1 contact_us, 2 company_updates with a reference link, and 3 rx with status
        // "0" and an inactive message.
        store.putEncryptedString("dashboard_icons_key", "{\"dashboard\":[" + feature("contact_us", "Contact Us", "1", "", "") + "]}");
        store.putEncryptedString("side_menu_icons_key", "{\"side_menu\":["
                + feature("dashboard", "Dashboard", "1", "", "") + ","
                + feature("contact_us", "Contact Us", "1", "", "") + ","
                + feature("company_updates", "News", "1", "", "https://app.portal.example/pages/about") + ","
                + feature("rx", "Pharmacy", "0", "Pharmacy benefits start next plan year.", "") + "]}");
        // Two tabs here, plus the hub's hidden extra item, give the menu size of 3 asserted later.
        // Item id 0 is the dashboard tab and id 1 the messages tab, as findItem(0) and
        // setSelectedItemId(1) rely on.
        store.putEncryptedString("bottom_bar_icons_key", "{\"bottom_bar\":["
                + feature("dashboard", "Home", "1", "", "") + ","
                + feature("oehub", "Messages", "1", "", "") + "]}");
    }

    /**
     * Joins strings with no JSON escaping, so no argument may contain a quote or a backslash.
     * active_msg and url_type are always empty, and every feature gets order_number "1".
     */
    private static String feature(String key, String name, String status, String inactiveMessage, String reference) {
        return "{\"feature_key\":\"" + key + "\",\"display_name\":\"" + name + "\",\"status\":\"" + status
                + "\",\"active_msg\":\"\",\"inactive_msg\":\"" + inactiveMessage + "\",\"reference\":\"" + reference
                + "\",\"url_type\":\"\",\"order_number\":\"1\"}";
    }

    @Test
    public void featuresOpenTheirScreensAndBackReturns() {
        // Only this test launches with extras; the other tests pass an empty Intent.
        Intent launch = new Intent().putExtra("USER_ID", "1001").putExtra("refresh", true);
        // setup() takes the activity through create, start and resume to a visible window, so the
        // drawer and the bottom bar exist; idle() then lets the first fragment transaction commit.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, launch).setup().get();
        idle();
        assertTrue(shown(activity) instanceof DashboardFragment);
        // Two tabs and the hidden "no tab" item; the dashboard tab is checked.
        assertEquals(3, BaseActivity.bottomNavigationView.getMenu().size());
        assertTrue(BaseActivity.bottomNavigationView.getMenu().findItem(0).isChecked());

        // A screen: the side-menu row opens it on the back stack, Back returns to the dashboard.
        clickSideMenuRow(activity, 1);
        assertTrue(shown(activity) instanceof ContactUsFragment);
        // Back pops the entry that the row click pushed. idle() must run before container_body is
        // read, or the pop is still pending.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof DashboardFragment);

        // A web feature: its link opens in the in-app web screen.
        clickSideMenuRow(activity, 2);
        Fragment web = shown(activity);
        assertTrue(web instanceof VisitWebsiteFragment);
        // The feature's reference string reaches the web fragment unchanged, as its
        // "VisitWebsiteFragmentFrom" argument.
        assertEquals("https://app.portal.example/pages/about", web.getArguments().getString("VisitWebsiteFragmentFrom"));
        activity.onBackPressed();
        idle();

        // An inactive feature: its message, and the screen stays.
        clickSideMenuRow(activity, 3);
        assertTrue(shown(activity) instanceof DashboardFragment);
        // The inactive row shows a dialog and leaves the fragment in place; the dialog is then
        // dismissed so the next dialog is the only one showing.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Pharmacy benefits start next plan year."));
        ShadowDialog.getLatestDialog().dismiss();

        // A bottom-bar tab opens its screen as a root: Back asks before leaving the app.
        BaseActivity.bottomNavigationView.setSelectedItemId(1);
        idle();
        assertTrue(shown(activity) instanceof NotificationListFragment);
        assertEquals(1, BaseActivity.pageIndex);
        // The exit prompt is detected by the latest dialog changing identity, because the
        // dismissed inactive-feature dialog is still the latest one until Back runs.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.exit_app_message)));
        // The prompt only asks, so the activity keeps running until the user answers it.
        assertFalse(activity.isFinishing());
    }

    /** The wellness screen asks for the reminder; the hub schedules BackgroundSyncWorker once, and cancels it. */
    @Test
    public void wellnessReminderIsScheduledOnceAndCancelled() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        // Asking twice must still leave exactly one entry under the unique name
        // "wellness_reminder"; work added a second time would make the list size 2.
        activity.checkReminderNotifications(true);
        activity.checkReminderNotifications(true);
        List<WorkInfo> work = WorkManager.getInstance(activity)
                .getWorkInfosForUniqueWork("wellness_reminder").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        // Cancelling keeps the same WorkInfo entry, and its state changes to CANCELLED instead of
        // the entry disappearing.
        activity.checkReminderNotifications(false);
        work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("wellness_reminder").get();
        assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
    }

    /** After the dashboard's tour: a bubble on each bottom-bar tab still to present, then on the menu icon. */
    @Test
    public void appTourPresentsTheBottomBarThenTheMenu() {
        // Only the bottom-bar and side-menu tours are reset, and the dashboard tour stays marked
        // as shown, so the hub goes straight to these two.
        SecurePrefs.getInstance().putBoolean("1001BOTTOM_BAR_APP_TOUR_SHOWN", false);
        SecurePrefs.getInstance().putBoolean("1001SIDE_MENU_APP_TOUR_SHOWN", false);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, new Intent()).setup().get();
        // idleFor moves the main looper's clock 2 s ahead and runs every task due by then, which
        // lets delayed tour bubbles appear; plain idle() runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View decor = activity.getWindow().getDecorView();
        assertTrue(texts(decor).contains(activity.getString(R.string.showcase_message_hub)));
        close(decor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing the hub bubble records the messages tab's landing flag and marks the bottom-bar
        // tour done before the side-menu bubble shows.
        assertTrue(SecurePrefs.getInstance().getBoolean("1001LANDING_oehub", false));
        assertTrue(SecurePrefs.getInstance().getBoolean("1001BOTTOM_BAR_APP_TOUR_SHOWN", false));
        assertTrue(texts(decor).contains(activity.getString(R.string.showcase_side_menu)));
        close(decor);
        assertTrue(SecurePrefs.getInstance().getBoolean("1001isShowcase_SideMenu", false));
    }

    /**
     * Clicks the last view whose content description is "close", so when bubbles are stacked the
     * one added last is closed. If no such view exists, found.get throws
     * IndexOutOfBoundsException.
     */
    private static void close(View decor) {
        ArrayList<View> found = new ArrayList<>();
        decor.findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(found.size() - 1).performClick();
    }

    /**
     * An exact 800 x 2000 px measure and layout makes the RecyclerView bind view holders without
     * opening the drawer. findViewHolderForAdapterPosition returns null for a position that was
     * not laid out, and the click would then throw NullPointerException.
     */
    private static void clickSideMenuRow(BaseActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.drawer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_parent).performClick();
        idle();
    }

    /**
     * Returns whichever fragment currently occupies container_body.
     */
    private static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Joins each text with a newline, and callers test the result with contains, so a substring of
     * any one view is enough to match.
     */
    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        collect(root, all);
        return all.toString();
    }

    /**
     * Walks the tree depth first. EditText and Button extend TextView, so their text is collected
     * too; views that are neither TextView nor ViewGroup add nothing.
     */
    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /**
     * Runs every task already due on the main looper, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
