/*
 * A canvas that hosts free-placed text boxes (NoteItemView) over a scalable frame, creates one on
 * a tap on empty space and tracks which one is selected. Taps and keyboard changes flow through
 * changeSelection, which moves the shared text settings panel between items and shows or hides it.
 * Item edits reach TextChangeListener through textChangeCallback. commitMemento copies each item's
 * TextItem into textMemento and applies it to the UndoManager, while restore and undo rebuild
 * views from a memento. setMemento must be called before getSnapshot or createUndoItem.
 */
package com.brivirel.notepad.editor2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.brivirel.notepad.R;
import com.brivirel.notepad.data.entity.TextAttributes;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.data.memento.MementoAction;
import com.brivirel.notepad.data.memento.MementoItem;
import com.brivirel.notepad.data.memento.TextMementoItem;
import com.brivirel.notepad.data.memento.UndoManager;
import com.brivirel.notepad.data.memento.UndoTextMementoItem;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;
import com.brivirel.notepad.editor.Releasable;
import com.brivirel.notepad.editor.UndoableEditor;
import com.brivirel.notepad.util.KeyboardHelper;
import com.brivirel.notepad.util.KeyboardListener;
import com.brivirel.notepad.util.ToastUtils;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.ScalableFrameLayout;
import com.brivirel.notepad.view.ScrollCallback;
import com.brivirel.notepad.view.textsettings.TextSettingsPanelMain;

import java.util.ArrayList;
import java.util.List;

public class NoteEditorView extends ScalableFrameLayout implements UndoableEditor {

    /**
     * The item that is selected now. setActiveItem sets it, and setCurrentItemSelected(false) sets
     * it to null.
     */
    NoteItemView selectedItem;
    /**
     * The most recent non-null selection. It is kept after deselection as the fallback for
     * getSelectedItem.
     */
    private NoteItemView lastSelectedItem;

    /**
     * Mirrors the NoteItemView children. The remove overrides keep it in step with the view tree
     * and call onClosed on each item they remove.
     */
    List<NoteItemView> noteItems = new ArrayList<NoteItemView>();

    InputMethodManager inputMethodManager;
    ScrollCallback scrollCallback;

    private TextSettingsPanelMain settingsPanel;

    /**
     * Memento
     */

    private UndoManager undoManager;
    /**
     * The memento that syncTextItems refills from the views. Only setLayerDataFrom assigns it, so
     * it stays null until an MA_RESTORE action arrives.
     */
    private TextMementoItem textMemento;
    /**
     * Keyboard interaction
     *
     */

    private KeyboardListener keyboardListener = new EditorKeyboardListener(this);

    /**
     * TextItem of the last deselected or detached item. Its attributes style the next item
     * created, after which it is cleared.
     */
    TextItem lastItemData;
    private KeyboardHelper keyboardHelper;

