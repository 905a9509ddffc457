/*
 * Builds the heart-beat checker through its registered Component's factory, using a hand-made
 * ComponentContainer, and checks what checkHeartBeat reports on successive calls. The results
 * depend on stored state. The test expects COMBINED for the first call, NONE when the same SDK
 * name repeats at once, and SDK for a different name. The three calls must therefore run in this
 * order.
 */
package libs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.heartbeat.HeartBeatChecker;
import app.heartbeat.HeartBeatController;
import app.heartbeat.HeartBeatResult;

/** The copy of Firebase's heart beat (app/heartbeat), built through its component factory. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeartBeatTest {
    /** A container that hands out the application context, the component's one dependency. */
    private static final ComponentContainer CONTAINER = new ComponentContainer() {
        // Every provider compares the request with an unqualified Context and yields the
        // application only for it; for any other request it yields null.
        @Override
        public <T> Provider<T> getProvider(Qualified<T> qualified) {
            Object context = RuntimeEnvironment.getApplication();
            // The cast to T holds because the context is returned only when Context.class was
            // asked for.
            return () -> qualified.equals(Qualified.unqualified(Context.class)) ? (T) context : null;
        }

        @Override
        public <T> Deferred<T> getDeferred(Qualified<T> qualified) {
            // The factory is expected to need no deferred dependency; asking for one throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> Provider<Set<T>> setOfProvider(Qualified<T> qualified) {
            // Likewise for a set of providers: the factory is expected not to ask.
            throw new UnsupportedOperationException();
        }
    };

    @Test
    public void firstBeatIsCombinedThenNoneUntilADayPassesAndAnotherSdkGetsItsOwn() {
        Component component = HeartBeatController.component();
        // The factory returns Object, so the cast is itself a check that it builds a
        // HeartBeatChecker.
        HeartBeatChecker checker = (HeartBeatChecker) component.getFactory().create(CONTAINER);
        assertEquals(HeartBeatResult.COMBINED, checker.checkHeartBeat("fire-auth"));
        assertEquals(HeartBeatResult.NONE, checker.checkHeartBeat("fire-auth"));
        assertEquals(HeartBeatResult.SDK, checker.checkHeartBeat("fire-fcm"));
    }
}
