/*
 * Signs in and opens three side-menu rows in turn, checking the address each one uses. About us
 * and both Terms & Privacy tabs load their pages into web views, read through Hub.loadedPage,
 * which waits for a page. Contact Us starts a chooser around a mail intent.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.rennetra.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.AboutUsFragment;
import app.fragments.ContactUsFragment;
import app.fragments.TermsOfUseFragment;
import app.fragments.TermsPrivacyFragment;
import app.fragments.WebViewFragment2;
import testsupport.Await;
import testsupport.Backend;
import testsupport.SignIn;

/** About us, the terms and privacy tabs and the contact mail, signed in, from the server's addresses. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void aboutTermsPrivacyAndContactUseTheServersAddresses() {
        BaseActivity hub = SignIn.signIn();
        Fragment about = Hub.tapMenu(hub, "About Us");
        assertTrue(about instanceof AboutUsFragment);
        assertEquals("https://app.portal.example/pages/about", Hub.loadedPage(about));
        // Back closes the shown screen before the next row is tapped.
        Hub.back(hub);

        Fragment terms = Hub.tapMenu(hub, "Terms & Privacy");
        assertTrue(terms instanceof TermsPrivacyFragment);
        Fragment[] tabs = new Fragment[2];
        // The tab fragments may join the child fragment manager only after the screen shows, so
        // this polls until one of each type is present. The array lets the lambda fill them in.
        Await.until("both tabs", () -> {
            for (Fragment tab : terms.getChildFragmentManager().getFragments()) {
                if (tab instanceof TermsOfUseFragment) {
                    tabs[0] = tab;
                } else if (tab instanceof WebViewFragment2) {
                    tabs[1] = tab;
                }
            }
            return tabs[0] != null && tabs[1] != null;
        });
        assertEquals("https://app.portal.example/pages/terms", Hub.loadedPage(tabs[0]));
        assertEquals("https://app.portal.example/pages/privacy", Hub.loadedPage(tabs[1]));
        Hub.back(hub);

        assertTrue(Hub.tapMenu(hub, "Contact Us") instanceof ContactUsFragment);
        // Hub.started returns the chooser, not the mail intent.
        Intent chooser = Hub.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent itself travels inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
