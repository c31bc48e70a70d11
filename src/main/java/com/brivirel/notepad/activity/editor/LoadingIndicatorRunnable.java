/*
 * Posted with a delay so that the editor hides its progress indicator when the runnable finally
 * runs.
 */
package com.brivirel.notepad.activity.editor;

/**
 * Hides the loading spinner once the page has had its time to load.
 */
class LoadingIndicatorRunnable implements Runnable {

  final EditorFragment editor;

  LoadingIndicatorRunnable(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void run() {
    editor.hideActivityProgress();
  }
}
