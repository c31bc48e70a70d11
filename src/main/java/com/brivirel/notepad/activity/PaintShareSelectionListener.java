/*
 * Forwards a submitted share choice, its target and the snapshot uris, unchanged to
 * ActivityPaint.shareSnapshots.
 */
package com.brivirel.notepad.activity;

import android.net.Uri;

import com.brivirel.notepad.activity.billing.ShareTarget;
import com.brivirel.notepad.view.SelectionCallback;

import java.util.ArrayList;

class PaintShareSelectionListener implements SelectionCallback {
    final ActivityPaint activity;

    PaintShareSelectionListener(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionSubmitted(ShareTarget target, ArrayList<Uri> uris) {
        this.activity.shareSnapshots(target, uris);
    }
}
