/*
 * Drives the signed-in hub through the Plan Info screens under Robolectric, against a local
 * backend that each test starts and resets first. The plans helper opens the plan list and waits
 * for the medical plan to appear. ppoSummary builds on it to open that plan's summary, so every
 * summary test goes through the list first, then the summary. Tests then flip pages or the network
 * toggle and compare the visible texts from Screens.texts. They also check what the app stored in
 * SecurePrefs or sent to the backend.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.PlanConfigurationFragment;
import app.fragments.PlanInfoFragment;
import app.fragments.SummaryPlanInfoFragment;
import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The member's medical, dental and vision plans, and a plan's summary in and out of network. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    /**
     * Runs before each test so every test begins from the backend's reset data rather than
     * whatever an earlier test changed.
     */
    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * Opens Plan Info from the view with id gl and waits for the resumed PlanInfoFragment. It then
     * waits until the list shows "PPO 500", so callers can tap a row at once instead of finding an
     * empty list.
     */
    private static PlanInfoFragment plans(BaseActivity hub) {
        Ui.tap(hub.findViewById(R.id.gl), "Plan Info");
        PlanInfoFragment plans = Ui.await(hub, PlanInfoFragment.class);
        Await.until("the plans", () -> Screens.texts(plans.getView()).contains("PPO 500"));
        return plans;
    }

    /** Plan Info, then PPO 500's summary. */
    private static SummaryPlanInfoFragment ppoSummary(BaseActivity hub) {
        // The tap is limited to the plan list, so it lands on the list row showing "PPO 500" and
        // not on any other view with the same text.
        Ui.tap(plans(hub).getView().findViewById(R.id.planListView), "PPO 500");
        SummaryPlanInfoFragment summary = Ui.await(hub, SummaryPlanInfoFragment.class);
        // "Deductible" is a benefit row title, so seeing it means the benefit rows are drawn, not
        // just the header.
        Await.until("the summary", () -> Screens.texts(summary.getView()).contains("Deductible"));
        return summary;
    }

    @Test
    public void onePagePerPlanTypeWithItsPlans() throws Exception {
        PlanInfoFragment plans = plans(Ui.signedIn());
        ViewPager pager = plans.getView().findViewById(R.id.top_viewpager);
        RecyclerView list = plans.getView().findViewById(R.id.planListView);
        // Three pages, one per plan type; the single plan list below the pager changes its rows to
        // follow the selected page.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Screens.texts(list).contains("PPO 500"));
        pager.setCurrentItem(1);
        // Runs the main looper 500 ms ahead so the page change's delayed work has updated the list
        // before it is read.
        Ui.pass(500);
        assertTrue(Screens.texts(list).contains("Dental Basic"));
        pager.setCurrentItem(2);
        Ui.pass(500);
        assertTrue(Screens.texts(list).contains("Vision Plus"));
        // The default "" makes a missing key fail this equality instead of throwing.
        assertEquals("https://app.portal.example/pages/about", SecurePrefs.getInstance().getString("user_plan_info_doc_url", ""));
    }

    @Test
    public void summaryInAndOutOfNetwork() throws Exception {
        BaseActivity hub = Ui.signedIn();
        SummaryPlanInfoFragment summary = ppoSummary(hub);
        // The list is exact and in screen order, so any added, missing or reordered label fails.
        // In network shows a $500 deductible, a $20 copay and a $3,000 out-of-pocket maximum.
        assertEquals(Arrays.asList("PPO 500", "In network", "Out", "Deductible", "$500", "Office visit", "$20 copay", "Out-of-pocket maximum",
                "$3,000", "Preferred provider plan with a $500 deductible.", "Change plan"), Screens.texts(summary.getView()));
        summary.getView().findViewById(R.id.summaryplaninfo_inout_network_iv).performClick();
        Ui.pass(200);
        // After the toggle the labels swap to "Out of network" with "In" as the switch. The
        // deductible becomes $1,500, the visit becomes coinsurance, and the out-of-pocket rows
        // drop out.
        assertEquals(Arrays.asList("PPO 500", "Out of network", "In", "Deductible", "$1,500", "Office visit", "40% after deductible",
                "Preferred provider plan with a $500 deductible.", "Change plan"), Screens.texts(summary.getView()));
        // The plan shown is remembered per plan type.
        JSONObject saved = new JSONObject(SecurePrefs.getInstance().getString("selected_plan_summary_prefsMedical Plan Info", "{}"));
        // The prefs key is "selected_plan_summary_prefs" followed by the plan type, and the saved
        // JSON nests the record under that same type name.
        assertEquals("101", saved.getJSONObject("Medical Plan Info").getString("plan_info_plan_id"));
    }

    /** A plan with no in-network benefits opens on its out-of-network ones. */
    @Test
    public void summaryWithoutInNetworkShowsOutOfNetwork() throws Exception {
        // Replaces the employer's plans with one medical plan that has an out_network list and no
        // in-network list. The summary must then open on the out-of-network side.
        Backend.setEmployerField(SignIn.EMAIL, "plans", "[{\"plan_id\": \"101\", \"plan_type\": \"Medical\", \"plan_category\": \"Medical\","
                + " \"plan_category_id\": \"1\", \"provider_id\": 11, \"plan_name\": \"PPO 500\", \"summary_text\": \"Preferred provider plan.\","
                + " \"out_network\": [{\"title\": \"Deductible\", \"value\": \"$1,500\"}]}]");
        SummaryPlanInfoFragment summary = ppoSummary(Ui.signedIn());
        assertTrue(Screens.texts(summary.getView()).containsAll(Arrays.asList("Out of network", "$1,500")));
    }

    @Test
    public void changePlanListsTheStoredProvidersAndOpensTheChosenPlansSummary() throws Exception {
        BaseActivity hub = Ui.signedIn();
        SummaryPlanInfoFragment first = ppoSummary(hub);
        // Change plan opens the configuration screen, which is awaited as the resumed fragment
        // before its fields are read.
        Ui.tap(first.getView(), "Change plan");
        View screen = Ui.await(hub, PlanConfigurationFragment.class).getView();
        // The saved choice is shown.
        EditText provider = screen.findViewById(R.id.planinfo_select_provider_et_provider);
        // Both fields come prefilled from the stored choice, before any list is opened.
        assertEquals("Blue Meadow Health", provider.getText().toString());
        assertEquals("PPO 500", ((EditText) screen.findViewById(R.id.planinfo_select_plan_et_plan)).getText().toString());
        // The first click on the provider field opens the provider list; its rows are drawn later,
        // hence the wait.
        provider.performClick();
        View providers = screen.findViewById(R.id.planinfo_select_providerlist);
        Await.until("the providers", () -> Ui.find(providers, "Blue Meadow Health") != null);
        // Exactly one provider is stored, so the list shows that one row and nothing else.
        assertEquals(Arrays.asList("Blue Meadow Health"), Screens.texts(providers));
        // Closing the list clears the choice: the summary then asks for a carrier.
        provider.performClick();
        Ui.tap(screen, "View summary plan");
        // With no carrier chosen, View summary plan raises the select_carrier dialog instead of
        // opening a summary.
        assertNotNull(Ui.dialogWith(hub.getString(R.string.select_carrier)));
        Ui.answer(hub.getString(R.string.ok));
        // Picks carrier then plan in that order; the plan list to tap only appears after a carrier
        // is chosen.
        Ui.tap(screen, "Select carrier");
        Ui.tap(providers, "Blue Meadow Health");
        Ui.tap(screen, "Select plan");
        Ui.tap(screen, "PPO 500");
        Ui.tap(screen, "View summary plan");
        // Requires a different fragment instance from first, so the original summary still in the
        // manager cannot satisfy the wait.
        Await.until("the chosen plan's summary", () -> Ui.shown(hub) instanceof SummaryPlanInfoFragment && Ui.shown(hub) != first
                && Screens.texts(Ui.shown(hub).getView()).containsAll(Arrays.asList("PPO 500", "Deductible")));
    }
}
