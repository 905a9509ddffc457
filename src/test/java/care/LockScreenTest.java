/*
 * Tests the lock-screen emergency feature from end to end. The Emergency hub's toggle starts
 * LockService; a screen-off broadcast then opens LockActivity, whose launcher button opens
 * InCaseOfEmergecnyActivity filled with the server's medical history. Robolectric only records a
 * started service, so the test builds LockService from the recorded start intent and later
 * destroys it itself. started() drains the application's queue of started-service intents to find
 * that one. The second test drives the receivers directly through the isLockEnabled preference.
 */
package care;

import static care.Care.awaitReply;
import static care.Care.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.recode.woodruff.R;
import com.rennetra.activity.BaseActivity;
import com.rennetra.activity.InCaseOfEmergecnyActivity;
import com.rennetra.activity.LockActivity;
import com.rennetra.recievers.ScreenOnOffReciever;
import com.rennetra.services.LockService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.util.SecurePrefs;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;
import testsupport.SignIn;

/** Emergency info on the lock screen: the hub's switch, LockService, ScreenOnOffReciever, the two screens. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The Robolectric application, whose shadow records the services and activities the app starts
     * and stops.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        // Started and reset before each test, so the medical history set below is the only one the
        // server holds.
        Backend.start();
        Backend.reset();
    }

    /** The next service the app started of this class (others, such as Firebase's, are passed over). */
    private Intent started(Class<?> service) {
        // Each poll removes an intent from the queue, so an intent skipped or returned here is
        // gone for later calls; null means none of that class was left.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void screenOffShowsTheLockScreenWithTheServersEmergencyInfo() {
        BaseActivity hub = Care.openTile("Emergency");
        awaitReply();
        // Set after the hub has loaded, so the medical data the info screen shows later cannot
        // come from the hub's earlier reply.
        Backend.setUserField(SignIn.EMAIL, "medical_history", "{\"name\":\"Alex Morgan\",\"age\":36,\"weight\":150,"
                + "\"blood_group\":\"O-\",\"allergies\":\"Penicillin\",\"medication\":\"\"}");
        shown(hub).getView().findViewById(R.id.toggle_btn).performClick();
        // Builds the service from the intent the toggle started and delivers one start command
        // (flags 0, start id 1), as the system would.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class, started(LockService.class)).create().startCommand(0, 1);
        // The service is expected to have gone to the foreground with its notification attached.
        assertTrue(shadowOf(service.get()).isLastForegroundNotificationAttached());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screens.next is expected to return the LockActivity that the screen-off broadcast
        // started.
        LockActivity lock = Screens.next(LockActivity.class);
        lock.findViewById(R.id.lock_button_app_launcher).performClick();
        Intent full = shadowOf(lock).getNextStartedActivity();
        InCaseOfEmergecnyActivity info = Robolectric.buildActivity(InCaseOfEmergecnyActivity.class, full).setup().get();
        // The data arrives by a server call, so the test polls until the name appears.
        Await.until("the server's medical data", () -> Screens.texts(info.getWindow().getDecorView()).contains("Alex Morgan"));
        // The contact name and number are expected as well, though they are not part of the
        // history set above.
        assertTrue(Screens.texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("O-", "36", "150", "Penicillin", "Chris Morgan", "3125550102")));

        // Switched off: the service is stopped and its receiver goes with it.
        shown(hub).getView().findViewById(R.id.toggle_btn).performClick();
        // Turning the toggle off must stop LockService.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy a stopped service, so the test does. The broadcast that
        // follows checks that no lock screen starts afterwards.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper runs any pending broadcast delivery before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** As Android delivers them: boot to the manifest's receiver, screen-off to a registered one. */
    @Test
    public void receiverActsOnlyWhileTheLockScreenIsEnabled() {
        // With the flag true, the boot broadcast reaches the manifest's receiver, which is
        // expected to start LockService.
        SecurePrefs.storeBoolean("isLockEnabled", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery is queued on the main looper, so it must be idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(LockService.class));

        // With the flag false, neither the boot broadcast nor a screen-off broadcast to a
        // registered receiver may start the service or an activity.
        SecurePrefs.storeBoolean("isLockEnabled", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.registerReceiver(new ScreenOnOffReciever(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(LockService.class));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
