/*
 * Walks from the Save Money menu into Tandem Care and Best Doctors with Hub.tap, which clicks a
 * view on the shown screen and returns the screen shown after. Each contact button's started
 * intent is then compared with numbers and addresses from the app's own string resources.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.BestDoctorsFragment;
import app.fragments.TandemCareFragment;
import app.fragments.ToolsFragment;
import testsupport.Backend;
import testsupport.SignIn;

/** The money-saving tools: Tandem Care by phone or mail, Best Doctors by phone. */
@RunWith(RobolectricTestRunner.class)
public class SavingsToolsTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void savingsToolsCallAndMailTheirServices() {
        BaseActivity hub = SignIn.signIn();
        assertTrue(Hub.tapMenu(hub, "Save Money") instanceof ToolsFragment);
        assertTrue(Hub.tap(hub, R.id.tandem_care_btn) instanceof TandemCareFragment);
        Hub.tap(hub, R.id.phone_btn_tandem);
        // The expected number comes from the app's resources, not from the server.
        assertEquals("tel:" + hub.getString(R.string.tele_number_tandem_care), Hub.started().getDataString());
        Hub.tap(hub, R.id.email_btn);
        Intent mail = Hub.started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {hub.getString(R.string.email_id_tandem_care)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back returns to the tools screen, whose best_doc_btn the next tap needs.
        Hub.back(hub);
        assertTrue(Hub.tap(hub, R.id.best_doc_btn) instanceof BestDoctorsFragment);
        Hub.tap(hub, R.id.phone_btn_best);
        Intent call = Hub.started();
        // Best Doctors opens the dialer with ACTION_DIAL, not a direct ACTION_CALL.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + hub.getString(R.string.tele_number_best_doctors), call.getDataString());
    }
}
