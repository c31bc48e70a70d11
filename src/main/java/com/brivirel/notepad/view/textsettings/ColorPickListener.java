/*
 * Receives the colour of a palette entry when that entry becomes selected.
 */
package com.brivirel.notepad.view.textsettings;

public interface ColorPickListener {
    public void onColorPicked(int color);

}
