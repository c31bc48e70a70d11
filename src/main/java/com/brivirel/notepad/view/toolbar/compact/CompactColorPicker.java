/*
 * Color and size popup for the compact header, sized from two dimension resources and backed by a
 * CompactColorSizePanel. It passes tool-type listeners on to that panel, so the header hears when
 * the user picks pen, marker or eraser inside the popup.
 */
package com.brivirel.notepad.view.toolbar.compact;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.brivirel.notepad.R;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.view.toolbar.ColorSizePanel;
import com.brivirel.notepad.view.toolbar.ColorSizePopup;

public class CompactColorPicker extends ColorSizePopup {

    public CompactColorPicker(View anchorView) {
        super(anchorView);
        setupPanel();
    }

    private void setupPanel() {
        final Resources resources = getContext().getResources();

        final int width = (int) resources.getDimension(R.dimen.compact_pick_color_size_width);
        setWidth(width);

        final int height = (int) resources.getDimension(R.dimen.compact_pick_color_size_height);
        setHeight(height);
    }

    @Override
    protected int getPopupWidth(ToolType type) {
        // Ignores the tool type, so every tool gets the same popup width.
        return getPopupWidth();
    }

    @Override
    protected ColorSizePanel createPanel(final Context context) {
        return new CompactColorSizePanel(context);
    }

    public void addToolTypeListener(final ToolTypeListener listener) {
        // Registration happens only when the inherited panel is the compact one; otherwise the
        // listener is dropped without notice.
        if(colorSizePanel instanceof CompactColorSizePanel) {
            ((CompactColorSizePanel)colorSizePanel).addToolTypeListener(listener);
        }
    }

    public void removeToolTypeListener(final ToolTypeListener listener) {
        if(colorSizePanel instanceof CompactColorSizePanel) {
            ((CompactColorSizePanel)colorSizePanel).removeToolTypeListener(listener);
        }
    }
}
