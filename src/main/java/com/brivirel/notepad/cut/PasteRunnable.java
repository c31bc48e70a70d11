/*
 * Deferred task posted after a paste tap that runs the panel's clipboard action.
 */
package com.brivirel.notepad.cut;

class PasteRunnable implements Runnable {
    final ActionClickListener handler;

    PasteRunnable(ActionClickListener handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.panel.performClipboardAction();
    }
}
