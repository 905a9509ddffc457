/*
 * Checks what the start screen does before sign-in and the links on the e-mail screen. A config
 * build number makes the splash offer an update that can be put off. Once the config marks it
 * mandatory, the offer has no remind-later choice and Update sends the user to the store. Build
 * tags that indicate a rooted device stop the start before any request. The About, Terms and
 * Contact links open the server's pages in a web view or a mail chooser.
 */
package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.recode.woodruff.R;
import com.rennetra.activity.AboutUsNewActivity;
import com.rennetra.activity.SplashActivity;
import com.rennetra.activity.UserEmailVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** The start's update offer and root check, and the About / Terms / Contact links of the sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void newerBuildIsOfferedThenForced() {
        // With this config value the splash offers an update. The expected dialog text is the
        // message resource followed by the version text.
        Backend.setConfigField("android_build_number", "90");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String offer = splash.getString(R.string.update_available_text) + "10.2.0";
        Await.until("the update offer", () -> Screens.dialogShowing(offer) != null);
        // Remind later dismisses the offer, and the start moves on to the e-mail screen.
        Screens.tap(Screens.dialogShowing(offer).getWindow().getDecorView(), splash.getString(R.string.remind_later_text));
        Screens.next(UserEmailVerifyActivity.class);

        Backend.setConfigField("android_build_mandatory", "true");
        SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Await.until("the forced update", () -> Screens.dialogShowing(offer) != null);
        // In the forced case the dialog lacks the remind-later button entirely.
        assertFalse(Screens.texts(Screens.dialogShowing(offer).getWindow().getDecorView()).contains(forced.getString(R.string.remind_later_text)));
        Screens.tap(Screens.dialogShowing(offer).getWindow().getDecorView(), forced.getString(R.string.Update_text));
        assertEquals("market://details?id=com.recode.woodruff", Screens.nextIntent(1_000).getDataString());
        // Besides the store intent for the app's package, Update also finishes the splash.
        assertTrue(forced.isFinishing());
    }

    @Test
    public void rootedDeviceIsRefused() {
        // These build tags make the root check refuse the device. The alert is showing right after
        // setup, and no hello has been sent.
        ShadowBuild.setTags("test-keys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(Screens.dialogShowing(splash.getString(R.string.root_device_alert)) != null);
        assertEquals(0, Backend.requestCount("/api/v4/hello"));
    }

    @Test
    public void signInScreensLinkTheServersPagesAndContact() {
        UserEmailVerifyActivity email = SignIn.launch(UserEmailVerifyActivity.class);
        email.findViewById(R.id.about_us).performClick();
        AboutUsNewActivity about = Screens.next(AboutUsNewActivity.class);
        // The web view must have loaded the server's about page, read from the shadow's last
        // loaded URL.
        assertEquals("https://app.portal.example/pages/about", shadowOf((WebView) about.findViewById(R.id.wv_base_webview)).getLastLoadedUrl());
        assertTrue(Screens.texts(about.getWindow().getDecorView()).contains("About us"));

        // The consent text's "Terms and Conditions" opens the terms page (terms: link).
        TextView consent = email.findViewById(R.id.user_consent_tv);
        Spanned text = (Spanned) consent.getText();
        int at = text.toString().indexOf(email.getString(R.string.terms_condition_text));
        // Finds the offset of the terms phrase in the consent text and clicks the first clickable
        // span that covers it.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(consent);
        Intent link = Screens.nextIntent(1_000);
        // Robolectric records an activity start instead of performing it, so the intent is
        // resolved through the package manager and made explicit before it is built.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        link.setClassName(target.packageName, target.name);
        AboutUsNewActivity terms = Robolectric.buildActivity(AboutUsNewActivity.class, link).setup().get();
        assertEquals("https://app.portal.example/pages/terms", shadowOf((WebView) terms.findViewById(R.id.wv_base_webview)).getLastLoadedUrl());

        // Contact: an e-mail to the address the server gave.
        email.findViewById(R.id.contact_us).performClick();
        Intent chooser = Screens.nextIntent(1_000);
        // The contact button starts a chooser. The mail intent sits inside it as EXTRA_INTENT, and
        // its first recipient must be the address the server gave.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
