/*
 * Releases the editor's scroll view and tool header bar and tells the hosting ActivityPaint that
 * the editor is released, skipping the scroll view or activity when null.
 */
package com.brivirel.notepad.activity.editor;

import com.brivirel.notepad.activity.ActivityPaint;

class CleanupRunnable implements Runnable {

  final EditorFragment editor;

  CleanupRunnable(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void run() {
    if (editor.scrollView != null) {
      editor.scrollView.release();
    }
    if (editor.getActivity() != null) {
      ((ActivityPaint) editor.getActivity()).onEditorReleased();
    }
    editor.toolHeaderBar.release();
  }
}
