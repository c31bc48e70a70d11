/*
 * Runnable posted by AnchoredPopup.dismiss. It runs the real PopupWindow dismiss and logs any
 * exception instead of throwing it.
 */
package com.brivirel.notepad.view.paint;

import com.brivirel.notepad.device.Logger;

/**
 * Task for dismissing popup.
 */
class PopupDismissTask implements Runnable{

    final AnchoredPopup popup;

    PopupDismissTask(AnchoredPopup popup){
        this.popup = popup;
    }

    @Override
    public void run() {
        try{
            popup.superDismiss();
        }catch(Exception e){
            Logger.warn(AnchoredPopup.class, e);
        }
    }
}
