/*
 * Callback that TextItem calls with itself after any of its changes.
 */
package com.brivirel.notepad.data.entity;

public interface TextItemListener {
    void onItemChanged(TextItem item);
}