    public void setScrollDelegate(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Written by EditorKeyboardListener and reset by hideTextSettingsPanel. It decides whether
     * changeSelection shows or hides the panel.
     */
    boolean keyboardVisible;

    AutoScroller autoScroller = new AutoScroller(this);
    Runnable stopScrollRunnable = new StopScrollRunnable(this);
    Bitmap snapshot;

    private TextChangeCallback textChangeCallback = new TextChangeListener(this);
    /**
     * runOnMainAndWait resets this before posting and checks it before waiting.
     */
    boolean runDone = false;

    /**
     * Falls back to the last selection when nothing is selected. It returns null only if no item
     * has ever been selected.
     */
    final View getSelectedItem() {
        return selectedItem != null
                ? selectedItem
                : getLastSelectedItem();
    }

    private View getLastSelectedItem() {
        return lastSelectedItem;
    }

    /**
     * Padding dimension that createItemAt uses to offset a new item from the touch point.
     */
    private int padding;

    /**
     * Set on every ACTION_DOWN that onTouchEvent handles, on creation in ensureItem and in
     * createUndoItem. Only commitMemento clears it.
     */
    boolean needsSave;
    private Releasable releasable;

    public NoteEditorView(Context context,
                          KeyboardHelper keyboardHelper,
                          Releasable releasable) {
        super(context);
        this.releasable = releasable;
        initView();
        this.keyboardHelper = keyboardHelper;
    }

    private void initView() {
        padding = (int) getResources().getDimension(R.dimen.text_tool_padding_left_top);

        // setWillNotDraw(false) lets this ViewGroup's own onDraw run.
        setWillNotDraw(false);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The frame itself can take focus, before its descendants and on touch, so focus has
        // somewhere to go when no text box holds it.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(true);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void save() {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, scrolling runs again after 450 ms and the selected item is
        // refocused after 1000 ms.
        postDelayed(autoScroller, 450);
        scheduleFocusSelected();
        Logger.debug(getClass(), "On config changed");
    }

    private void scheduleFocusSelected() {
        postDelayed(new FocusSelectedRunnable(this), 1000);
    }

    @Override
    public void restore() {
        // Panel handling runs first because setCurrentItemSelected sets selectedItem to null.
        changeSelection(selectedItem, null);
        setCurrentItemSelected(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        invalidate();

        boolean propagate = super.dispatchTouchEvent(event);

        int action = event.getActionMasked();
        // The selection is cleared only when nothing, this view's own onTouchEvent included,
        // consumed the ACTION_DOWN.
        if (!propagate && action == MotionEvent.ACTION_DOWN) {
            changeSelection(selectedItem, null);
            setCurrentItemSelected(false);
        }

        return propagate;
    }

    /**
     * false also forgets the selection, while true leaves selectedItem as it is.
     */
    final void setCurrentItemSelected(boolean selected) {
        if (selectedItem != null) {
            selectedItem.setItemSelected(selected);

            if (!selected) {
                selectedItem = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        invalidate();

        int actionMasked = event.getActionMasked();
        // An ACTION_DOWN that reaches this view is a tap on empty canvas. It either deselects the
        // current item or, when none is selected, creates a new one at the tap.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (selectedItem != null) {
                changeSelection(selectedItem, null);

                // Read before setCurrentItemSelected clears selectedItem, so the next item created
                // takes on this item's attributes.
                lastItemData = selectedItem.getTextItemData();

                setCurrentItemSelected(false);
            } else {
                // The new item is styled from lastItemData when that is set. It is then selected,
                // focused and given the keyboard, in that order.
                NoteItemView item = createItemAt(event, lastItemData, false);

                item.setItemSelected(true);
                item.requestEditFocus();
                item.showKeyboard();

                lastItemData = null;
            }

            result = true;

            needsSave = true;
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }

    /**
     * Offsets the new TextItem from the touch, and the offset grows with scale. For example,
     * padding 20 gives 20 px at scale 1 and 20 * (0.75 + 0.5) = 25 px at scale 2, so a tap at x =
     * 200 puts the left edge at 180 or 175.
     */
    private NoteItemView createItemAt(MotionEvent event, TextItem lastTextItem, boolean adjustScroll) {

        TextAttributes attributes = null;
        if (lastTextItem != null) {
            attributes = lastTextItem.getAttributes();
        }

        TextItem textItem = new TextItem(attributes);

        double vTransOffset = padding * (0.75 + 0.25 * scale);
        textItem.setPosition((int) event.getX() - (int) vTransOffset,
                (int) event.getY() - (int) vTransOffset);//Due to scale

        return addItem(textItem, adjustScroll);
    }

    /**
     * The change callback is set only after setTextItem, so the updates fired while the item loads
     * reach no one.
     */
    private NoteItemView addItem(TextItem textItem, boolean adjustScroll) {
        NoteItemView noteItem = new NoteItemView(getContext());
        noteItem.setRestrictRect(ViewUtils.getScreenRect(this), scale);
        noteItem.setOnSelectedStateChangeListener(new ItemSelectListener(this));
        noteItem.setOnCloseListener(new ItemCloseListener(this));
        noteItem.setZoom(getScale());
        noteItem.setTextItem(textItem);
        noteItem.setTextItemChangeListener(textChangeCallback);

        noteItems.add(noteItem);

        addView(noteItem);

        // With adjustScroll the item is offset for the current rect and scale. ensureItem asks for
        // this; taps do not.
        if (adjustScroll)
            noteItem.calcOffsetForScale(rect, scale);

        return noteItem;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();

        // Each item gets onClosed after it leaves the tree, so it drops its settings panel
        // listener.
        for (NoteItemView item : noteItems) {
            item.onClosed();
        }

        noteItems.clear();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        removeNoteItem(view);
    }

    private void removeNoteItem(View view) {
        // Breaking right after remove keeps the loop from advancing its iterator over the changed
        // list.
        for (NoteItemView item : noteItems) {
            if (view == item) {
                noteItems.remove(item);
                item.onClosed();
                break;
            }
        }
    }

    @Override
    public void removeViewAt(int index) {
        // The child is looked up before super removes it, because afterwards the index would point
        // at a different child or at none.
        View view = getChildAt(index);
        if (view instanceof NoteItemView) {
            removeNoteItem(view);
        }

        super.removeViewAt(index);
    }

    /**
     * Acts only when a different item becomes selected. Calls with isSelected false are ignored
     * here.
     */
    protected void setActiveItem(NoteItemView item, boolean isSelected) {
        if (selectedItem != item) {
            if (isSelected) {
                NoteItemView prevItem = selectedItem;
                // selectedItem is switched before the previous item is deselected, so anything
                // triggered by that deselection already sees the new selection.
                selectedItem = item;

                if (prevItem != null) {
                    prevItem.setItemSelected(false);
                }

                changeSelection(prevItem, item);

                // Matches the new selection to the current scale, since setScaleAndRect rezooms
                // only the selected item.
                item.setZoom(getScale());
            }
        }
    }

    @Override
    public void setMemento(UndoManager mementoManager) {
        this.undoManager = mementoManager;
    }

    /**
     * The item must be a TextMementoItem. MA_RESTORE loads it as the working memento, MA_UNDO
     * re-adds its items and moves it to the redo stack, and other actions do nothing.
     */
    public void onMementoAction(MementoItem item, MementoAction action) {

        TextMementoItem textMementoItem = (TextMementoItem) item;

        switch (action) {
            case MA_RESTORE:
                setLayerDataFrom(textMementoItem);
                break;
            case MA_UNDO:
                performUndo(textMementoItem);
                break;
        }

    }

    /**
     * After the stored items become views, this memento is the one syncTextItems refills. It is
     * reset, and then releasable.release() is called.
     */
    private void setLayerDataFrom(TextMementoItem textMementoItem) {

        addItemsDeselected(textMementoItem);

        this.textMemento = textMementoItem;

        textMemento.reset();

        releasable.release();
    }

    public void performUndo(TextMementoItem undoTextItem) {

        Logger.debug(NoteEditorView.class, "performUndo: " + undoTextItem);

        addItemsDeselected(undoTextItem);
        undoTextItem.reset();

        undoManager.pushRedo(undoTextItem);
    }

    /**
     * Each TextItem becomes a NOT_SELECTED view. For blank text, setItemSelected(false) also
     * clicks the item's close button.
     */
    private void addItemsDeselected(TextMementoItem textMementoItem) {
        for (TextItem item : textMementoItem.getTextItems()) {
            addItem(item, false).setItemSelected(false);
        }
    }

    public boolean hasChanges() {
        Logger.debug(NoteEditorView.class, "mNeedSave = " + needsSave);
        return needsSave;
    }

    public void onSave() {
    }

    /**
     * The memento is committed first. SnapshotRunnable then runs on the main thread, and the
     * snapshot field is read after the wait and cleared, so a later call cannot return the same
     * bitmap.
     */
    public Bitmap getSnapshot() {
        Logger.debug(NoteEditorView.class, "requestSnapshot(): start");

        commitMemento();

        runOnMainAndWait(new SnapshotRunnable(this));

        Bitmap result = snapshot;
        snapshot = null;

        return result;
    }

    /**
     * Posts the work to the main looper inside a NotifyingRunnable that shares lock, then blocks
     * the calling thread on lock for at most RUNNABLE_WAIT_TIMEOUT, which is 5000 ms. The method
     * is synchronized, so two callers never share runDone.
     */
    private synchronized void runOnMainAndWait(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        final Object lock = new Object();

        // Reset before posting, so a flag left over from an earlier call is not taken as this
        // call's completion.
        runDone = false;
        handler.post(new NotifyingRunnable(this, runnable, lock));

        synchronized (lock) {
            try {
                if (!runDone) {
                    Logger.debug(NoteEditorView.class, "wait, tID = " + Thread.currentThread().getId());
                    lock.wait(RUNNABLE_WAIT_TIMEOUT);
                }

            } catch (InterruptedException e) {
                // An interrupt ends the wait early and is only logged, and the caller carries on.
                Logger.warn(getClass(), e);
            }
        }
    }

    private static final int RUNNABLE_WAIT_TIMEOUT = 5000;

    /**
     * Rebuilds textMemento from the views in list order and returns it. When no memento has been
     * restored, it changes nothing and returns null.
     */
    private TextMementoItem syncTextItems() {
        if (textMemento == null) {
            Logger.warn(this, "saveTextItems(): mTextMementoItem is null. Skip");
        } else {
            textMemento.reset();

            for (NoteItemView noteItem : noteItems) {
                textMemento.addItem(noteItem.getTextItemData());
            }

            Logger.debug(this, "saveTextItems(): mTextMementoItem filled in: " + textMemento);
        }

        return textMemento;
    }


    /**
     * Callers must have set undoManager through setMemento first.
     */
    private void commitMemento() {

        syncTextItems();

        undoManager.apply(textMemento);

        needsSave = false;
    }

    /**
     * Saves the selected item's data for the next created item and deselects it. It then unhooks
     * every item from the settings panel and stops listening to the keyboard, which is the reverse
     * of attachKeyboardListener.
     */
    public void detach() {
        if (selectedItem != null) {
            lastItemData = selectedItem.getTextItemData();
        }

        setCurrentItemSelected(false);

        for (NoteItemView item : noteItems) {
            item.releaseSettings();
        }

        // With both arguments null this only hides the panel, when one is set, and closes the
        // keyboard if it is up.
        changeSelection(null, null);

        keyboardHelper.removeListener(keyboardListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.info("### ZoomScroll", String.format("onSizeChanged| w - %s |  h - %s | oldw - %s| oldh - %s", w, h, oldw, oldh));
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setSettingsPanel(TextSettingsPanelMain settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    /**
     * Captures the current items into an UndoTextMementoItem, empties the canvas, pushes the undo
     * item and marks the note as changed.
     */
    public TextMementoItem createUndoItem() {

        UndoTextMementoItem undoItem = new UndoTextMementoItem(syncTextItems());

        removeAllViews();
        noteItems.clear();

        undoManager.pushUndo(undoItem, true);
        needsSave = true;

        return undoItem;
    }


    /**
     * Moves the shared settings panel from prev to current. With the keyboard hidden, current
     * loses focus and the panel is hidden. With it shown, the panel is attached and shown only for
     * a SELECTED_FOCUSED current. Without a panel, only lastSelectedItem changes.
     */
    void changeSelection(NoteItemView prev, NoteItemView current) {


        setLastSelectedItem(current);

        if (settingsPanel != null) {

            if (prev != null) {
                prev.detachSettingsPanel();
            }

            if (!keyboardVisible) {
                if (current != null) {
                    current.detachSettingsPanel();
                    current.clearFocus();
                }
                hideTextSettingsPanel();
            } else {
                if (current != null &&
                        current.getSelectionState() == SelectionState.SELECTED_FOCUSED) {
                    current.attachSettingsPanel(settingsPanel);
                    settingsPanel.setVisibility(View.VISIBLE);
                } else {
                    hideTextSettingsPanel();
                }
            }
        }

    }

    /**
     * null is ignored, so the last real selection survives deselection.
     */
    void setLastSelectedItem(NoteItemView current) {
        if (current != null) {
            lastSelectedItem = current;
        }
    }

    /**
     * Requires settingsPanel to be set. toggleSoftInput is called only while keyboardVisible is
     * true, and the flag is then cleared.
     */
    final void hideTextSettingsPanel() {
        settingsPanel.setVisibility(View.GONE);
        if (keyboardVisible) {
            Logger.debug(NoteEditorView.class, "hideTextSettingsPanel(): toggle keyboard");
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            keyboardVisible = false;
        }
    }

    public void attachKeyboardListener(ElementType type) {
        keyboardHelper.addListener(keyboardListener);
    }

    /**
     * With no items, creates one near the top-left, then selects and focuses it. With items but no
     * selection, it shows a toast asking for a tap.
     */
    public void ensureItem() {
        boolean noItems = noteItems.size() == 0;
        if (!noItems && selectedItem == null) {
            showTapToPlaceToast();
        }

        if (noItems) {
            // The made-up down event is at (10, 10), so with padding p at scale 1 the item is
            // placed at (10 - p, 10 - p). adjustScroll then offsets it for the current rect.
            NoteItemView item = createItemAt(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 10, 10, 0), lastItemData, true);

            item.setItemSelected(true);
            item.requestEditFocus();
            item.showKeyboard();

            lastItemData = null;

            needsSave = true;

            postDelayed(autoScroller, 300);
        }
    }

    private void showTapToPlaceToast() {
        ToastUtils.showToast(getContext(), getResources().getString(R.string.tap_to_place_textbox_toast));
    }

    public boolean hasItems() {
        return !noteItems.isEmpty();
    }

    @Override
    public void setScaleAndRect(float scale, Rect rect) {
        super.setScaleAndRect(scale, rect);

        // Only the selected item is rezoomed here. Other items pick up the scale in setActiveItem
        // when they are selected.
        if (selectedItem != null) {
            selectedItem.setZoom(scale);
        }
    }
}
