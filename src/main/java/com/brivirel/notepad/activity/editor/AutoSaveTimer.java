/*
 * Drives periodic autosave: each RepeatingTimer tick, spaced by the given delay, asks the editor
 * for a background save.
 */
package com.brivirel.notepad.activity.editor;

import com.brivirel.notepad.activity.billing.RepeatingTimer;

/**
 * Each timer tick asks the editor for a background save.
 */
class AutoSaveTimer extends RepeatingTimer {

  final EditorFragment editor;

  AutoSaveTimer(EditorFragment editor, long delay) {
    super(delay);
    this.editor = editor;
  }

  @Override
  public void onTick() {
    editor.saveInBackground(true);
  }
}
