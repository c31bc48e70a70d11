/*
 * Turns taps on the shape popup's buttons into NotepadHolder events on the default EventBus. The
 * image button posts a holder with a null shape, each shape button posts its ShapeType, and any
 * other id posts nothing. A click that comes less than 150 ms after the last accepted click is
 * dropped.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

import de.greenrobot.event.EventBus;

import com.brivirel.notepad.R;
import com.brivirel.notepad.model.NotepadHolder;
import com.brivirel.notepad.smart.ShapeType;

class ShapePopupClickListener implements View.OnClickListener {

    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    private long minIntervalMillis;
    final SmartObjPopupView popupView;

    ShapePopupClickListener(SmartObjPopupView popupView) {
        this.popupView = popupView;
        minIntervalMillis = 150;
    }

    public void onClick(View v) {
        int viewId = v.getId();

        // ignore clicks that follow the previous one too quickly
        if (System.currentTimeMillis() - this.lastClickTime < this.minIntervalMillis) {
            return;
        }

        // Recorded only for accepted clicks. With taps at 0, 100 and 200 ms, the second is dropped
        // and the third is accepted. Clicks on an unknown id also reset the timer.
        this.lastClickTime = System.currentTimeMillis();

        switch (viewId) {
            case R.id.popup_image:
                EventBus.getDefault().post(new NotepadHolder(null));
                return;
            case R.id.popup_button_circle:
                EventBus.getDefault().post(new NotepadHolder(ShapeType.OVAL));
                return;
            case R.id.popup_button_square:
                EventBus.getDefault().post(new NotepadHolder(ShapeType.SQUARE));
                return;
            case R.id.popup_button_triangle:
                EventBus.getDefault().post(new NotepadHolder(ShapeType.TRIANGLE));
                return;
            case R.id.popup_button_arrow:
                EventBus.getDefault().post(new NotepadHolder(ShapeType.ARROW));
                return;
            case R.id.popup_button_line:
                EventBus.getDefault().post(new NotepadHolder(ShapeType.LINE));
                return;
            default:
                return;
        }
    }
}
