/*
 * Handles taps in the pages list: marks the tapped page as selected and, if it is not already
 * current, opens it and closes the right drawer.
 */
package com.brivirel.notepad.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

class PaintItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityPaint activity;

    PaintItemClickListener(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is indexed one below the list position, so tapping position 3 selects
        // adapter item 2, while currentPageIndex keeps the list position.
        this.activity.pagesAdapter.setSelectedPosition(position - 1);
        // Tapping the current page again only updates the selection, and the drawer stays open.
        if(this.activity.currentPageIndex != position) {
            this.activity.currentPageIndex = position;
            this.activity.openPage(this.activity.pagesAdapter.getItemId(this.activity.currentPageIndex - 1));
            this.activity.drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
