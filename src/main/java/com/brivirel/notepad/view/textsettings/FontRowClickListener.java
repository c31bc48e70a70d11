/*
 * Each row holds its own listener, created with that row's position. A click looks up the item
 * click listener currently set on the popup's list view and calls it with the position and the
 * adapter's item id.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Handle clicks on rows in {@link FontListAdapter} as item clicks on the enclosing listview.
 */
class FontRowClickListener implements View.OnClickListener {
    final FontListAdapter adapter;
    final int position;

    FontRowClickListener(FontListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ListView listView = adapter.panel.fontPopup.getListView();
        AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
        // With no listener set, the click does nothing.
        if (listener != null) {
            listener.onItemClick(listView, v, position, adapter.getItemId(position));
        }
    }
}
