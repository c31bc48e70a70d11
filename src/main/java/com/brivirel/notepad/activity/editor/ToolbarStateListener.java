/*
 * Callback for the editor's owner when the toolbar panel state changes.
 */
package com.brivirel.notepad.activity.editor;

import com.brivirel.notepad.view.toolbar.PanelState;

public interface ToolbarStateListener {

  public void onToolbarStateChanged(PanelState state);
}
