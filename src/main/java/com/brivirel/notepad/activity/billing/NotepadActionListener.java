package com.brivirel.notepad.activity.billing;

import com.brivirel.notepad.data.entity.Notepad;

/**
 * Callback for notepad actions
 *
 */
public interface NotepadActionListener {

    /**
     * Edit notepad
     * @param notepad notepad to edit
     */
    void onEdit(Notepad notepad);

    /**
     * Delete notepad
     * @param notepad notepad to delete
     */
    void onDelete(Notepad notepad);

    /**
     * Share notepad
     * @param notepad notepad to share
     */
    void onShare(Notepad notepad);

}
