package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fragments.DashboardFragment;
import app.fragments.TalkToDoctorFragment;
import testsupport.Backend;
import testsupport.SignIn;

/** Talk to a doctor: a phone call, the telehealth app (or its store page), or the employer's web visit. */
@RunWith(RobolectricTestRunner.class)
public class TelehealthTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void callsTheDoctorLineAndOpensTheTelehealthApp() {
        BaseActivity hub = SignIn.signIn();
        Fragment screen = Hub.tapMenu(hub, "Talk to a Doctor");
        assertTrue(screen instanceof TalkToDoctorFragment);
        Hub.tap(hub, R.id.phone_call_doctor);
        Intent call = Hub.started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:18005550170", call.getDataString());

        // Without the app its store page opens; once installed the app itself starts.
        Hub.tap(hub, R.id.video_call_doctor);
        assertEquals("market://details?id=com.mdlive.mobile", Hub.started().getDataString());
        ComponentName app = new ComponentName("com.mdlive.mobile", "com.mdlive.mobile.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        Hub.tap(hub, R.id.video_call_doctor);
        assertEquals(app, Hub.started().getComponent());
    }

    /** With neither the app nor a store on the phone, the video visit opens nothing and the screen stays. */
    @Test
    public void videoVisitWithoutAnAppOrAStoreStaysOnTheScreen() {
        BaseActivity hub = SignIn.signIn();
        Fragment screen = Hub.tapMenu(hub, "Talk to a Doctor");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Hub.tap(hub, R.id.video_call_doctor);
        assertEquals(screen, Hub.shown(hub));
    }

    /** An employer with a web visit sends the user's browser there instead of the screen. */
    @Test
    public void webVisitOpensInTheBrowser() throws Exception {
        Backend.setEmployerField(SignIn.EMAIL, "talk_to_doctor_has_webview_url", "\"1\"");
        Backend.setEmployerField(SignIn.EMAIL, "talk_to_doctor_webview_url", "\"https://app.portal.example/pages/about?visit=video\"");
        BaseActivity hub = SignIn.signIn();
        assertTrue(Hub.tapMenu(hub, "Talk to a Doctor") instanceof DashboardFragment);
        Intent browser = Hub.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.portal.example/pages/about?visit=video", browser.getDataString());
    }
}
