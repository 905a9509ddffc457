/*
 * Tests the emergency services hub under Robolectric against the local backend, started and reset
 * before each test. The tests cover the medical details shown on the hub, adding then editing the
 * medical history, the form's checks, and the session-expired path. Form tests open the Emergency
 * tile, wait for its reply, tap Medical history, fill fields and Save. They then check the hub's
 * texts, the stored record and how many requests each endpoint received.
 */
package care;

import static care.Care.awaitReply;
import static care.Care.dialogTexts;
import static care.Care.server;
import static care.Care.shown;
import static care.Care.tap;
import static care.Care.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.LoginActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.EditMedicalHistoryFragment;
import app.fragments.EmergencyServicesFragment;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The emergency services hub and the medical history behind it. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyServicesTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void hubShowsTheServersMedicalDetails() {
        // Seeds a history so the hub shows age, weight and blood group on one line. The expected
        // text has two spaces before "Blood Group" and must match exactly.
        Backend.setUserField(SignIn.EMAIL, "medical_history", "{\"name\":\"Alex Morgan\",\"age\":36,\"weight\":150,"
                + "\"blood_group\":\"A+\",\"allergies\":\"Penicillin\",\"medication\":\"Insulin\"}");
        BaseActivity hub = Care.openTile("Emergency");
        Await.until("the medical details", () -> texts(hub).contains("Alex Morgan"));
        assertTrue(texts(hub).containsAll(Arrays.asList("36 Yrs, 150 lbs,  Blood Group A+", "Penicillin", "Insulin")));
    }

    @Test
    public void medicalHistoryIsAddedThenEdited() {
        BaseActivity hub = Care.openTile("Emergency");
        awaitReply();
        tap(shown(hub).getView(), "Medical history");
        // After the reset there is no history, so the entry opens an empty form.
        Await.until("the empty form", () -> shown(hub) instanceof EditMedicalHistoryFragment);
        View form = shown(hub).getView();
        ((EditText) form.findViewById(R.id.et_es_medical_history_name)).setText("Alex Morgan");
        ((EditText) form.findViewById(R.id.et_es_medical_history_age)).setText("36");
        ((EditText) form.findViewById(R.id.et_es_medical_history_weight)).setText("150");
        ((EditText) form.findViewById(R.id.et_es_medical_history_allergies)).setText("Penicillin");
        ((Spinner) form.findViewById(R.id.spinner_medical_history_blood_group)).setSelection(1);
        tap(form, "Save");
        Await.until("the hub with the history", () -> shown(hub) instanceof EmergencyServicesFragment && texts(hub).contains("Alex Morgan"));
        assertTrue(texts(hub).contains("36 Yrs, 150 lbs,  Blood Group A+"));

        // A second visit opens the same form filled with the saved values.
        tap(shown(hub).getView(), "Medical history");
        Await.until("the filled form", () -> shown(hub) instanceof EditMedicalHistoryFragment);
        form = shown(hub).getView();
        assertTrue(Screens.texts(form).containsAll(Arrays.asList("Alex Morgan", "36", "150", "A+", "Penicillin")));
        ((EditText) form.findViewById(R.id.et_es_medical_history_age)).setText("37");
        tap(form, "Save");
        Await.until("the hub with the new age", () -> shown(hub) instanceof EmergencyServicesFragment && texts(hub).contains("37 Yrs, 150 lbs,  Blood Group A+"));

        JsonObject history = server("medical_history").getAsJsonObject();
        assertEquals(37, history.get("age").getAsInt());
        assertEquals("A+", history.get("blood_group").getAsString());
        // The first save goes to the add endpoint and the second to the edit endpoint, once each.
        assertEquals(1, Backend.requestCount("/api/v5/add_medical_history"));
        assertEquals(1, Backend.requestCount("/api/v5/edit_medical_history"));
    }

    @Test
    public void medicalFormRefusesAMissingNameAndAnAgeOutside1To120() {
        BaseActivity hub = Care.openTile("Emergency");
        awaitReply();
        tap(shown(hub).getView(), "Medical history");
        Await.until("the empty form", () -> shown(hub) instanceof EditMedicalHistoryFragment);
        View form = shown(hub).getView();
        EditText name = form.findViewById(R.id.et_es_medical_history_name);
        EditText age = form.findViewById(R.id.et_es_medical_history_age);

        age.setText("36");
        tap(form, "Save");
        // The name is checked before the age, so only the name error shows while the age is valid.
        assertEquals("Name is required", String.valueOf(name.getError()));
        name.setText("Alex Morgan");
        // Each pair is an age and its expected error: 0 is refused as zero, 121 as above 120, and
        // empty as missing.
        for (String[] wrong : new String[][] {{"0", "Age cannot be zero"}, {"121", "Invalid Age"}, {"", "Age is required"}}) {
            age.setText(wrong[0]);
            tap(form, "Save");
            assertEquals(wrong[1], String.valueOf(age.getError()));
        }
        // None of the refusals sent an add request, and the form stays shown.
        assertEquals(0, Backend.requestCount("/api/v5/add_medical_history"));
        assertTrue(shown(hub) instanceof EditMedicalHistoryFragment);
    }

    /** Body status 2: the session-expired message, then sign-in in a new task. */
    @Test
    public void expiredSessionLeadsToSignIn() {
        // Signs in without tapping a tile, so the session can be expired before the first
        // Emergency request.
        BaseActivity hub = SignIn.signIn();
        Backend.expireSessions(SignIn.EMAIL);
        tap(hub.getWindow().getDecorView(), "Emergency");
        awaitReply();
        // The server's reply marks the session as expired, which the app shows in a dialog with
        // the session_expired text.
        assertTrue(dialogTexts().contains(hub.getString(R.string.session_expired)));
        tap(Care.dialog().getWindow().getDecorView(), "OK");
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // Sign-in starts in a new, cleared task, and the hub finishes, so back does not return to
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, signIn.getFlags());
        assertTrue(hub.isFinishing());
    }
}
