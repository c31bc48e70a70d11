/*
 * RelativeLayout that takes every touch event for itself, before its children see it, once
 * setInterceptTouchEvents(true) is called. Interception is off by default, and turning it off
 * again restores RelativeLayout's normal handling.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptableRelativeLayout extends RelativeLayout {
    private boolean interceptEnabled;

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public InterceptableRelativeLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout (Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptEnabled) {
            // Returning true sends the rest of the gesture to this layout's onTouchEvent, and a
            // child already handling the gesture receives ACTION_CANCEL.
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setInterceptTouchEvents(boolean enable) {
        this.interceptEnabled = enable;
    }
}
