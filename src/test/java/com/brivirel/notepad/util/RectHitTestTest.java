/*
 * Checks that RectHitTest counts points on a rectangle's edges as inside and that its rotated
 * variant tests against the turned rectangle.
 */
package com.brivirel.notepad.util;

import android.app.Application;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RectHitTestTest {
    @Test
    public void edgesCountAndRotationTurnsTheRect() {
        // The rect spans x 0 to 100 and y 40 to 60; its corner (100, 60) counts as inside, while x
        // 100.5 is just past the right edge.
        RectF wide = new RectF(0, 40, 100, 60);
        assertTrue(RectHitTest.contains(wide, 100, 60));
        assertFalse(RectHitTest.contains(wide, 100.5f, 50));
        // a point above the wide rect is inside once the rect stands upright
        float[] above = {50, 5};
        assertFalse(RectHitTest.containsRotated(above, wide, 0));
        // Turned 90 degrees, the rect covers x 40 to 60 and y 0 to 100, which contains (50, 5).
        assertTrue(RectHitTest.containsRotated(above, wide, 90));
    }
}
