/*
 * Runs as a repeating task posted on the editor view. Each run, while the keyboard is visible,
 * compares the selected item's top with the editor's top and moves the scroll through the editor's
 * scroll callback. It then posts editor.autoScroller again after 5 ms. currentScroll and lastStep
 * carry state from one step to the next.
 */
package com.brivirel.notepad.editor2;

import android.graphics.Rect;
import android.view.View;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.util.ViewUtils;

/** Scrolls the edit box step by step until the selected item is near the top edge of the editor. */
public class AutoScroller implements Runnable {

    /** Largest scroll step in pixels. */
    public final int maxStep;

    final int minStep;

    /** Distance from the top edge, in pixels, within which scrolling stops. */
    final int edgeThreshold;

    /** Delay between scroll steps in milliseconds. */
    final int delayMs;

    /** Scroll position reached by the last step. */
    float currentScroll;

    /**
     * Absolute size of the previous step. It is 0 before the first step, so the first scrollBy
     * call never stops early.
     */
    float lastStep;

    final NoteEditorView editor;

    public AutoScroller(NoteEditorView editor) {
        this.editor = editor;
        maxStep = 40;
        minStep = 0;
        edgeThreshold = 60;
        delayMs = 5;
        currentScroll = 0.0f;
        lastStep = 0.0f;
    }

    @Override
    public void run() {
        if (editor.keyboardVisible) {
            scrollToSelection();
        }
    }

    protected void scrollToSelection() {
        View selected = editor.getSelectedItem();
        if (selected == null || editor.scrollCallback == null) {
            return;
        }

        Rect screenRect = ViewUtils.getScreenRect(selected);
        Rect viewRect = new Rect();
        editor.getGlobalVisibleRect(viewRect);

        int topDist = screenRect.top - viewRect.top;
        int bottomDist = screenRect.bottom - viewRect.bottom;

        // Three cases: an item top 0 to 59 px below the editor top ends scrolling, one more than
        // 60 px below scrolls down 40, and one above the top scrolls back 40.
        if (topDist >= 0 && topDist < edgeThreshold) {
            Logger.debug("#Scroll", "Scroll end. topDist ");
            return;
        } else if (topDist > edgeThreshold) {
            scrollBy(Math.round(maxStep));
        } else if (topDist >= 0) {
            // Reached only when topDist equals edgeThreshold exactly, so the step is min(60, 40) =
            // 40.
            scrollBy(Math.round(Math.max(0, Math.min(Math.max(0, screenRect.top - viewRect.top),
                    maxStep))));
        } else if (bottomDist >= 0 && topDist >= 0) {
            Logger.debug("#Scroll", "Scroll end. Just end.");
            return;
        } else {
            scrollBy(-maxStep);
        }
    }

    private void scrollBy(int step) {
        float nextScroll = editor.scrollCallback.getCurrentScroll() + step;
        // Detects a scroll that no longer moves. For example, if the callback clamps at 500 after
        // a request for 540, the next step asks for 540 again, and |540 − 540| = 0 < 40 stops the
        // loop.
        if (Math.abs(nextScroll - currentScroll) < lastStep) {
            Logger.debug("#Scroll", "Scroll end. Text autoscroll to:" + nextScroll);
            return;
        }

        lastStep = Math.abs(step);
        currentScroll = nextScroll;

        Logger.debug("#Scroll", "Make scroll step: " + nextScroll);
        
        editor.scrollCallback.scrollTo(nextScroll);

        editor.postDelayed(editor.autoScroller, delayMs);
    }
}
