package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for the app's background requests under Robolectric's paused looper: the app's requests
 * run on real threads and post their results to the main looper, so this runs the main looper,
 * lets its clock follow the real time spent waiting (delayed UI work comes due as on a device),
 * and sleeps briefly until the condition holds or the timeout passes.
 */
public final class Await {

    private static final long STEP_MILLIS = 20;

    private Await() {
    }

    /** Waits up to timeoutMillis for the condition; fails the test with the description if it never holds. */
    public static void until(String description, long timeoutMillis, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + description);
            }
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted waiting for " + description, e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        }
    }

    /** Waits with the default timeout of 10 seconds. */
    public static void until(String description, BooleanSupplier condition) {
        until(description, 10_000, condition);
    }

    /**
     * Waits until the backend has had more requests at this path than before, then gives the
     * reply 300 ms to reach the app and what it posts to run: as a user who waits for the screen
     * to settle, where the screen shows nothing to wait for.
     */
    public static void replyTo(String path, int before) {
        until("a request to " + path, () -> Backend.requestCount(path) > before);
        long replied = System.currentTimeMillis() + 300;
        until("its reply", () -> System.currentTimeMillis() > replied);
    }
}
