/*
 * Marks the layer as needing a save whenever the shape settings dialog closes while a shape is
 * still selected; with no selection it only logs.
 */
package com.brivirel.notepad.smart;

import android.content.DialogInterface;

import com.brivirel.notepad.device.Logger;

class DismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.debug("#SmartDB", "on LineDialog dismissed ");
        if(owner.selectedView != null){
            owner.needSave = true;
        }
    }

    DismissListener(ImageLayer imagelayer) {
        owner = imagelayer;
    }

    final ImageLayer owner;
}
