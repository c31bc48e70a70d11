/*
 * Copies a check box's new checked state into the PopupItem it was bound to, so the item keeps
 * that state when its row view is reused.
 */
package com.brivirel.notepad.view.paint.settings;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final PopupItem item;
    final PopupItemAdapter adapter;

    CheckChangeListener(PopupItemAdapter adapter, PopupItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.setChecked(isChecked);
    }

}
