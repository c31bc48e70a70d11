/*
 * The two selection modes of the page picker dialog: one page or many pages.
 */
package com.brivirel.notepad.view;

public enum ChooseMode {
	SINGLE_CHOOSE, MULTIPLE_CHOOSE;
}
