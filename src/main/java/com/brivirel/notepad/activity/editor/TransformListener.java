/*
 * Forwards scroll and zoom changes to the editor's layers: the paint layer gets the full
 * transform, while the cut, smart, text and image layers get only the horizontal scale and the
 * scroll view's current container rectangle.
 */
package com.brivirel.notepad.activity.editor;

import com.brivirel.notepad.view.ScrollListener;

class TransformListener implements ScrollListener {

  final EditorFragment editor;

  TransformListener(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onTransformChanged(float scaleX, float scaleY, float screencapX, float screencapY,
      float transX, float transY, float rotate) {
    editor.paintLayer.setTransform(scaleX, scaleY, screencapX, screencapY, transX, transY, rotate);
    editor.cutLayer.setScaleAndRect(scaleX, editor.scrollView.getContainerRect());
    editor.smartLayer.setScaleAndRect(scaleX, editor.scrollView.getContainerRect());
    editor.textLayer.setScaleAndRect(scaleX, editor.scrollView.getContainerRect());
    editor.imageLayer.setScaleAndRect(scaleX, editor.scrollView.getContainerRect());
  }
}
