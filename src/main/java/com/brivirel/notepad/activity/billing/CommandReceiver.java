/*
 * Turns broadcasts into save feedback for the owning snapshot activity, choosing the action from
 * the integer "command" extra.
 */
package com.brivirel.notepad.activity.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.util.ToastUtils;
import com.brivirel.notepad.xternal.inter.InterstitialAdManager;

public class CommandReceiver extends BroadcastReceiver {

    final BaseSnapshotActivity owner;

    public CommandReceiver(BaseSnapshotActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int command = intent.getExtras().getInt("command");
        // Command 1 shows the saving toast. Command 2 shows the saved toast, reports an app event
        // and registers the share-image interstitial event. Any other value is ignored.
        if (command == 1) {
            ToastUtils.showToastResource(owner, BaseSnapshotActivity.getSavingTitle());
        } else if (command == 2){
            ToastUtils.showToastResource(owner, BaseSnapshotActivity.getSavedTitle());

            AppMessagesManager.onAppEvent();
            Logger.debug("#Interstitial", "show NotepadGalleryTaskReceiver()");
            InterstitialAdManager.single().registerEvent(InterstitialAdManager.EventToShowInterstitial.ShareImage);
        }
    }
}
