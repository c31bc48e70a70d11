/*
 * Undo entry for the text layer: a list of TextItem objects for one page, read from and written to
 * NotepadRepository by load and save rather than through the cache file. addItem gives each new
 * item an id above every id seen so far, tracked in lastId. isInMemory and isReleasable both
 * answer true, so SaverThread saves the entry on its next pass and UndoManager reloads it on every
 * undo and redo.
 */
package com.brivirel.notepad.data.memento;

import com.brivirel.notepad.data.database.NotepadRepository;
import com.brivirel.notepad.data.entity.NotepadPage;
import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.editor.ElementType;

import java.util.ArrayList;
import java.util.List;

public class TextMementoItem extends MementoItem implements Cloneable {

    /**
     * Highest id seen so far; -1 means none, so the first new item gets id 0.
     */
    private long lastId = -1;
    protected List<TextItem> textItems = new ArrayList<>();
    protected NotepadPage page;

    /**
     * Delegates to copy rather than Object.clone, so the clone gets its own list.
     */
    @Override
    public Object clone() {
        return copy();
    }

    public TextMementoItem(NotepadPage page) {
        super(ElementType.TEXT);
        this.page = page;
    }

    @Override
    public void load() {
        // Replaces the list with what the repository holds for the page. lastId is raised past
        // the loaded ids, so an item added later gets an unused id.
        List<TextItem> newTextItemList = NotepadRepository.getTextItems(page.getId());
        for (TextItem item : newTextItemList) {
            lastId = Math.max(item.getId(), lastId);
        }
        Logger.debug(TextMementoItem.class, "load: newTextItemList = " + newTextItemList);
        Logger.debug(TextMementoItem.class, "load: oldTExtItemList = " + textItems);
        textItems = newTextItemList;
    }

    @Override
    public void save() {
        Logger.debug(TextMementoItem.class, "save: textItemList = " + textItems);
        NotepadRepository.saveTextItems(page.getId(), textItems);
    }

    @Override
    public boolean isReleasable() {
        return true;
    }

    @Override
    public boolean isInMemory() {
        return true;
    }

    public void addItem(TextItem item) {
        assignId(item);
        textItems.add(item);
    }

    /**
     * An item arrives with id -1 when it has no id yet. With lastId 4, such an item gets 5; an
     * item already carrying 9 keeps it and raises lastId to 9.
     */
    private void assignId(TextItem item) {
        long id = item.getId();
        if (id == -1) {
            item.setId(++lastId);
        } else {
            lastId = Math.max(id, lastId);
        }
    }

    public List<TextItem> getTextItems() {
        return textItems;
    }

    /**
     * Clears the list in place, so anyone holding the list from getTextItems sees it emptied too.
     */
    public void reset() {
        Logger.debug(TextMementoItem.class, "reset(): this = " + this);
        lastId = -1;
        textItems.clear();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(Integer.toHexString(this.hashCode())).append("@TextMementoItem: [");
        int size = textItems.size();
        if (!textItems.isEmpty()) {
            builder.append(textItems.get(0));
        }
        for (int i = 1; i < size; i++) {
            builder.append(", ").append(textItems.get(i));
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * The list is new, but the TextItem objects and the page are shared, so editing an item
     * through the copy changes it in the original as well.
     */
    public TextMementoItem copy(){
        TextMementoItem clone = new TextMementoItem(page);
        clone.lastId = lastId;
        clone.textItems = new ArrayList<>(textItems);
        return clone;
    }
}
