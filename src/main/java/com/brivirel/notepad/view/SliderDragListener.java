/*
 * Moves the protect panel as a drag goes on. Each move sets the offset to the start offset plus
 * the total delta of the drag, and copies the resulting translation into the static targetHeight
 * that every WristProtectLayout shares.
 */
package com.brivirel.notepad.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.view.drag.TouchDragListener;

/**
 * Dragging the slider moves the protect panel up or down; the height reached is kept for every
 * protect layout.
 */
class SliderDragListener extends TouchDragListener {

    final WristProtectLayout layout;
    private int startY;

    SliderDragListener(WristProtectLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onDragStart(View v, MotionEvent event) {
        // The starting offset is captured once per drag, so each move adds the whole delta to it
        // instead of piling up steps.
        startY = layout.translationY;
    }

    @Override
    public boolean onDrag(View v, MotionEvent event, PointF screenPoint, PointF downScreenPoint, Point delta) {
        // A drag that starts at 120 and moves 30 pixels up gives a delta of -30 and an offset of
        // 90.
        layout.setSliderOffset(startY + delta.y);
        // Reads back translationY as setSliderOffset left it, not the requested sum.
        WristProtectLayout.targetHeight = layout.translationY;
        return true;
    }
}
