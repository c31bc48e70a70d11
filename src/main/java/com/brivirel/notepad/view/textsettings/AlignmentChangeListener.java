/*
 * Callback that receives the new alignment, as an int, when it changes.
 */
package com.brivirel.notepad.view.textsettings;

public interface AlignmentChangeListener {
    void onAlignmentChanged(int alignment);
}
