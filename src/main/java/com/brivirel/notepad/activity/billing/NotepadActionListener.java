package com.brivirel.notepad.activity.billing;

import com.brivirel.notepad.data.entity.Notepad;

/**
 * Callback for notepad actions
 *
 */
public interface NotepadActionListener {

    /**
     * Delete notepad
     * @param notepad notepad to delete
     */
    void onDelete(Notepad notepad);

    /**
     * Lock or unlock notepad
     * @param notepad notepad to lock or unlock
     */
    void onLock(Notepad notepad);

    /**
     * Rename notepad
     * @param notepad notepad to rename
     */
    void onRename(Notepad notepad);

}
