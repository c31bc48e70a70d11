/*
 * Hit-tests a point against a rectangle that is drawn rotated about its centre. The point is
 * turned back by the inverse of that rotation, then checked against the unrotated rectangle with
 * all four edges inclusive. The float and integer rectangle overloads behave the same way.
 */
package com.brivirel.notepad.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

public class RectHitTest {
    public static boolean containsRotated(float[] point, RectF rect, float angle) {
        Matrix m = new Matrix();
        // Copies the first two entries, so the caller's array is left unchanged.
        float[] mappedPoint = Arrays.copyOf(point, 2);
        m.setRotate(angle, rect.centerX(), rect.centerY());
        Matrix inv = new Matrix();
        if (m.invert(inv)) {
            inv.mapPoints(mappedPoint);
            return contains(rect, mappedPoint[0], mappedPoint[1]);
        }
        return false;
    }

    public static boolean containsRotated(float[] point, Rect rect, float angle) {
        Matrix m = new Matrix();
        float[] mappedPoint = Arrays.copyOf(point, 2);
        m.setRotate(angle, rect.centerX(), rect.centerY());
        Matrix inv = new Matrix();
        if (m.invert(inv)) {
            inv.mapPoints(mappedPoint);
            return contains(rect, mappedPoint[0], mappedPoint[1]);
        }
        return false;
    }

    public static boolean contains(RectF rect, float x, float y) {
        // Unlike Rect.contains, points on the right and bottom edges count as inside.
        return !(x > rect.right || x < rect.left
                || y > rect.bottom || y < rect.top);

    }

    public static boolean contains(Rect rect, float x, float y) {
        return !(x > rect.right || x < rect.left
                || y > rect.bottom || y < rect.top);

    }


}
