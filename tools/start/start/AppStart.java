package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;
import testsupport.Screens;

/**
 * The README's start command: starts the backend stand-in, launches the manifest's launcher
 * activity under Robolectric as Android would, and follows the screens the app opens, printing each
 * screen's activity and texts. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getSuperclass().getName());
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        show(screen);
        while (true) {
            Intent next;
            try {
                next = Screens.nextIntent(15_000);
            } catch (AssertionError noMoreScreens) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(screen);
        }
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            System.out.println("    " + text);
        }
    }
}
