/*
 * Passes the "note_id" long extra of each received broadcast to the owner's onItemSaved.
 */
package com.brivirel.notepad.activity.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirel.notepad.device.Logger;

class NoteIdReceiver extends BroadcastReceiver {

    final BaseSnapshotActivity owner;

    NoteIdReceiver(BaseSnapshotActivity owner) {
        this.owner =owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An OutOfMemoryError or any Exception from reading the extra or from onItemSaved is
        // logged and does not leave onReceive.
        try {
            long noteId = intent.getExtras().getLong("note_id");
            owner.onItemSaved(noteId);
        } catch (OutOfMemoryError e) {
            Logger.error(getClass(), e);
        } catch (Exception ex) {
            Logger.error(getClass(), ex);
        }
    }
}
