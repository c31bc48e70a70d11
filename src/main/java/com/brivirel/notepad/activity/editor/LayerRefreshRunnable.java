/*
 * Posted so that the editor's undo and redo actions are updated later, on whichever thread or
 * queue runs it.
 */
package com.brivirel.notepad.activity.editor;

/**
 * Running this refreshes the editor's undo and redo actions.
 */
class LayerRefreshRunnable implements Runnable {

  final EditorFragment editor;

  LayerRefreshRunnable(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void run() {
    editor.activateUndoRedoActions();
  }
}
