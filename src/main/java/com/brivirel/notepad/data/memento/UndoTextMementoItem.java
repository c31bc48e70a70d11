/*
 * Text entry that copies another item's list when built and, on load, puts that copy back into its
 * own list. save only logs, so this entry never writes to the repository.
 */
package com.brivirel.notepad.data.memento;

import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.Logger;

import java.util.ArrayList;
import java.util.List;

public class UndoTextMementoItem extends TextMementoItem {

    private List<TextItem> undoTextItems = new ArrayList<>();

    public UndoTextMementoItem(TextMementoItem source) {
        super(source.page);
        // Copies the list but shares the TextItem objects, so later edits to those items show up
        // in the restored state.
        undoTextItems.addAll(source.textItems);
    }

    @Override
    public void load() {
        Logger.debug(UndoTextMementoItem.class, "load: mTextItemList = " + textItems);
        Logger.debug(UndoTextMementoItem.class, "load: mUndoTextItemList = " + undoTextItems);
        textItems.clear();
        textItems.addAll(undoTextItems);
    }

    @Override
    public void save() {
        Logger.debug(UndoTextMementoItem.class, "save: mTextItemList = " + textItems);
        Logger.debug(UndoTextMementoItem.class, "save: mUndoTextItemList = " + undoTextItems);
    }

    @Override
    public void reset() {
        super.reset();
        Logger.debug(UndoTextMementoItem.class, "reset()");
        // Because undoTextItems is cleared as well, a later load leaves the list empty.
        undoTextItems.clear();
    }
}
