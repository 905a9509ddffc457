/*
 * Checks the two cards built from server data: the template rows of IdCardFragment2 with their
 * share text, and the plan sections of BenefitsCardFragment with their call, copy, e-mail and
 * website actions. Each test resets the backend, signs in through Ui, opens the card from the side
 * menu and waits for the server's rows before asserting. The tests index child views directly, so
 * scrolled() lays each list out tall enough to give every row a child view.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.BenefitsCardFragment;
import app.fragments.IdCardFragment2;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;

/** The cards the employer and the broker set up: the template ("dynamic") ID card and the universal benefits card. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardsTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /** Lays a list out at full height, as if the user scrolled through it. */
    private static void scrolled(RecyclerView list) {
        // An exact 800 x 10 000 px measure and layout binds every row at once, so for lists this
        // short the child indexes match adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 10_000);
    }

    @Test
    public void templateCardShowsTheMembersValuesAndSharesThem() {
        BaseActivity hub = Ui.signedIn();
        Ui.sideMenu(hub, "Member Card");
        IdCardFragment2 card = Ui.await(hub, IdCardFragment2.class);
        RecyclerView rows = card.getView().findViewById(R.id.idcard_recycle_view);
        Await.until("the card's rows", () -> Screens.texts(rows).contains("Alex Morgan"));
        // The flattened texts alternate between label and value, one pair per row.
        assertEquals(Arrays.asList("Member", "Alex Morgan", "Member ID", "E-1001", "Group", "GRP-7701", "Employer", "Acme Corp",
                "Medical plan", "PPO 500"), Screens.texts(rows));
        ImageView employerLogo = card.getView().findViewById(R.id.logo1);
        ImageView brokerLogo = card.getView().findViewById(R.id.logo2);
        Await.until("both logos", () -> employerLogo.getDrawable() != null && brokerLogo.getDrawable() != null);

        scrolled(rows);
        // The share button sits on the last row. The share text ends with one "label : value" line
        // per row, each followed by a newline.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.share_btn).performClick();
        Intent share = Screens.nextIntent(5000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Member : Alex Morgan\nMember ID : E-1001\nGroup : GRP-7701\n"
                + "Employer : Acme Corp\nMedical plan : PPO 500\n"));
    }

    /** One section per plan type with its carrier, and the broker: call, e-mail, the website, and copy. */
    @Test
    public void benefitsCardCallsWritesOpensAndCopies() {
        BaseActivity hub = Ui.signedIn();
        Ui.sideMenu(hub, "Benefits Card");
        BenefitsCardFragment benefits = Ui.await(hub, BenefitsCardFragment.class);
        RecyclerView list = benefits.getView().findViewById(R.id.your_benefits_recyclerview);
        Await.until("the benefits card", () -> Screens.texts(list).size() > 1);
        scrolled(list);
        // The first row is the employer's header; each plan then adds its type and its group id.
        assertEquals(Arrays.asList("Acme Corp", "Medical", "Group ID: BM-7701", "HMO Dental", "Group ID: BS-7701", "Vision", "Group ID: CV-7701"),
                Screens.texts(list));

        View medical = list.getChildAt(1);
        // The phone row starts ACTION_DIAL with a tel: URI that holds only digits.
        medical.findViewById(R.id.phone_number_rl).performClick();
        Intent call = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:18005550130", call.getDataString());

        // The carrier's notes unfold under the arrow; a tap on one offers to copy it.
        medical.findViewById(R.id.benefits_arrow_rl).performClick();
        scrolled(list);
        TextView note = (TextView) Ui.find(list.getChildAt(1), "Show this card at every visit.");
        note.performClick();
        // ContextMenuBuilder is the framework's internal menu. createContextMenu fills it as a
        // long press would, and performItemAction runs the first item, Copy, which puts the note's
        // text on the clipboard.
        ContextMenuBuilder menu = new ContextMenuBuilder(hub);
        note.createContextMenu(menu);
        assertEquals("Copy", menu.getItem(0).getTitle().toString());
        menu.performItemAction(menu.getItem(0), 0);
        ClipboardManager clipboard = (ClipboardManager) hub.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Show this card at every visit.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Expanding the header row reveals a nested broker list. On its first contact, the second
        // action starts an e-mail with the address in EXTRA_EMAIL, and the third opens the website
        // with ACTION_VIEW.
        list.getChildAt(0).findViewById(R.id.benefits_arrow_rl).performClick();
        scrolled(list);
        RecyclerView broker = list.getChildAt(0).findViewById(R.id.your_benefits_broker_recycler_view);
        View contact = broker.getChildAt(0);
        assertTrue(Screens.texts(contact).contains("Northside Benefits Brokers"));
        contact.findViewById(R.id.second_action_image).performClick();
        Intent mail = shadowOf(hub).getNextStartedActivity();
        assertTrue(Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)).contains("service@northside.example"));
        contact.findViewById(R.id.third_action_image).performClick();
        Intent web = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://app.portal.example/pages/about", web.getDataString());
    }
}
