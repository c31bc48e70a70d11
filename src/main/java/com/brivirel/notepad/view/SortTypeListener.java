/*
 * Notified by the sort panel when a click changes the sort type.
 */
package com.brivirel.notepad.view;

import com.brivirel.notepad.sort.SortType;

public interface SortTypeListener {
	public void onSortTypeChanged(SortType type);
}
