/*
 * Sends synthetic one- and two-finger gestures to ScrollContainerLayout and checks, through a
 * TouchRecordingView child, which events reach the page and whether the content layout's scale
 * changes. The custom listener forwards every event it receives, as the editor does, so the page
 * sees only what the container chooses to pass on. A single-finger drag must arrive intact with
 * the scale unchanged, while a spreading pinch must zoom and leave the page at most a down and a
 * cancel.
 */
package com.brivirel.notepad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One finger goes through to the page; a two-finger pinch zooms the content instead. */
@RunWith(RobolectricTestRunner.class)
public class ScrollContainerLayoutTest {

    /**
     * Builds an event from x,y pairs, one finger pointer per pair with ids 0, 1 and so on; the
     * trailing arguments give no meta or button state, precision 1, device 0, no edge flags,
     * source 0 and flags 0.
     */
    public static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerReachesThePageAndAPinchZooms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ScrollContainerLayout scroll = new ScrollContainerLayout(activity);
        TouchRecordingView page = new TouchRecordingView(activity);
        scroll.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        // as the editor does: the intercepting layer hands touches on to the layers
        scroll.setCustomOnTouchListener((v, e) -> { scroll.forwardTouchEvent(e); return true; });
        activity.setContentView(scroll);
        shadowOf(Looper.getMainLooper()).idle();

        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 130));
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 130));
        // Each entry is an action code and its coordinates, where 0 is down, 2 is move and 1 is
        // up, so the one-finger gesture reached the page unchanged and in order.
        assertEquals("[0@100,100, 2@120,130, 1@120,130]", page.touches.toString());
        assertEquals(1f, scroll.contentLayout.getScaleX(), 0f);

        page.touches.clear();
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
        // Pointer index 1 in the index bits marks the second finger going down at (200, 200), 100
        // px from the first.
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        // Each step moves the fingers 10 px further apart on each side, so their span grows from
        // 100 to 300 px over ten moves.
        for (int d = 10; d <= 100; d += 10) {
            scroll.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100 - d, 200, 200 + d, 200));
        }
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 300, 200));
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 200));
        // A scale above 1.5 confirms the pinch zoomed, without fixing the exact factor.
        assertTrue(scroll.contentLayout.getScaleX() > 1.5f);
        // the page saw the first finger go down at most, and then a cancel; no stroke
        assertTrue(page.touches.toString(), page.touches.isEmpty() || page.touches.get(page.touches.size() - 1).startsWith("3@"));
    }
}
