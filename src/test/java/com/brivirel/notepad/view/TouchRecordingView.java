/*
 * A View that logs each touch it receives as the masked action, then x and y cut to int; for
 * example, a down at (50.7, 100) gives "0@50,100".
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Test page that records each touch it gets as "action@x,y". */
public class TouchRecordingView extends View {
    public final List<String> touches = new ArrayList<String>();

    public TouchRecordingView(Context c) {
        super(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        touches.add(e.getActionMasked() + "@" + (int) e.getX() + "," + (int) e.getY());
        // Returning true for the down keeps the moves and ups that follow coming to this view.
        return true;
    }
}
