/*
 * Callback handed the selected item, typed to a RotatableView subclass.
 */
package com.brivirel.notepad.view;

public interface ItemSelectListener<T extends RotatableView> {
    public void onItemSelected(T item);
}
