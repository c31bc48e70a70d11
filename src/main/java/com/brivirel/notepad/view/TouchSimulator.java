package com.brivirel.notepad.view;

import android.graphics.Point;
import android.view.View;

import com.brivirel.notepad.view.drag.TouchDragListener;
import com.brivirel.notepad.view.utils.ResizeMode;

// Runs a zero-offset resize pass through the resize listener
class TouchSimulator implements Runnable {

    final RotatableView owner;

    TouchSimulator(RotatableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The RESIZE tag lets both axes through. With a null downScreenPoint, onDrag zeroes the
        // offset, so content and handles are re-laid out at the current size. resizeTouchListener
        // must be a TouchDragListener.
        View fakeView = new View(owner.getContext());
        fakeView.setTag(ResizeMode.RESIZE);
        ((TouchDragListener) owner.resizeTouchListener).onDragStart(fakeView, null);
        Point point = new Point(0, 0);
        ((TouchDragListener) owner.resizeTouchListener).onDrag(null, null, null, null, point);
        ((TouchDragListener) owner.resizeTouchListener).onDragEnd(null, null);
    }
}
