/*
 * Runs as a task that applies a visibility to the protect layout.
 */
package com.brivirel.notepad.view;

/**
 * Shows or hides the protect panel; it is shown only while the layout allows it.
 */
class SetVisibleTask implements Runnable {

    final WristProtectLayout layout;
    final boolean show;

    SetVisibleTask(WristProtectLayout layout, boolean show) {
        this.layout = layout;
        this.show = show;
    }

    @Override
    public void run() {
        // When allowVisibility is false the panel is GONE even if show is true. GONE, unlike
        // INVISIBLE, takes no layout space.
        layout.protectLayout.setVisibility(show && layout.allowVisibility ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
