/*
 * One-shot handler for the broadcast EditorFragment registers: it starts loading the smart layer's
 * images, then unregisters itself.
 */
package com.brivirel.notepad.activity.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FboReadyReceiver extends BroadcastReceiver {
    final EditorFragment fragment;

    FboReadyReceiver(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.smartLayer.startLoad();
        fragment.unregisterFboReceiver();
    }
}
