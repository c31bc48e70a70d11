/*
 * Posted after a delete or cancel tap to reset the panel and hide the tool.
 */
package com.brivirel.notepad.cut;

class CancelRunnable implements Runnable {
    final ActionClickListener handler;

    CancelRunnable(ActionClickListener handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.panel.performCancel();
    }
}
