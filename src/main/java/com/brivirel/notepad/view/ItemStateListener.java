/*
 * Callback handed an item and a selected flag, true or false.
 */
package com.brivirel.notepad.view;

public interface ItemStateListener<T extends RotatableView> {
    public void onItemStateChanged(T item, boolean selected);
}
