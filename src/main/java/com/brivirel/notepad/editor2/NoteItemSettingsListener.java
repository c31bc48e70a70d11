/*
 * Forwards changes from the settings panel to a NoteItemView's setters.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.view.textsettings.Font;
import com.brivirel.notepad.view.textsettings.TextSettingsListener;

class NoteItemSettingsListener implements TextSettingsListener {
    final NoteItemView view;

    NoteItemSettingsListener(NoteItemView noteItemView) {
        view = noteItemView;
    }

    @Override
    public void onSizeChanged(float newSize) {
        view.setTextSize(newSize);
    }

    @Override
    public void onFontChanged(Font font) {
        view.setFontType(font);
    }

    @Override
    public void onColorChanged(int newColor) {
        view.setTextColor(newColor);
    }

    /**
     * Alignment and line spacing share applyLayout, so each change reads the other value from the
     * model to keep it unchanged.
     */
    @Override
    public void onAlignmentChanged(int gravity) {
        view.applyLayout(view.textItem.getAttributes().getLineSpacing(),
                gravity);
    }

    @Override
    public void onLineSpacingChanged(int lineSpacing) {
        view.applyLayout(lineSpacing,
                view.textItem.getAttributes().getGravity());
    }
}
