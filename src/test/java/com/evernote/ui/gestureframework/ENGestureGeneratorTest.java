/*
 * Builds a frame layout, attaches a gesture listener that logs each callback as a string, and
 * drives the layout's gesture generator with synthetic motion events. A horizontal drag should log
 * moves and then a completion carrying the total distance, and a still touch should log a click.
 * The intercept path should claim a drag only when hijacking is switched on and the drag is mostly
 * horizontal.
 */
package com.evernote.ui.gestureframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A sideways drag reports moves and its completion; a touch without moving is a click. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ENGestureGeneratorTest {

    /**
     * Callback names are logged here in order. JUnit creates a new instance for each test, so the
     * log starts empty, and dragAndClick clears it between its two gestures.
     */
    private final List<String> calls = new ArrayList<>();

    private ENGestureGenerator generator() {
        // A new layout is built for each call, so every test gets a generator with no earlier
        // touch state.
        EFrameLayout layout = new EFrameLayout(RuntimeEnvironment.getApplication());
        layout.setOnMoveListener(new ENGesture() {
            @Override public void OnCancel(float currentLeft, int currentTop) { calls.add("cancel"); }
            @Override public void OnMove(float xDistance) { calls.add("move"); }
            @Override public void completeMove(float xDistance, int velX) { calls.add("complete " + (int) xDistance); }
            @Override public void onClick() { calls.add("click"); }
        });
        return layout.mENGestureGenerator;
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time, event time and meta state are all 0, so only the action and the coordinates
        // vary.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void dragAndClick() {
        ENGestureGenerator g = generator();
        // Returning true for DOWN consumes the gesture, and that is what lets the MOVE and UP that
        // follow belong to it.
        assertTrue(g.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10)));
        g.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 12));
        g.onTouchEvent(event(MotionEvent.ACTION_UP, 210, 12));
        assertEquals("move", calls.get(0));
        // The completion distance runs from the down point to the up point: 210 - 10 = 200.
        assertEquals("complete 200", calls.get(calls.size() - 1));

        calls.clear();
        g.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // A down and an up at the same point, with no move between them, are reported as a click.
        g.onTouchEvent(event(MotionEvent.ACTION_UP, 10, 10));
        assertEquals("click", calls.get(0));
    }

    /** Hijacking takes only sideways drags from the children, and only when switched on. */
    @Test
    public void interceptsOnlySidewaysDragsWhenHijacking() {
        ENGestureGenerator g = generator();
        g.onInterceptTouchEventInternal(event(MotionEvent.ACTION_DOWN, 10, 10));
        // With hijacking off, even a clear horizontal drag (dx 190, dy 0) is left to the children.
        assertFalse(g.onInterceptTouchEventInternal(event(MotionEvent.ACTION_MOVE, 200, 10)));
        g.setHizackTouchEvents(true);
        // Each check begins with a fresh DOWN so that the start point is reset before the MOVE.
        g.onInterceptTouchEventInternal(event(MotionEvent.ACTION_DOWN, 10, 10));
        // A vertical drag (dx 2, dy 190) is not intercepted even with hijacking on.
        assertFalse(g.onInterceptTouchEventInternal(event(MotionEvent.ACTION_MOVE, 12, 200)));
        g.onInterceptTouchEventInternal(event(MotionEvent.ACTION_DOWN, 10, 10));
        // A horizontal drag (dx 190, dy 2) is intercepted.
        assertTrue(g.onInterceptTouchEventInternal(event(MotionEvent.ACTION_MOVE, 200, 12)));
    }
}
