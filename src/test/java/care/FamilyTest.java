/*
 * Drives the family-member screens under Robolectric against the test backend. Each test first
 * seeds the signed-in user's family array on the server, then opens the Family tile and waits for
 * the reply. It then works on the list, the invite form or the edit form. Results are checked
 * twice: in the texts on screen, and in the family array read back from the server with
 * server("family"). The backend is started and reset before every test, so seeded members and
 * request counts from one test cannot appear in another.
 */
package care;

import static care.Care.awaitReply;
import static care.Care.server;
import static care.Care.shown;
import static care.Care.tap;
import static care.Care.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.fragments.AddFamilyMemberFragment;
import app.fragments.EditInviteFamilyFragment;
import app.fragments.InviteFamilyMembersFragment;
import testsupport.Await;
import testsupport.Backend;
import testsupport.SignIn;

/** Invited family members (up to five): the list, inviting, editing and removing one, against the server. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * Runs before every test: reset clears whatever an earlier test stored, so request counts such
     * as the one in the refusal test start from zero.
     */
    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * Builds one member as the server's JSON. Only the id and first name vary; the surname is
     * Morgan and the e-mail's local part is the lower-cased first name. Gender, birthday and
     * relation are fixed, so texts such as "Robin Morgan", "Female" and "Child" can be asserted.
     * For example, member(801, "Robin") gives id 801 and an e-mail starting with robin.
     */
    private static String member(int id, String firstName) {
        return "{\"id\":" + id + ",\"first_name\":\"" + firstName + "\",\"last_name\":\"Morgan\",\"email\":\"" + firstName.toLowerCase()
                + "@acme.test\",\"gender\":\"Female\",\"dob\":\"2015-06-01\",\"relation\":\"Child\",\"mobile\":\"\",\"phone\":\"\"}";
    }

    /**
     * Joins the members into a JSON array (no arguments give []) and stores it as the user's
     * family. It then opens the Family tile and waits for the reply, so the returned activity
     * already shows a list built from that array.
     */
    private static BaseActivity family(String... members) {
        Backend.setUserField(SignIn.EMAIL, "family", "[" + String.join(",", members) + "]");
        BaseActivity hub = Care.openTile("Family");
        awaitReply();
        return hub;
    }

    @Test
    public void listShowsTheServersFiveMembersAndNoAddButton() {
        // Five members is the count at which the test expects the add card to be hidden.
        BaseActivity hub = family(member(801, "Robin"), member(802, "Casey"), member(803, "Jamie"), member(804, "Riley"), member(805, "Avery"));
        // Asks for row 4, the last of five, so that every row is on hand before the texts are
        // read.
        Care.row(shown(hub).getView().findViewById(R.id.invite_family_recyclerview), 4);
        assertTrue(texts(hub).containsAll(Arrays.asList("Robin Morgan", "robin@acme.test", "Casey Morgan", "Jamie Morgan", "Riley Morgan", "Avery Morgan")));
        assertEquals(View.GONE, shown(hub).getView().findViewById(R.id.add_card_btn).getVisibility());
    }

    /** Under a year old, the age is told in months, also when the birthday lies in last year's calendar. */
    @Test
    public void membersUnderAYearShowTheirMonths() {
        // Eleven months and twenty days ago: late in this month last year, or early in the month after it.
        String dob = LocalDate.now().minusMonths(11).minusDays(20).toString();
        // The fixed birthday string occurs once in member's JSON, so this replace swaps exactly
        // that value for the computed one. About 11 months and 20 days is still short of 12
        // months, so the age must read as 11 months and not as a year.
        BaseActivity hub = family(member(801, "Robin").replace("2015-06-01", dob));
        Care.row(shown(hub).getView().findViewById(R.id.invite_family_recyclerview), 0);
        // The row joins the relation and the age: Child, then the whole months since the birthday.
        assertTrue(texts(hub).contains("Child, 11 months"));
    }

    /**
     * Opens the invite form from the list and fills every field with valid values; callers then
     * change single fields to provoke refusals. Spinner position 2 is expected to be Female for
     * gender and Child for relation, as invitedMemberIsStoredAndListed reads back from the server.
     */
    private static View inviteForm(BaseActivity hub) {
        shown(hub).getView().findViewById(R.id.add_card_btn).performClick();
        Care.answer(DialogInterface.BUTTON_POSITIVE); // "only dependents with e-mail addresses"
        // The form replaces the list only after the dialog is answered, so the test polls instead
        // of reading shown(hub) at once.
        Await.until("the invite screen", () -> shown(hub) instanceof AddFamilyMemberFragment);
        View form = shown(hub).getView();
        ((EditText) form.findViewById(R.id.fname)).setText("Robin");
        ((EditText) form.findViewById(R.id.lname)).setText("Morgan");
        ((EditText) form.findViewById(R.id.email)).setText("robin@acme.test");
        ((EditText) form.findViewById(R.id.dob_tv)).setText("2015-06-01");
        ((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.relationship_spinner)).setSelection(2);
        return form;
    }

    @Test
    public void invitedMemberIsStoredAndListed() {
        BaseActivity hub = family();
        tap(inviteForm(hub), "Invite");
        // Seeing the list fragment alone is not enough: its texts must also include the new member
        // before the server's copy is checked.
        Await.until("the list with the member", () -> shown(hub) instanceof InviteFamilyMembersFragment && texts(hub).contains("Robin Morgan"));
        assertEquals("The invitation is sent to robin@acme.test.", ShadowToast.getTextOfLatestToast());
        // The family started empty, so the invited member is element 0.
        JsonObject invited = server("family").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("robin@acme.test", invited.get("email").getAsString());
        assertEquals("Female", invited.get("gender").getAsString());
        assertEquals("Child", invited.get("relation").getAsString());
        assertEquals("2015-06-01", invited.get("dob").getAsString());
    }

    /** A choice left at "Select" sends nothing; the server's 400 is shown and the form stays. */
    @Test
    public void inviteRefusesAnUnchosenGenderAndShowsTheServersRefusal() {
        BaseActivity hub = family();
        View form = inviteForm(hub);
        ((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(0);
        tap(form, "Invite");
        // Position 0 is the Select entry. The refusal happens on the device, as the gender_error
        // toast, and the request count shows that nothing reached the server.
        assertEquals(hub.getString(R.string.gender_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.requestCount("/api/v6/createSpouseUser"));

        ((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(1);
        ((EditText) form.findViewById(R.id.email)).setText("sam@acme.test");
        // With a gender chosen, the request goes out. The test expects the server to refuse this
        // e-mail and its message to appear as the toast.
        tap(form, "Invite");
        Await.until("the server's refusal", () -> "This e-mail already has an account.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request reached the endpoint, the form stays on screen and no member was
        // stored.
        assertEquals(1, Backend.requestCount("/api/v6/createSpouseUser"));
        assertTrue(shown(hub) instanceof AddFamilyMemberFragment);
        assertEquals(0, server("family").getAsJsonArray().size());
    }

    @Test
    public void editedMemberIsStoredAndListed() {
        BaseActivity hub = family(member(801, "Robin"));
        // Clicking the row's value_layout opens the edit screen for that member.
        Care.row(shown(hub).getView().findViewById(R.id.invite_family_recyclerview), 0).findViewById(R.id.value_layout).performClick();
        Await.until("the edit screen", () -> shown(hub) instanceof EditInviteFamilyFragment);
        View form = shown(hub).getView();
        // The edit form starts filled with the member's stored values, with the gender and
        // relation shown as their spinner labels.
        assertTrue(texts(hub).containsAll(Arrays.asList("Robin", "robin@acme.test", "2015-06-01", "Female", "Child")));
        // The e-mail field is disabled while editing, so only the other fields can change.
        assertTrue(!form.findViewById(R.id.email).isEnabled());
        ((EditText) form.findViewById(R.id.fname)).setText("Robyn");
        ((Spinner) form.findViewById(R.id.relationship_spinner)).setSelection(5);
        // Relation position 5 is expected to be Other, as read back from the server below.
        tap(form, "Update");
        Await.until("the list with the new name", () -> shown(hub) instanceof InviteFamilyMembersFragment && texts(hub).contains("Robyn Morgan"));
        JsonObject edited = server("family").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Robyn", edited.get("first_name").getAsString());
        assertEquals("Other", edited.get("relation").getAsString());
    }

    @Test
    public void swipedMemberIsRemovedAfterYes() throws Exception {
        // Two members, so the list still has a row after one is removed and the survivor can be
        // checked.
        BaseActivity hub = family(member(801, "Robin"), member(802, "Casey"));
        // Swiping row 0 (Robin) asks for confirmation; BUTTON_POSITIVE is the yes answer.
        Care.swipe(shown(hub).getView().findViewById(R.id.invite_family_recyclerview), 0);
        Care.answer(DialogInterface.BUTTON_POSITIVE);
        // The server's message shows with the reload it starts; the list it brings is the end.
        Await.until("the server's message", () -> "The family member is removed.".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the reload's reply before the list is checked, so the texts come from the list
        // the server sent back.
        awaitReply();
        Await.until("the member gone", () -> !texts(hub).contains("Robin Morgan") && texts(hub).contains("Casey Morgan"));
        JsonArray left = server("family").getAsJsonArray();
        assertEquals(1, left.size());
        assertEquals(802, left.get(0).getAsJsonObject().get("id").getAsInt());
    }
}
