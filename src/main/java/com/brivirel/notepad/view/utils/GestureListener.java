/*
 * Abstract receiver that TwoFingerGestureDetector calls with pan, fling and pinch values.
 */
package com.brivirel.notepad.view.utils;

/**
 * Callbacks of TwoFingerGestureDetector for two-finger gestures. Distances are the finger movement since
 * the last event, in screen pixels.
 */
public abstract class GestureListener {

    /**
     * TwoFingerGestureDetector ignores this result.
     */
    public abstract boolean onScroll(float distanceX, float distanceY);

    public abstract void onFling(float velocityX, float velocityY);

    public abstract boolean onScale(float focusX, float focusY, float scaleFactor);
}
