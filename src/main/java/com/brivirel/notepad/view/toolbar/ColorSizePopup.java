/*
 * Shows a ColorSizePanel in a non-focusable anchored popup of 444 by 210 dp. setToolType narrows
 * the popup to 240 dp for the eraser, whose strip has no size row, before forwarding the type.
 * Listener and color/size calls pass straight through to the panel.
 */
package com.brivirel.notepad.view.toolbar;

import android.content.Context;
import android.view.View;

import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.AnchoredPopup;

public class ColorSizePopup extends AnchoredPopup {

    protected ColorSizePanel colorSizePanel;

    public ColorSizePopup(View anchor) {
        super(anchor);
        setupPanel();
    }

    private void setupPanel() {
        colorSizePanel = createPanel(getContext());
        setContentView(colorSizePanel);
        setPopupWidthDp(444);
        setPopupHeightDp(210);
        setFocusable(false);
    }

    /**
     * Overridable factory for a panel subclass. It runs inside the constructor, so a subclass
     * override executes before that subclass's own fields are initialized.
     */
    protected ColorSizePanel createPanel(Context context) {
        return new ColorSizePanel(context);
    }

    public void setColorSizeChangeListener(ColorSizeChangeListener listener) {
        colorSizePanel.setOnColorSizeChangeListener(listener);
    }

    public void setToolType(ToolType toolType) {
        // The width is set before the panel swaps its strip, so both reflect the same tool.
        int width = getPopupWidth(toolType);
        setWidth(width);
        colorSizePanel.setToolType(toolType);
    }

    protected int getPopupWidth(ToolType toolType) {
        int width;
        switch (toolType) {
            case ERASER:
                width = ViewUtils.dpToPx(getContext(), 240);
                break;
            default:
                width = ViewUtils.dpToPx(getContext(), 444);

        }
        return width;
    }

    public void setColorAndSize(int color, int sizeIndex, ToolType toolType) {
        colorSizePanel.setColorAndSize(color, sizeIndex, toolType);
    }
}
