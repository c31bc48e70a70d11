/*
 * Keeps the paint screen's header bar in step with the pages drawer, marking the pages view opened
 * or closed once the drawer settles. It also refreshes the fragment when the user starts dragging
 * the right drawer while it is closed.
 */
package com.brivirel.notepad.activity;

import android.view.Gravity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.brivirel.notepad.view.DrawerStateListener;
import com.brivirel.notepad.view.toolbar.PanelState;

class PaintDrawerListener implements DrawerStateListener {
    final ActivityPaint activity;

    PaintDrawerListener(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        this.activity.headerBar.setPagesViewState(PanelState.CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.activity.headerBar.setPagesViewState(PanelState.OPENED);
    }

    /**
     * Slide offsets are ignored; only the settled open and closed states update the header.
     */
    @Override
    public void onDrawerSlide(View drawerView, float offset) {
    }

    @Override
    public void onDrawerStateChanged(int state) {
        // The fragment refreshes when a drag starts while the right drawer is still closed.
        if(state == DrawerLayout.STATE_DRAGGING && !this.activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.activity.refreshFragment();
        }
    }
}
