/*
 * Keeps one pending entity reference that subclasses set through waitForSave or setPendingEntity
 * and clear once it has been handled. Two receivers exist only while the screen is resumed: they
 * are registered in onResume and unregistered in onPause, in matching pairs. Layout and keyboard
 * hooks default to doing nothing, so subclasses override only the ones they need.
 */
package com.brivirel.notepad.activity.billing;

import android.content.IntentFilter;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.ref.EntityRef;
import com.brivirel.notepad.data.ref.NotepadRef;

/**
 * Base of the screens that wait for page snapshots: holds the entity to open once its save is
 * reported, and listens for the save and gallery-upload broadcasts while resumed.
 */
public abstract class BaseSnapshotActivity extends BillingActivity {

    /**
     * Null means nothing is waiting; it stays set until a subclass calls clearPendingEntity.
     */
    private EntityRef pendingEntity;

    private final CommandReceiver commandReceiver = new CommandReceiver(this);
    private final NoteIdReceiver noteIdReceiver = new NoteIdReceiver(this);

    /**
     * Both getters are static and return string resource ids, not strings.
     */
    public static int getSavingTitle() {
        return R.string.saving_to_gallery;
    }

    public static int getSavedTitle() {
        return R.string.saved_to_gallery;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(commandReceiver, new IntentFilter("com.brivirel.notepad:gallery_upload"));
        registerReceiver(noteIdReceiver, new IntentFilter("com.brivirel.notepad:snapshot_action"));
    }

    @Override
    protected void onPause() {
        // Each receiver is unregistered exactly once per onResume registration, and Android throws
        // for a receiver that is not registered.
        unregisterReceiver(commandReceiver);
        unregisterReceiver(noteIdReceiver);
        super.onPause();
    }

    protected abstract void onItemSaved(long id);

    protected EntityRef getPendingEntity() {
        return pendingEntity;
    }

    protected void setPendingEntity(EntityRef pendingEntity) {
        this.pendingEntity = pendingEntity;
    }

    protected void clearPendingEntity() {
        pendingEntity = null;
    }

    /**
     * Only records the reference; NotepadRef must be an EntityRef for this call to compile.
     */
    protected void waitForSave(NotepadRef ref) {
        setPendingEntity(ref);
    }

    /**
     * Empty hooks: subclasses override only the ones they need.
     */
    protected void setupLayout() {}

    protected void refreshOnResume() {}

    public void onKeyboardShown() {}

    public void onKeyboardHidden() {}

    public void onTouchOutside() {}
}
