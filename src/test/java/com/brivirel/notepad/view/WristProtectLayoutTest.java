/*
 * A Robolectric test that wraps a recording page in WristProtectLayout and shows the shield. It
 * then uses the page's touch log to check which touches reach the page, first with the shield in
 * its starting place and again after its slider has dragged it up. The layout's own translationY
 * field and the static targetHeight are read directly.
 */
package com.brivirel.notepad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** With the wrist shield shown, touches above it still reach the page; those on it do not; its slider moves it. */
@RunWith(RobolectricTestRunner.class)
public class WristProtectLayoutTest {

    /**
     * Dispatches to the layout, which decides whether the page beneath it receives the event.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pageTouchesPassShieldTouchesStopAndSliderMovesTheShield() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchRecordingView page = new TouchRecordingView(activity);
        WristProtectLayout layout = new WristProtectLayout(page);
        activity.setContentView(layout);
        layout.setVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, layout.protectLayout.getVisibility());
        int h = layout.getHeight();
        View slider = layout.findViewById(R.id.slider);
        assertTrue(h > 0 && slider.getHeight() > 0);
        // The shield starts at the layout height minus the slider height, so the slider, at the
        // shield's top, first sits against the layout's bottom edge.
        assertEquals(h - slider.getHeight(), layout.translationY);

        // a stroke above the shield is drawn on the page
        touch(layout, MotionEvent.ACTION_DOWN, 50, 100);
        touch(layout, MotionEvent.ACTION_MOVE, 60, 110);
        touch(layout, MotionEvent.ACTION_UP, 60, 110);
        // Action codes 0, 2 and 1 are down, move and up, and the page receives the coordinates
        // unshifted.
        assertEquals("[0@50,100, 2@60,110, 1@60,110]", page.touches.toString());

        // dragging the slider 150 px up raises the shield, and a touch there no longer reaches the page
        float sx = slider.getLeft() + slider.getWidth() / 2f, sy = layout.translationY + slider.getHeight() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, sx, sy);
        touch(layout, MotionEvent.ACTION_MOVE, sx, sy - 150);
        touch(layout, MotionEvent.ACTION_UP, sx, sy - 150);
        assertEquals(h - slider.getHeight() - 150, layout.translationY);
        // targetHeight is static, so the raised position outlives this layout, and any later test
        // in the same process starts from it.
        assertEquals(layout.translationY, WristProtectLayout.targetHeight);
        page.touches.clear();
        // y = h - 20 now lies below the raised shield's top, so this tap falls on the shield.
        touch(layout, MotionEvent.ACTION_DOWN, 50, h - 20);
        touch(layout, MotionEvent.ACTION_UP, 50, h - 20);
        assertEquals(0, page.touches.size());
    }
}
