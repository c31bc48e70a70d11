/*
 * Second stage of showing a popup, posted by PopupShowTask. It lays the popup out against the
 * anchor, then shows it at the computed position.
 */
package com.brivirel.notepad.view.paint;

import android.view.Gravity;

import com.brivirel.notepad.util.ViewUtils;

/**
 * Popup show task to be run on UI thread.
 */
class PopupShowRunnable implements Runnable{

    final PopupShowTask showTask;

    PopupShowRunnable(PopupShowTask task){
        this.showTask = task;
    }

    @Override
    public void run() {
        // An anchor with no parent is skipped, and the popup is not shown.
        if(ViewUtils.getParentView(showTask.anchor) == null){
            return;
        }
        showTask.popup.layoutForAnchor(showTask.anchor);
        showTask.popup.showAtLocation(showTask.anchor, Gravity.NO_GRAVITY, showTask.popup.posX, showTask.popup.posY);
    }
}
