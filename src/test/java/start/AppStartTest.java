/*
 * Checks the first launch: the manifest names this application class and makes the splash the
 * launcher activity. The splash says hello to the server once, finishes itself and opens the
 * e-mail screen.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.rennetra.activity.SplashActivity;
import com.rennetra.activity.UserEmailVerifyActivity;
import com.rennetra.application.StriveApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Screens;

/** The start: the manifest's application and launcher, the handshake, and the first sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void backend() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void launcherGreetsTheServerAndOpensTheEmailScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StriveApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving a MAIN/LAUNCHER intent limited to this package checks the manifest's launcher
        // entry, not just the class.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);

        // Launching with the same intent the launcher would send makes the start path match a real
        // tap on the icon.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        UserEmailVerifyActivity next = Screens.next(UserEmailVerifyActivity.class);

        // Exactly one hello, counted since the reset in backend(), shows the handshake ran once on
        // the way to the e-mail screen.
        assertEquals(1, Backend.requestCount("/api/v4/hello"));
        assertTrue(splash.isFinishing());
        assertTrue(next.getWindow().getDecorView().isShown());
    }
}
