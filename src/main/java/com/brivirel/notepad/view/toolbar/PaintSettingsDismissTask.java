/*
 * Runnable whose run calls dismissPaintSettings on the ToolHeaderBar it was built with.
 */
package com.brivirel.notepad.view.toolbar;

/**
 * Task that closes the paint settings when it runs.
 */
class PaintSettingsDismissTask implements Runnable {
    final ToolHeaderBar headerBar;

    PaintSettingsDismissTask(final ToolHeaderBar bar) {
        headerBar = bar;
    }

    @Override
    public void run() {
        headerBar.dismissPaintSettings();
    }
}
