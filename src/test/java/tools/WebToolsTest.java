/*
 * Signs in, taps web-tool rows of the side menu and compares the address each screen's web view
 * was given with the expected page under PAGES. Most tests check the exact fragment class, then go
 * back before the next row. Member-specific pages carry member=1001, and vendor sign-on pages also
 * carry a session value read from the backend's user record. The handbook is the one row here that
 * opens no screen: it starts a viewer activity instead.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.CaptivatedHealthFragment;
import app.fragments.ChatBotFragment;
import app.fragments.FindDoctorFragment;
import app.fragments.HealthRxFragment;
import app.fragments.HealthCareWebFragment;
import app.fragments.OpticianWebFragment;
import app.fragments.PokitdocWebViewFragment;
import app.fragments.PriceWebFragment;
import app.fragments.VisitWebsiteFragment;
import app.fragments.WebViewFragment;
import app.fragments.WebViewFragment3;
import app.fragments.WebViewFragment4;
import app.fragments.WebViewFragment5;
import testsupport.Backend;
import testsupport.SignIn;

/**
 * The web tools: each side-menu entry opens its screen, which loads the page the server hands out
 * for this member (chatbot, price check, HSA portal, vendor sign-on) or the employer's link.
 */
@RunWith(RobolectricTestRunner.class)
public class WebToolsTest {

    /**
     * Every expected page in these tests is this address plus a query.
     */
    private static final String PAGES = "https://app.portal.example/pages/about";

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void chatbotLoadsTheMembersChat() {
        Fragment screen = Hub.tapMenu(SignIn.signIn(), "Benefits Chat");
        assertTrue(screen instanceof ChatBotFragment);
        // For example, the chatbot page is PAGES + "?vendor=chatbot&member=1001".
        assertEquals(PAGES + "?vendor=chatbot&member=1001", Hub.loadedPage(screen));
    }

    @Test
    public void findToolsLoadTheEmployersSearchPages() {
        BaseActivity hub = SignIn.signIn();
        // Each row holds the menu name, the exact fragment class and the value of the find query.
        // For example, "Find a Dentist" expects WebViewFragment and PAGES + "?find=dentist".
        Object[][] tools = {{"Find a Doctor", FindDoctorFragment.class, "doctor"}, {"Find a Dentist", WebViewFragment.class, "dentist"},
                {"Find an Optician", OpticianWebFragment.class, "optician"}, {"Drug Prices", PriceWebFragment.class, "price"}};
        for (Object[] tool : tools) {
            Fragment screen = Hub.tapMenu(hub, (String) tool[0]);
            // Compares classes exactly, so a subclass of the expected fragment would fail.
            assertEquals(tool[1], screen.getClass());
            assertEquals(PAGES + "?find=" + tool[2], Hub.loadedPage(screen));
            // Goes back before the next row is tapped.
            Hub.back(hub);
        }
    }

    /** The pharmacy's two buttons open the mail-order and the local pharmacy pages from the sign-in. */
    @Test
    public void pharmacyOpensMailOrderAndLocalStores() {
        BaseActivity hub = SignIn.signIn();
        assertTrue(Hub.tapMenu(hub, "Pharmacy") instanceof HealthRxFragment);
        // Hub.tap clicks on the pharmacy screen and returns the screen then shown.
        Fragment store = Hub.tap(hub, R.id.iv_shop_90_days);
        assertTrue(store instanceof CaptivatedHealthFragment);
        assertEquals(PAGES + "?pharmacy=mail", Hub.loadedPage(store));
        Hub.back(hub);
        // The local store's screen is checked only by its page, not by its class.
        assertEquals(PAGES + "?pharmacy=local", Hub.loadedPage(Hub.tap(hub, R.id.iv_shop_locally)));
    }

    @Test
    public void priceCheckLoadsTheMembersPokitdokPage() {
        Fragment screen = Hub.tapMenu(SignIn.signIn(), "Price Check");
        assertTrue(screen instanceof PokitdocWebViewFragment);
        assertEquals(PAGES + "?vendor=pokitdok&member=1001", Hub.loadedPage(screen));
    }

    @Test
    public void hsaPortalLoadsTheMembersDiscoveryPage() {
        Fragment screen = Hub.tapMenu(SignIn.signIn(), "HSA & FSA");
        assertTrue(screen instanceof WebViewFragment4);
        assertEquals(PAGES + "?vendor=discovery&member=1001", Hub.loadedPage(screen));
    }

    /** bswift and UltiPro open with the session the server made for this member; other links as given. */
    @Test
    public void vendorLinksSignOnWithTheServersSession() {
        BaseActivity hub = SignIn.signIn();
        // Each row holds the menu name and the vendor key used in the query and in the session
        // field's name.
        String[][] vendors = {{"Enrollment", "bswift"}, {"Pay & Time", "ultipro"}};
        for (String[] vendor : vendors) {
            Fragment screen = Hub.tapMenu(hub, vendor[0]);
            assertTrue(screen instanceof VisitWebsiteFragment);
            String page = Hub.loadedPage(screen);
            // Reads the session from the backend's user JSON, for example the field
            // "bswift_session" for bswift, after the page has loaded.
            String session = JsonParser.parseString(Backend.userJson(SignIn.EMAIL)).getAsJsonObject().get(vendor[1] + "_session").getAsString();
            // For bswift this gives PAGES + "?vendor=bswift&member=1001&session=" followed by that
            // session.
            assertEquals(PAGES + "?vendor=" + vendor[1] + "&member=1001&session=" + session, page);
            Hub.back(hub);
        }
        // Company News loads its link as given, with no member or session.
        Fragment news = Hub.tapMenu(hub, "Company News");
        assertTrue(news instanceof VisitWebsiteFragment);
        assertEquals(PAGES + "?news=1", Hub.loadedPage(news));
    }

    /** Coaching, research and Healthcare 101 open in the app; the handbook goes to a viewer app. */
    @Test
    public void learningLinksOpenTheirPages() {
        BaseActivity hub = SignIn.signIn();
        // Each row holds the menu name, the exact fragment class and the query expected after
        // PAGES.
        Object[][] links = {{"Health Coach", WebViewFragment3.class, "?coach=1"}, {"Medical Research", WebViewFragment5.class, "?research=1"},
                {"Healthcare 101", HealthCareWebFragment.class, "?learn=101"}};
        for (Object[] link : links) {
            Fragment screen = Hub.tapMenu(hub, (String) link[0]);
            assertEquals(link[1], screen.getClass());
            assertEquals(PAGES + link[2], Hub.loadedPage(screen));
            Hub.back(hub);
        }
        // The handbook row opens no screen in the app; it starts an ACTION_VIEW activity with the
        // page as its data.
        Hub.tapMenu(hub, "Benefits Handbook");
        Intent view = Hub.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PAGES + "?handbook=1", view.getDataString());
    }
}
