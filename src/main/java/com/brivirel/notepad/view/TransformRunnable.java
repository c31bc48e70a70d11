/*
 * Posted job that reapplies the container's transform after pending layout work, as after a scroll
 * bar margin change.
 */
package com.brivirel.notepad.view;

class TransformRunnable implements Runnable {

    final ScrollContainerLayout layout;

    TransformRunnable(ScrollContainerLayout l) {
        layout = l;
    }

    @Override
    public void run() {
        layout.applyTransform();
    }
}
