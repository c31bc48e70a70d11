/*
 * Scrolls the panel's strip so the given item sits at its horizontal center, or back to the start
 * when the item's center lies left of the middle.
 */
package com.brivirel.notepad.view.toolbar;

import android.view.View;

class ScrollToViewRunnable implements Runnable {

    final ColorSizePanel panel;
    final View view;

    ScrollToViewRunnable(ColorSizePanel panel, View view) {
        this.panel = panel;
        this.view = view;
    }

    public void run() {
        int centerX = panel.colorsToolBar.getWidth() / 2;

        // not laid out yet, try again shortly
        if (centerX == 0) {
            panel.scrollToViewDelayed(view, 10);
            return;
        }

        // For example, a strip width of 400 gives centerX 200; an item at left 500 with width 100
        // has its center at 550, so the strip scrolls to 350.
        int viewCenterX = view.getLeft() + (view.getWidth() / 2);

        if (viewCenterX > centerX) {
            panel.colorsToolBar.smoothScrollTo(viewCenterX
                    - centerX, 0);
        } else {
            panel.colorsToolBar.smoothScrollTo(0, 0);
        }
    }
}
