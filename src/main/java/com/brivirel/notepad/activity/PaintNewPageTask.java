/*
 * Runs ActivityPaint's new-page step: checks the editor in fragment_frame, then inserts an empty
 * page, reloads the page list, points the list at the new page and opens it.
 */
package com.brivirel.notepad.activity;

import android.content.Intent;

import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.editor.EditorFragment;
import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.hero.service.AmazonWidgetUpdateService;
import com.brivirel.notepad.util.ToastUtils;

/**
 * Unless the editor has no pending state, moves to the newest page of the current notepad and
 * starts the widget update service.
 */
class PaintNewPageTask implements Runnable {
    final ActivityPaint activity;

    PaintNewPageTask(ActivityPaint activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The view in fragment_frame must be an EditorFragment; any other fragment fails the cast.
        EditorFragment editorFragment = (EditorFragment)this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        // findFragmentById returns null when the frame holds no fragment, and this call then
        // throws NullPointerException.
        if(!editorFragment.hasPendingState()) {
            ToastUtils.showToastResource(this.activity.getApplicationContext(), R.string.can_not_skip_empty_page);
        } else {
            // Inserted before reloadCursor, so the reloaded cursor already holds the new page.
            long pageId = NotepadRepository.insertEmptyPage(this.activity.notepad.getId());
            this.activity.reloadCursor();
            // The new page is the last one, so its index is the notepad's page count. The checked item
            // and the list selection follow it.
            this.activity.currentPageIndex = NotepadRepository.countPages(this.activity.notepad.getId());
            this.activity.pagesPreviewList.setItemChecked(this.activity.currentPageIndex, true);
            this.activity.pagesPreviewList.setSelection(this.activity.currentPageIndex);
            // Overwrites MODE on the activity's own intent, so later getIntent() reads no longer
            // see the mode the screen started with.
            this.activity.getIntent().putExtra("MODE", "");
            this.activity.openPage(pageId);
            Intent serviceIntent = new Intent(this.activity, AmazonWidgetUpdateService.class);
            // The widget update service starts only after a page was added.
            this.activity.startService(serviceIntent);
        }
    }
}
