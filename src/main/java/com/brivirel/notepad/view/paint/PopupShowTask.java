/*
 * First stage of showing a popup: AnchoredPopup.showWhenLaidOut runs it on the anchor's pre-draw,
 * and it posts PopupShowRunnable to the anchor's queue.
 */
package com.brivirel.notepad.view.paint;

import android.view.View;

/**
 * Task for showing popup.
 */
class PopupShowTask implements Runnable{

    final AnchoredPopup popup;
    final View anchor;

    PopupShowTask(AnchoredPopup popup, View anchor){
        this.popup = popup;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        anchor.post(new PopupShowRunnable(this));
    }
}
