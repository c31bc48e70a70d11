/*
 * Routes the editor's touch events to the layer matching the active tool. In the combined smart
 * and image mode it picks a target on each down event by hit-testing the current selection first
 * and then the stored image items, and keeps that target for the whole gesture. The smart layer is
 * committed whenever a gesture moves onto the selection target from a different one. Text and cut
 * modes forward every event to their layer unchanged.
 */
package com.brivirel.notepad.activity.editor;

import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.imagelayer.ImageItemStore;

class TouchHandler implements View.OnTouchListener {

  final EditorFragment editor;

  /**
   * touchTarget is fixed on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so a whole
   * gesture goes to the same layer.
   */
  private int touchTarget = -1;
  private final int smartTarget = 1;
  private final int imageTarget = 2;
  /**
   * Target of the previous event, used to detect a move onto the selection target.
   */
  private int lastTarget = -1;

  TouchHandler(EditorFragment editor) {
    this.editor = editor;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (editor.activeLayer) {
      case SMART_n_IMAGE:
        updateTouchTarget(event);
        if (touchTarget == smartTarget) {
          // Touch on Smart objects layer
          Logger.debug("#Touch", "mSmartObjLayer");
          if (lastTarget != smartTarget) {
            editor.smartLayer.commitLayer();
          }
          lastTarget = smartTarget;
          editor.imageLayer.dispatchTouchEvent(event);
        } else if (touchTarget == imageTarget) {
          lastTarget = imageTarget;
          Logger.debug("#Touch", "mImageLayer");
          editor.smartLayer.dispatchTouchEvent(event);
          editor.imageLayer.commitSelected();
        } else {
          lastTarget = -1;
          // nobody in touch area
          Logger.debug("#Touch", "No one in touch area!");
          // With no target, both layers receive the event.
          editor.smartLayer.dispatchTouchEvent(event);
          editor.imageLayer.dispatchTouchEvent(event);
        }
        break;
      case TEXT:
        editor.textLayer.dispatchTouchEvent(event);
        break;
      case CUT:
        editor.cutLayer.dispatchTouchEvent(event);
        break;
      default:
        break;
    }
    // Every event is consumed, including in modes the switch ignores.
    return true;
  }

  private void updateTouchTarget(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A down event that hits nothing leaves touchTarget unchanged, normally -1 after the
        // previous up or cancel.
        if (editor.imageLayer.isTouchOnSelected(event)) {
          touchTarget = smartTarget;
          Logger.debug("#Touch", "SMART ");
        } else if (ImageItemStore.getInstance().findItemAt(event) != null) {
          touchTarget = imageTarget;
          Logger.debug("#Touch", "IMAGE ");
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        Logger.debug("#Touch", "release lock ");
        touchTarget = -1;
        break;
      default:
        break;
    }
  }
}
