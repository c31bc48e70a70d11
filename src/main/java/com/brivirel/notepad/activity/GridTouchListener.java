package com.brivirel.notepad.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * While swallowMoves is set, every ACTION_MOVE is consumed, and so is the first non-move
 * event that follows. All other events pass through.
 */
class GridTouchListener implements View.OnTouchListener {
    final ActivityNotePadGrid activity;

    GridTouchListener(ActivityNotePadGrid activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled;
        if(this.activity.swallowMoves) {
            if(event.getAction() == MotionEvent.ACTION_MOVE) {
                this.activity.moveSwallowed = true;
                handled = true;
            } else if(this.activity.moveSwallowed) {
                this.activity.moveSwallowed = false;
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }

        return handled;
    }
}
