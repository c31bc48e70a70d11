/*
 * Turns a click on a delete button into an onDelete callback for the notepad at the position held
 * in the view's tag.
 */
package com.brivirel.notepad.activity.billing;

import android.view.View;

import com.brivirel.notepad.data.entity.Notepad;

class OnDeleteClickListener implements View.OnClickListener {

    final NotepadGridAdapter adapter;

    OnDeleteClickListener(NotepadGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer; null or another type throws here.
        int position = (Integer)v.getTag();
        Notepad notepad = (Notepad) adapter.getItem(position);
        adapter.callback.onDelete(notepad);
    }
}
