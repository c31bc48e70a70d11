/*
 * Runnable that calls requestLayout on the RotatableView it was created with, so a layout request
 * can be posted to run later.
 */
package com.brivirel.notepad.view;

class LayoutRunnable implements Runnable {
    final RotatableView view;

    LayoutRunnable(final RotatableView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.requestLayout();
    }
}
