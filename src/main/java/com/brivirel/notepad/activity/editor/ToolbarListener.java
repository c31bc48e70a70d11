/*
 * Applies toolbar events to the editor: brush changes go to the paint layer, layer switches run
 * leave and enter hooks, undo and redo go through the memento, and opening the pages panel commits
 * image edits and saves in the background before notifying the editor's listener.
 */
package com.brivirel.notepad.activity.editor;

import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.ToolType;
import com.brivirel.notepad.imagelayer.ImageAction;
import com.brivirel.notepad.view.toolbar.PanelState;
import com.brivirel.notepad.view.toolbar.ToolHeaderListener;

class ToolbarListener implements ToolHeaderListener {

  final EditorFragment editor;

  ToolbarListener(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onToolChanged(ToolType tool, int size, int color) {
    editor.paintLayer.setBrush(tool, size, color);
  }

  @Override
  public void onLayerModeChanged(ElementType nextLayer) {
    if (nextLayer != editor.activeLayer) {
      // Leave runs before enter, and enter receives the old layer as its second argument because
      // activeLayer is only updated afterwards.
      editor.onLayerLeave(editor.activeLayer);
      editor.onLayerEnter(nextLayer, editor.activeLayer);
    }
    editor.activeLayer = nextLayer;
    // Visibility is refreshed even when the same layer is chosen again.
    editor.updateToolbarVisibility();
  }

  @Override
  public void onUndo() {
    editor.memento.undo();
    editor.resumeEditing();
  }

  @Override
  public void onRedo() {
    editor.memento.redo();
    editor.clearSavePending();
  }

  @Override
  public void onToolReset() {
    // Clearing the paint layer is followed by a text-layer undo item, and the page is marked as
    // needing a save.
    editor.paintLayer.erase();
    editor.textLayer.createUndoItem();
    editor.setSavePending();
  }

  @Override
  public void onPagesViewStateChanged(PanelState state) {
    if (state == PanelState.OPENED) {
      // Pending smart and image edits are committed before the background save so they are
      // included.
      if (editor.activeLayer == ElementType.SMART_n_IMAGE) {
        editor.smartLayer.commitLayer();
        editor.imageLayer.dismissDialog();
      }
      editor.saveInBackground(true);
    }
    if (editor.listener != null) {
      editor.listener.onToolbarStateChanged(state);
    }
  }

  @Override
  public void onPanelHidden() {
    editor.layerListener.onAction(ImageAction.INSERT_IMAGE, null);
  }

  @Override
  public void onPanelShown() {
    editor.smartLayer.commitLayer();
    editor.imageLayer.dismissDialog();
  }

  @Override
  public void onTextModeSelected() {
    editor.textLayer.ensureItem();
  }
}
