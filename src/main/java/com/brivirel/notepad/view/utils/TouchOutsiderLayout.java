/*
 * Checks each touch-down against the registered views in screen coordinates before any child sees
 * it, and never takes the touch itself. views and clips are parallel lists: entry i of clips
 * belongs to entry i of views.
 */
package com.brivirel.notepad.view.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout that tells its listener when a touch goes down outside every registered view. The
 * touch itself is passed on to the children as usual.
 */
public class TouchOutsiderLayout extends FrameLayout {
    private final List<View> views = new ArrayList<>();
    /** The view clipping each registered view, or null. */
    private final List<View> clips = new ArrayList<>();
    private OutsideTouchListener listener;

    public TouchOutsiderLayout(Context context) {
        super(context);
    }

    public TouchOutsiderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchOutsideListener(OutsideTouchListener listener) {
        this.listener = listener;
    }

    public void registerView(View view) {
        registerView(view, null);
    }

    /**
     * @param clip the scrolling view that holds the view; only the part of the view inside it counts
     */
    public void registerView(View view, View clip) {
        // Both lists are appended together so their indexes stay aligned; a view registered twice
        // is simply checked twice.
        views.add(view);
        clips.add(clip);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is checked, and only while a listener is set; the rest of the
        // gesture passes without checks.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            // Raw screen coordinates match getLocationOnScreen below, so this layout's own
            // position and nesting don't matter.
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            boolean inside = false;
            for (int i = 0; i < views.size() && !inside; i++) {
                // A clipped view counts only where the touch also falls inside its clip, and the
                // loop stops at the first view that contains the touch.
                inside = contains(views.get(i), x, y) && (clips.get(i) == null || contains(clips.get(i), x, y));
            }
            if (!inside) {
                listener.onTouchOutside();
            }
        }
        return false;
    }

    private static boolean contains(View view, int x, int y) {
        // Hidden or detached views never contain a touch.
        if (!view.isShown() || view.getWindowToken() == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight())
                .contains(x, y);
    }
}
