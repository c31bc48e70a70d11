/*
 * Sends a lock-button tap in the notepad grid to the adapter's callback, with the notepad at the
 * position tagged on the tapped button.
 */
package com.brivirel.notepad.activity.billing;

import android.view.View;

import com.brivirel.notepad.data.entity.Notepad;

class OnLockClickListener implements View.OnClickListener {

    final NotepadGridAdapter adapter;

    OnLockClickListener(NotepadGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Relies on the row having tagged this button with its Integer position before any click.
        int position = (Integer)v.getTag();
        // The cast requires the adapter to hold a Notepad at that position.
        Notepad notepad = (Notepad) adapter.getItem(position);
        adapter.callback.onLock(notepad);
    }
}
