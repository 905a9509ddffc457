/*
 * Shows tour bubbles built with a library builder over two real buttons in a bare Robolectric
 * activity. Each step reports its callbacks through a Recorder into the shared events list. Taps
 * are sent as down/up pairs to the window's decor view, and views are found by a depth-first
 * search of that tree. After every show, click or touch, the main looper is idled so that posted
 * UI work finishes before anything is asserted.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.rennetra.util.bubbleshowcase.BubbleShowcase;
import com.rennetra.util.bubbleshowcase.BubbleShowcaseBuilder;
import com.rennetra.util.bubbleshowcase.ShowcaseAlignment;
import com.rennetra.util.bubbleshowcase.TourActionListener;

import app.util.AppUtils2;

/**
 * A tour bubble over its target: skipping moves the tour to its next step, tapping the target
 * reports it, and the dimmed background closes the bubble only where the step allows it.
 */
@RunWith(RobolectricTestRunner.class)
public class TourBubbleTest {
    private Activity activity;
    private Button first;
    private Button second;
    /**
     * Every Recorder writes to this one list, so it holds the callbacks of all steps in the order
     * they fire; the tests compare it whole, so order counts.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void screenWithTwoTargets() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        first = new Button(activity);
        second = new Button(activity);
        // Both buttons are 160 by 80: the first spans y 40 to 120 and the second y 200 to 280, so
        // a tap at the second's centre can't land on the first.
        content.addView(first, place(20, 40));
        content.addView(second, place(120, 200));
        activity.setContentView(content);
        // Runs layout so that the sizes and window locations read later are set.
        idle();
    }

    @Test
    public void skippingShowsTheNextStepAndTappingTheTargetReportsIt() {
        // Step 2 is shown from inside Step 1's onSkip, after super has recorded the skip, which
        // puts "skip Step 1" ahead of "shown Step 2" in the expected list.
        step("Step 1", first, new Recorder("Step 1") {
            @Override
            public void onSkip(BubbleShowcase showcase) {
                super.onSkip(showcase);
                step("Step 2", second, new Recorder("Step 2"), false);
            }
        }, false);
        assertNotNull(text("Step 1"));

        viewDescribed("skip").performClick();
        idle();
        assertNull(text("Step 1"));
        assertNotNull(text("Step 2"));

        tapAt(second);
        assertNull(text("Step 2"));
        // The expected order has each bubble report onHidden before the skip or target callback of
        // the action that closed it.
        assertEquals(List.of("shown Step 1", "hidden Step 1", "skip Step 1", "shown Step 2",
                "hidden Step 2", "target Step 2"), events);
    }

    @Test
    public void backgroundTapClosesOnlyABubbleThatAllowsIt() {
        step("Stays", first, new Recorder("Stays"), false);
        tapAtCorner();
        assertNotNull(text("Stays"));

        // The close control ends the step through onSkip too, as the expected "skip Stays" shows;
        // a new bubble is then built on the same target.
        viewDescribed("close").performClick();
        idle();
        step("Goes", first, new Recorder("Goes"), true);
        tapAtCorner();
        assertNull(text("Goes"));
        assertEquals(List.of("shown Stays", "hidden Stays", "skip Stays", "shown Goes", "hidden Goes"), events);
    }

    /**
     * Target clicks stay enabled so that a tap on the target reaches onTargetClick;
     * backgroundCloses decides whether a tap outside the target hides the bubble.
     */
    private void step(String title, View target, TourActionListener listener, boolean backgroundCloses) {
        new BubbleShowcaseBuilder(activity)
                .title(title)
                .description("About " + title)
                .arrowPosition(ShowcaseAlignment.TOP)
                .skipLabel(AppUtils2.createSkipLabel(activity))
                .disableTargetClick(false)
                .dismissOnBackgroundClick(backgroundCloses)
                .listener(listener)
                .targetView(target)
                .show();
        idle();
    }

    /** Records each callback with the name of the step it came from. */
    private class Recorder implements TourActionListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onShown(BubbleShowcase showcase) {
            events.add("shown " + name);
        }

        @Override
        public void onSkip(BubbleShowcase showcase) {
            events.add("skip " + name);
        }

        @Override
        public void onTargetClick(BubbleShowcase showcase) {
            events.add("target " + name);
        }

        @Override
        public void onHidden(BubbleShowcase showcase) {
            events.add("hidden " + name);
        }
    }

    private static FrameLayout.LayoutParams place(int left, int top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(160, 80);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private void tapAt(View target) {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        // getLocationInWindow gives window coordinates, which match the decor view's own because
        // it is the window's root; adding half the width and height aims at the centre.
        touch(location[0] + target.getWidth() / 2f, location[1] + target.getHeight() / 2f);
    }

    private void tapAtCorner() {
        // Two pixels in from the bottom-right corner keeps the point inside the decor view's
        // bounds.
        touch(decor().getWidth() - 2, decor().getHeight() - 2);
    }

    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 10 ms apart and with no meta keys, make a tap; the decor
        // view passes both down to the child under the point.
        decor().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private TextView text(String value) {
        return find(decor(), value, false);
    }

    private View viewDescribed(String description) {
        View view = find(decor(), description, true);
        assertNotNull(description, view);
        return view;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(View view, String value, boolean byDescription) {
        // Without byDescription only a TextView has a label, which is why text() can declare
        // TextView as its result.
        CharSequence label = byDescription ? view.getContentDescription()
                : view instanceof TextView ? ((TextView) view).getText() : null;
        if (label != null && value.contentEquals(label) && view.isShown()) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), value, byDescription);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
