/*
 * Callback that receives the Font chosen in the font picker.
 */
package com.brivirel.notepad.view.textsettings;

public interface FontChangeListener {
    void onFontChanged(Font font);
}
