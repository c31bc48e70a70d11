/*
 * Callback for a tool type chosen in the compact color panel.
 */
package com.brivirel.notepad.view.toolbar.compact;

import com.brivirel.notepad.editor.ToolType;

public interface ToolTypeListener {
    public void onToolTypeSelected(ToolType type);
}
