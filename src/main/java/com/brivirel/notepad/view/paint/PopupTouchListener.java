/*
 * Touch interceptor for AnchoredPopup. It dismisses the popup on a down outside the content and
 * hands every other event except ACTION_OUTSIDE to the popup's onInterceptTouch.
 */
package com.brivirel.notepad.view.paint;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * On touch listener for the popup window.
 */
class PopupTouchListener implements View.OnTouchListener {

    final AnchoredPopup popup;

    PopupTouchListener(AnchoredPopup anchoredPopup){
        popup = anchoredPopup;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Returning true consumes the down that closes the popup; a down inside the
                // content falls through to onInterceptTouch.
                if(!popup.isTouchInside(event) && popup.isOutsideTouchable()){
                    popup.dismiss();
                    return true;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
                // ACTION_OUTSIDE is never consumed here and never reaches onInterceptTouch.
                return false;
        }
        return popup.onInterceptTouch(v, event);
    }
}
