/*
 * Covers the emergency contact screens under Robolectric against the local backend, which is
 * started and reset before each test. Tests reach the list through contacts(), work the add or
 * edit form or swipe a row, then wait for the list to return. They then read the user's JSON as
 * the backend now stores it through Care.server to confirm what the app sent. awaitReply follows
 * each screen that fetches from the server, so assertions never read a screen still behind its
 * loading dialog. The add button's visibility follows the contact count: gone at two, visible
 * below.
 */
package care;

import static care.Care.awaitReply;
import static care.Care.dialog;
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.fragments.AddEmergencyContactFragment;
import app.fragments.EditEmergencyContactFragment;
import app.fragments.EmergencyContactsFragment;
import testsupport.Await;
import testsupport.Backend;
import testsupport.SignIn;

/** Emergency contacts (at most two): the list, adding, editing and deleting one, against the server. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsTest {

    /**
     * A second contact in the server's record shape. Tests add it after the reset user's first
     * contact to reach two contacts.
     */
    private static final String SECOND = "{\"id\":\"602\",\"name\":\"Dana Reyes\",\"home\":\"\",\"mobile\":\"3125550177\","
            + "\"work\":\"\",\"relation\":\"Sibling\",\"default_contact_number\":\"3125550177\"}";

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    /** Emergency tile, then its contacts entry: the list of the server's contacts. */
    private static BaseActivity contacts() {
        // The Emergency tile loads the hub's own data first, so its reply is awaited before
        // tapping the contacts entry. The list then fetches the contacts, hence the second
        // awaitReply.
        BaseActivity hub = Care.openTile("Emergency");
        awaitReply();
        tap(shown(hub).getView(), "Emergency contacts");
        Await.until("the contact list", () -> shown(hub) instanceof EmergencyContactsFragment);
        awaitReply();
        return hub;
    }

    @Test
    public void listShowsTheServersTwoContactsAndNoAddButton() {
        // Reads the reset contact array from the backend, appends SECOND and writes it back, so
        // the server holds the original contact plus the second one.
        JsonArray two = server("emergency_contacts").getAsJsonArray();
        two.add(JsonParser.parseString(SECOND));
        Backend.setUserField(SignIn.EMAIL, "emergency_contacts", two.toString());
        BaseActivity hub = contacts();
        Await.until("both contacts", () -> texts(hub).contains("Dana Reyes"));
        // Numbers are formatted with a type label; for example 3125550177 is shown as "(Mobile)
        // (312) 555-0177".
        assertTrue(texts(hub).containsAll(Arrays.asList("Chris Morgan", "(Mobile) (312) 555-0102", "Spouse", "(Mobile) (312) 555-0177", "Sibling")));
        // With two contacts on the list the add button is gone.
        assertEquals(View.GONE, shown(hub).getView().findViewById(R.id.add_card_btn).getVisibility());
    }

    @Test
    public void addedContactIsStoredAndListedAsTheSecond() {
        BaseActivity hub = contacts();
        shown(hub).getView().findViewById(R.id.add_card_btn).performClick();
        Await.until("the add screen", () -> shown(hub) instanceof AddEmergencyContactFragment);
        View form = shown(hub).getView();
        ((EditText) form.findViewById(R.id.et_es_contacts_name)).setText("Pat Lee");
        ((EditText) form.findViewById(R.id.et_es_contacts_mobile)).setText("3125550199");
        ((Spinner) form.findViewById(R.id.spinner_es_contacts_relation)).setSelection(3);
        ((Spinner) form.findViewById(R.id.default_contacts)).setSelection(1);
        tap(form, "Save");
        Await.until("the list again", () -> shown(hub) instanceof EmergencyContactsFragment && texts(hub).contains("Pat Lee"));

        // Index 1 because the new contact is stored after the reset user's existing one.
        JsonObject added = server("emergency_contacts").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("Pat Lee", added.get("name").getAsString());
        assertEquals("3125550199", added.get("mobile").getAsString());
        assertEquals("Parent", added.get("relation").getAsString());
        assertEquals("3125550199", added.get("default_contact_number").getAsString());
        // The new contact brings the count to two, so the add button is gone again.
        assertEquals(View.GONE, shown(hub).getView().findViewById(R.id.add_card_btn).getVisibility());
    }

    /** A user with no contacts gets the add screen; it sends nothing while a field it checks is wrong. */
    @Test
    public void addScreenRefusesAMissingNameRelationOrAnInvalidNumber() {
        // An empty contact list; the hub then raises a dialog that must be dismissed before its
        // entries can be tapped.
        Backend.setUserField(SignIn.EMAIL, "emergency_contacts", "[]");
        BaseActivity hub = Care.openTile("Emergency");
        awaitReply();
        tap(dialog().getWindow().getDecorView(), "OK"); // "add your details first"
        tap(shown(hub).getView(), "Emergency contacts");
        Await.until("the add screen", () -> shown(hub) instanceof AddEmergencyContactFragment);
        View form = shown(hub).getView();
        EditText name = form.findViewById(R.id.et_es_contacts_name);
        EditText home = form.findViewById(R.id.et_es_contacts_home);
        Spinner relation = form.findViewById(R.id.spinner_es_contacts_relation);

        ((EditText) form.findViewById(R.id.et_es_contacts_mobile)).setText("3125550199");
        // Mobile and relation are filled but the name is empty, so Save must put enter_name on the
        // name field.
        relation.setSelection(2);
        tap(form, "Save");
        assertEquals(hub.getString(R.string.enter_name), String.valueOf(name.getError()));

        name.setText("Pat Lee");
        // Relation index 0 is not accepted; this error comes as a toast, not as a field error.
        relation.setSelection(0);
        tap(form, "Save");
        assertEquals(hub.getString(R.string.enter_relation), ShadowToast.getTextOfLatestToast());

        relation.setSelection(2);
        // A five-digit home number is refused with home_error on the home field even though the
        // mobile number is valid.
        home.setText("55501");
        tap(form, "Save");
        assertEquals(hub.getString(R.string.home_error), String.valueOf(home.getError()));

        // No add request reached the server through any of the three refusals, and the form stays
        // shown.
        assertEquals(0, Backend.requestCount("/api/v4/add_emergency_contact"));
        assertTrue(shown(hub) instanceof AddEmergencyContactFragment);
    }

    @Test
    public void editedContactIsStoredAndListed() {
        BaseActivity hub = contacts();
        // Care.row lays the list out first, since the row's view holder exists only after layout;
        // clicking its value_layout opens the edit screen.
        Care.row(shown(hub).getView().findViewById(R.id.contact_recyclerview), 0).findViewById(R.id.value_layout).performClick();
        Await.until("the edit screen", () -> shown(hub) instanceof EditEmergencyContactFragment);
        View form = shown(hub).getView();
        // The form shows the stored mobile number already formatted.
        assertEquals("(312) 555-0102", ((EditText) form.findViewById(R.id.et_es_contacts_mobile)).getText().toString());
        ((EditText) form.findViewById(R.id.et_es_contacts_name)).setText("Chris Morgan-Reyes");
        ((EditText) form.findViewById(R.id.et_es_contacts_work)).setText("3125550150");
        tap(form, "Save");
        Await.until("the list again", () -> shown(hub) instanceof EmergencyContactsFragment && texts(hub).contains("Chris Morgan-Reyes"));

        JsonObject edited = server("emergency_contacts").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Chris Morgan-Reyes", edited.get("name").getAsString());
        assertEquals("3125550150", edited.get("work").getAsString());
        // The relation was not touched, so this shows unedited fields are sent back unchanged.
        assertEquals("Spouse", edited.get("relation").getAsString());
    }

    @Test
    public void swipedContactIsDeletedOnlyAfterYes() throws Exception {
        // Sets exactly two contacts, the reset first one and SECOND with id 602, in that order.
        Backend.setUserField(SignIn.EMAIL, "emergency_contacts", "[" + server("emergency_contacts").getAsJsonArray().get(0) + "," + SECOND + "]");
        BaseActivity hub = contacts();
        Await.until("both contacts", () -> texts(hub).contains("Dana Reyes"));
        RecyclerView list = shown(hub).getView().findViewById(R.id.contact_recyclerview);

        Care.swipe(list, 0);
        Care.answer(DialogInterface.BUTTON_NEGATIVE);
        // Answering No keeps both contacts on the server.
        assertEquals(2, server("emergency_contacts").getAsJsonArray().size());

        // Row 0 is swiped again because No left the first contact in place.
        Care.swipe(list, 0);
        Care.answer(DialogInterface.BUTTON_POSITIVE);
        Await.until("the contact gone", () -> !texts(hub).contains("Chris Morgan"));
        assertTrue(texts(hub).contains("Dana Reyes"));
        JsonArray left = server("emergency_contacts").getAsJsonArray();
        assertEquals(1, left.size());
        // The remaining contact is SECOND, and dropping below two makes the add button visible
        // again.
        assertEquals("602", left.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(View.VISIBLE, shown(hub).getView().findViewById(R.id.add_card_btn).getVisibility());
    }
}
