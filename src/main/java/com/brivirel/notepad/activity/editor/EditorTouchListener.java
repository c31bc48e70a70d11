/*
 * Filters touches from the scroll container before they reach the editor layers. While the
 * placeholder background is shown, it declines every event. While the toolbar reports a tool
 * change, events go through the gesture detector and are queued; otherwise they go to the active
 * layer.
 */
package com.brivirel.notepad.activity.editor;

import android.view.MotionEvent;
import android.view.View;

class EditorTouchListener implements View.OnTouchListener {
    final EditorFragment fragment;

    EditorTouchListener(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        if (fragment.mBackgroundView != null) {
            return false;
        }

        if (fragment.toolHeaderBar.isToolChanged()) {
            int action = event.getActionMasked();
            // A tap hides popups and discards queued events instead of replaying them.
            if (fragment.gestureDetector.onTouchEvent(event)) {
                fragment.toolHeaderBar.hidePopups();
                fragment.pendingEvents.clear();
            } else {
                // Copied with obtain so the queued event outlives the system's recycling of the
                // original.
                fragment.pendingEvents.add(MotionEvent.obtain(event));
                if (action == MotionEvent.ACTION_DOWN) {
                    fragment.touchDownTime = System.currentTimeMillis();
                } else {
                    // While touchDownTime is still -1, any non-down event exceeds the timeout and
                    // flushes the queue at once.
                    if (System.currentTimeMillis() - fragment.touchDownTime > fragment.longPressTimeout
                            || action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_CANCEL) {
                        fragment.toolHeaderBar.hidePopups();
                        fragment.dispatchPendingEvents();
                    }
                }
            }
        } else {
            // A touch that reaches a layer clears savePending. PAINT goes to the paint layer,
            // UNDEFINED is dropped, and other modes pass to the scroll container.
            fragment.clearSavePending();
            switch (fragment.activeLayer) {
                case PAINT:
                    fragment.paintLayer.dispatchTouchEvent(event);
                    break;
                case UNDEFINED:
                    break;
                default:
                    fragment.scrollView.forwardTouchEvent(event);
                    break;
            }
        }
        return result;
    }
}
