/*
 * Feeds every event into a velocity tracker from touch-down on. Once a second pointer appears, it
 * hands the gesture to a ScaleGestureDetector and tracks the mean pointer position to report pans.
 * multiTouch and the last focus carry over between calls, and multiTouch is reset only on the next
 * down. So after a pinch, the remaining single-finger events and the final up are still consumed,
 * and the up produces a fling.
 */
package com.brivirel.notepad.view.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

/**
 * Detects two-finger pan and pinch. onTouchEvent returns true only for events of a gesture that
 * has had a second finger down, so single-finger touches (drawing, taps) go on to the children.
 */
public class TwoFingerGestureDetector {

    private final GestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;
    private boolean multiTouch;
    private float lastFocusX, lastFocusY;

    public TwoFingerGestureDetector(Context context, GestureListener listener) {
        this.listener = listener;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The listener's result goes back to ScaleGestureDetector as its own onScale
                // result.
                return TwoFingerGestureDetector.this.listener.onScale(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
            }
        });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
            // A tracker left over from a gesture that never went multi-touch is cleared here,
            // since such gestures return before the recycle below.
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        if (ev.getPointerCount() > 1) {
            multiTouch = true;
        }
        if (!multiTouch) {
            return false;
        }

        scaleDetector.onTouchEvent(ev);

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Focus is recomputed whenever a pointer joins or leaves, so the next move
                // measures from the new pointer set and the pan doesn't jump.
                updateFocus(ev, action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1);
                break;
            case MotionEvent.ACTION_MOVE:
                float focusX = lastFocusX, focusY = lastFocusY;
                updateFocus(ev, -1);
                // With one finger left the focus still follows it, but no scroll is reported.
                if (ev.getPointerCount() > 1) {
                    // Example: the focus moves from (150, 300) to (160, 290), giving onScroll(10,
                    // -10).
                    listener.onScroll(lastFocusX - focusX, lastFocusY - focusY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives velocities in pixels per second; the tracker holds the whole gesture
                // from touch-down, including single-finger movement before the second finger.
                velocityTracker.computeCurrentVelocity(1000);
                listener.onFling(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /** Focus is the mean of the pointers that stay down (skipping the one being lifted). */
    private void updateFocus(MotionEvent ev, int skipIndex) {
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
            count++;
        }
        if (count > 0) {
            lastFocusX = sumX / count;
            lastFocusY = sumY / count;
        }
    }
}
