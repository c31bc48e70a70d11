/*
 * Geometry helpers on PointF: distance, extending a point past the end of a segment, approximating
 * the length of a quadratic Bezier curve by summing chords, and growing a rectangle inside bounds.
 * Several of them write into an object the caller supplies.
 */
package com.brivirel.notepad.paint;

import android.graphics.PointF;
import android.graphics.RectF;

class PointUtil {
    public static boolean isNotNull(PointF point) {
        return point != null;
    }

    public static float distance(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    public static void moveTowards(PointF p1, PointF p2, float distance, PointF result) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        float dlen = (float)Math.sqrt(dx * dx + dy * dy);
        // The result lies beyond p2, not between the points: it is distance units further along
        // the direction from p1 to p2. For example, p1 (0,0), p2 (3,4) and distance 5 give (6,8).
        result.set(p2.x + dx * distance / dlen, p2.y + dy * distance / dlen);
    }

    public static float bezierLength(PointF anchor1, PointF ctrl, PointF anchor2, int steps) {
        final float step = 1.0f / steps;
        PointF p1 = new PointF(0, 0);
        PointF p2 = new PointF(0, 0);
        float t = 0.0f;
        float len = 0;
        // Samples steps+1 points at t = 0, 1/steps, up to about 1, and adds the chord between each
        // neighbouring pair. At i 0, p1 is set to p2, so the first chord is zero; for example,
        // steps 2 sums two real chords.
        for (int i = 0; i <= steps; ++i) {
            p1.set(p2);
            p2.x = (1 - t) * (1 - t) * anchor1.x + 2 * (1 - t) * t * ctrl.x + t * t * anchor2.x;
            p2.y = (1 - t) * (1 - t) * anchor1.y + 2 * (1 - t) * t * ctrl.y + t * t * anchor2.y;
            t += step;
            if (i == 0) {
                p1.set(p2);
            }

            len += distance(p1, p2);
        }

        return len;
    }

    // Grows the corners by one pixel, clamped to [0, width] x [0, height], and stores them in result
    public static void expandRect(
            PointF topLeft, PointF rightBottom, int width, int height, RectF result) {
        // topLeft and rightBottom are overwritten in place as well as copied into result.
        topLeft.x = Math.max(0.0f, topLeft.x - 1.0f);
        topLeft.y = Math.max(0.0f, topLeft.y - 1.0f);
        rightBottom.x = Math.min(width, rightBottom.x + 1.0f);
        rightBottom.y = Math.min(height, rightBottom.y + 1.0f);

        result.set(topLeft.x, topLeft.y, rightBottom.x, rightBottom.y);
    }
}
