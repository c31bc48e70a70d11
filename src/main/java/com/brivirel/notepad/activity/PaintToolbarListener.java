/*
 * Keeps the paint screen's right-hand drawer of page previews in step with the toolbar panel.
 * OPENED opens a closed drawer, after first selecting the current page in the list, and then
 * refreshes the fragment. CLOSED closes an open drawer. Any other state, or a drawer already where
 * it is asked to be, changes nothing.
 */
package com.brivirel.notepad.activity;

import android.view.Gravity;

import com.brivirel.notepad.activity.editor.ToolbarStateListener;
import com.brivirel.notepad.view.toolbar.PanelState;

class PaintToolbarListener
        implements ToolbarStateListener {

    final ActivityPaint paint;

    PaintToolbarListener(ActivityPaint activity) {
        this.paint = activity;
    }

    @Override
    public void onToolbarStateChanged(PanelState state) {
        if (!this.paint.drawerLayout.isDrawerOpen(Gravity.RIGHT)
                && state == PanelState.OPENED) {
            // open pages list
            this.paint.pagesPreviewList.setSelection(this.paint.currentPageIndex);
            this.paint.drawerLayout.openDrawer(Gravity.RIGHT);
            this.paint.refreshFragment();
        } else if (this.paint.drawerLayout.isDrawerOpen(Gravity.RIGHT)
                && state == PanelState.CLOSED) {
            // close pages list
            this.paint.drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
