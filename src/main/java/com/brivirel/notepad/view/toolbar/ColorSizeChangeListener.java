/*
 * Callbacks a color/size panel fires when a color, a size index or a custom color is chosen.
 */
package com.brivirel.notepad.view.toolbar;

public interface ColorSizeChangeListener {
    public void onColorChanged(int color);

    public void onSizeChanged(int sizeIndex);

    public void onCustomColorRequested();
}
