/*
 * Receives UPDATE and DELETE reports that carry the affected item's TextItem model.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.data.entity.TextItem;
import com.brivirel.notepad.data.memento.ItemChangeType;

public interface TextChangeCallback {
    void onTextItemChanged(ItemChangeType type, TextItem textItem);
}
