/*
 * Handles image-layer actions: inserting an image commits the smart layer and opens a system
 * chooser for any image type, rotating clamps the selection into bounds, and merging shows the
 * merge dialog.
 */
package com.brivirel.notepad.activity.editor;

import android.content.Intent;
import android.graphics.Rect;

import com.brivirel.notepad.R;
import com.brivirel.notepad.imagelayer.ImageAction;
import com.brivirel.notepad.imagelayer.ImageActionListener;

class SmartObjectListener implements ImageActionListener {

  final EditorFragment editor;

  SmartObjectListener(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public void onAction(ImageAction action, Rect content) {
    switch (action) {
      case INSERT_IMAGE:
        // Committed first so pending smart-layer edits are kept before another activity takes the
        // screen.
        editor.smartLayer.commitLayer();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent = Intent.createChooser(intent, editor.getString(R.string.select_image_source));
        // Request code 1 identifies the picked image when the result returns to the editor
        // fragment.
        editor.startActivityForResult(intent, 1);
        break;
      case ROTATE:
        editor.smartLayer.clampSelectedToBounds();
        break;
      case MERGE:
        editor.smartLayer.showMergeDialog();
        break;
    }
  }
}
