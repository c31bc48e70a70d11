/*
 * Keeps a priority-ordered set of views inside one container and replays the container's touch
 * events into the chosen one. Touch down picks the target and stores its offset in the container,
 * and every later event of the gesture reuses both until up or cancel clears the target.
 * setContainer must be called before the first touch.
 */
package com.brivirel.notepad.view.utils;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Hands each gesture that the container takes to one registered view: on touch down, the visible
 * view under the finger with the lowest priority number; the rest of the gesture goes to the same
 * view, in its own coordinates as they were at touch down.
 */
public class DragHelper {

    private ViewGroup container;
    /**
     * Keyed by priority, so registering a second view with the same number replaces the first.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private View target;
    private float offsetX, offsetY;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void registerView(View view, int priority) {
        views.put(priority, view);
    }

    /**
     * Returns false when no registered view was under the touch-down; otherwise returns what the
     * target's dispatchTouchEvent returned.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            target = findTarget(event.getX(), event.getY());
        }
        if (target == null) {
            return false;
        }
        // A shifted copy is dispatched so the caller's event keeps container coordinates, and the
        // copy is recycled straight after.
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-offsetX, -offsetY);
        boolean handled = target.dispatchTouchEvent(local);
        local.recycle();
        int action = event.getActionMasked();
        // Cleared only after dispatch, so the target still receives the up or cancel event.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            target = null;
        }
        return handled;
    }

    private View findTarget(float x, float y) {
        Rect rect = new Rect();
        // SparseArray keeps its keys sorted, so lower priority numbers are tried first.
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (!isVisibleInContainer(view)) continue;
            float[] offset = getOffsetInContainer(view);
            rect.set(0, 0, view.getWidth(), view.getHeight());
            // Example: a view at x 40 inside a child at x 10 of an unscrolled container gets
            // offset 50, and a touch at container x 60 reaches the view as x 10.
            rect.offset((int) offset[0], (int) offset[1]);
            if (rect.contains((int) x, (int) y)) {
                offsetX = offset[0];
                offsetY = offset[1];
                return view;
            }
        }
        return null;
    }

    private boolean isVisibleInContainer(View view) {
        View v = view;
        while (v != null && v != container) {
            if (v.getVisibility() != View.VISIBLE) return false;
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return v == container;
    }

    private float[] getOffsetInContainer(View view) {
        float x = 0, y = 0;
        View v = view;
        while (v != null && v != container) {
            x += v.getX();
            y += v.getY();
            View parent = (View) v.getParent();
            // Subtracting each parent's scroll gives where the child actually shows inside that
            // parent.
            x -= parent.getScrollX();
            y -= parent.getScrollY();
            v = parent;
        }
        return new float[]{x, y};
    }
}
