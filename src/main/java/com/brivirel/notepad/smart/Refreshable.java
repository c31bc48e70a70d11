/*
 * Single-method contract that ImageLayer implements to rebuild its settings dialog.
 */
package com.brivirel.notepad.smart;

public interface Refreshable {

	public void refresh();

}
