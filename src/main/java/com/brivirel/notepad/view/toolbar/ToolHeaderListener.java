/*
 * Callbacks the tool header sends to its observers: undo and redo, text-mode selection, layer-mode
 * and tool changes with color and size, tool reset, panel visibility and pages-panel state.
 */
package com.brivirel.notepad.view.toolbar;

import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;

public interface ToolHeaderListener {
    void onUndo();
    void onRedo();

    void onTextModeSelected();
    void onLayerModeChanged(ElementType type);
    void onToolChanged(ToolType type, int color, int size);
    void onToolReset();
    void onPanelShown();
    void onPanelHidden();

    void onPagesViewStateChanged(PanelState state);
}
