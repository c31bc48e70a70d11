/*
 * Maps cut-tool actions onto the editor's paint layer: delete erases the rectangle, cut and copy
 * store a snapshot of it in the tool view and hide the tool, and paste draws the stored bitmap
 * into the rectangle.
 */
package com.brivirel.notepad.activity.editor;

import android.graphics.Rect;

import com.brivirel.notepad.cut.CutAction;
import com.brivirel.notepad.cut.CutToolActionListener;
import com.brivirel.notepad.cut.CutToolView;

class ClipboardActionHandler implements CutToolActionListener {

  final EditorFragment editor;

  ClipboardActionHandler(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onCutAction(CutToolView view, CutAction action, Rect rect) {
    switch (action) {
      case DELETE:
        editor.paintLayer.eraseRect(rect);
        break;
      case CUT:
        // The snapshot must be taken before eraseRect two lines below, or the cut would store an
        // already cleared area.
        view.setContent(editor.paintLayer.snapshotRect(rect));
        view.hide();
        editor.paintLayer.eraseRect(rect);
        break;
      case COPY:
        view.setContent(editor.paintLayer.snapshotRect(rect));
        view.hide();
        break;
      case PASTE:
        editor.paintLayer.drawBitmap(view.getContent(), rect);
        break;
    }
  }
}
