/*
 * Signs the seeded user in, opens the concierge or the help desk from the side menu, waits for the
 * desk's texts to arrive, then clicks each contact button and checks the intent the app starts.
 * Every check of a started activity goes through Hub.started, which takes the next activity
 * Robolectric recorded, so each click is followed by exactly one read. If a read were skipped, the
 * next read would return the earlier intent instead. The third test changes a user field on the
 * backend after sign-in and expects the PIN update screen instead of the desk.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.UpdatePinActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.CallConciergeFragment;
import app.fragments.CallForHelpFragment;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The concierge and the help desk: the server's desk data on screen, and its call, mail and text buttons. */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    @Before
    public void backend() {
        // Runs before each test, so every sign-in meets a started backend, with reset called after
        // start.
        Backend.start();
        Backend.reset();
    }

    @Test
    public void conciergeShowsTheDeskAndCallsMailsAndTexts() {
        BaseActivity hub = SignIn.signIn();
        // The permission is granted before the first click, so the call button can start
        // ACTION_CALL at once; the help desk test below leaves it ungranted and sees a permission
        // request first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Fragment screen = Hub.tapMenu(hub, "Concierge");
        assertTrue(screen instanceof CallConciergeFragment);
        LinearLayout buttons = screen.getView().findViewById(R.id.ll_connectbtn);
        // Polls because the desk's texts show only after the app gets its data. The button count
        // is checked only after all three strings appear.
        Await.until("the concierge's desk", () -> Screens.texts(screen.getView()).containsAll(List.of("Call a concierge",
                "Our benefits concierge answers plan questions.", "Monday to Friday, 8am to 8pm.")));
        // The clicks below show the three buttons' order: call, then mail, then text.
        assertEquals(3, buttons.getChildCount());

        buttons.getChildAt(0).performClick();
        Intent call = Hub.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:18005550111", call.getDataString());
        buttons.getChildAt(1).performClick();
        Intent mail = Hub.started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds an array of addresses, so the whole array is compared.
        assertArrayEquals(new String[] {"concierge@acme.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        buttons.getChildAt(2).performClick();
        // The text button starts an intent with an sms: address rather than a tel: one.
        assertEquals("sms:18005550112", Hub.started().getDataString());
    }

    /** The toolbar's help button dials the employer's help line; the help desk has no text number, and calls once allowed. */
    @Test
    public void helpDeskOffersOnlyItsChannelsAndCallsOnceAllowed() {
        BaseActivity hub = SignIn.signIn();
        View help = hub.findViewById(R.id.toolbar_help_iv);
        // performClick works on hidden views too, so the button's visibility is asserted
        // separately.
        assertTrue(help.isShown());
        help.performClick();
        // The toolbar dials 18005550100, while the help desk's call button below reaches
        // 18005550120.
        assertEquals("tel:18005550100", Hub.started().getDataString());

        Fragment screen = Hub.tapMenu(hub, "Call for Help");
        assertTrue(screen instanceof CallForHelpFragment);
        LinearLayout buttons = screen.getView().findViewById(R.id.ll_connectbtn);
        Await.until("the help desk", () -> Screens.texts(screen.getView()).containsAll(List.of("Call for help",
                "Urgent help with claims and coverage.")));
        // The help desk has two buttons and no text button.
        assertEquals(2, buttons.getChildCount());

        buttons.getChildAt(0).performClick();
        // CALL_PHONE is not granted in this test, so the click asks for it. Robolectric records
        // that request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Hub.started().getAction());
        // Request code 1 must match the code passed to onRequestPermissionsResult below.
        assertEquals(1, shadowOf(hub).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A grant result of 0 is PERMISSION_GRANTED. The app then places the call it held back.
        hub.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {0});
        assertEquals("tel:18005550120", Hub.started().getDataString());
    }

    /** A PIN the server has expired (402) takes the user to the PIN update instead of the desk. */
    @Test
    public void expiredPinOpensThePinUpdate() {
        BaseActivity hub = SignIn.signIn();
        // Set after sign-in, so sign-in itself is unaffected. The value is a JSON string, hence
        // the inner quotes.
        Backend.setUserField(SignIn.EMAIL, "change_password", "\"1\"");
        Hub.tapMenu(hub, "Concierge");
        // Screens.nextIntent waits up to 10 s for the start, which Hub.started does not do.
        assertEquals(UpdatePinActivity.class.getName(), Screens.nextIntent(10_000).getComponent().getClassName());
    }
}
