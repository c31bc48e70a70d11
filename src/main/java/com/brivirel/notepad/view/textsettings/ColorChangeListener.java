/*
 * Callback that receives the newly chosen text color as an int.
 */
package com.brivirel.notepad.view.textsettings;

public interface ColorChangeListener {

    void onColorChanged(int textColor);

}
