/*
 * Sends a rename-button tap in the notepad grid to the adapter's callback, with the notepad at the
 * position tagged on the tapped button.
 */
package com.brivirel.notepad.activity.billing;

import android.view.View;

import com.brivirel.notepad.data.entity.Notepad;

class OnRenameClickListener implements View.OnClickListener {

    final NotepadGridAdapter adapter;

    OnRenameClickListener(NotepadGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Position comes from the view tag; without an Integer tag this cast throws.
        int position = (Integer)v.getTag();
        // The cast requires the adapter to hold a Notepad at that position.
        Notepad notepad = (Notepad) adapter.getItem(position);
        adapter.callback.onRename(notepad);
    }

}
