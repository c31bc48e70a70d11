package com.brivirel.notepad.view.toolbar;

/**
 * Task that closes the paint settings when it runs.
 */
class ToolHeaderRunnable implements Runnable {
    final ToolHeaderBar headerBar;

    ToolHeaderRunnable(final ToolHeaderBar bar) {
        headerBar = bar;
    }

    @Override
    public void run() {
        headerBar.dismissPaintSettings();
    }
}
