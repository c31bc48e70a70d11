/*
 * Receives the picker's value after each change made with the buttons.
 */
package com.brivirel.notepad.view;

/**
 * Receives the new value of a CustomNumberPicker after a button step.
 */
public interface ValueChangeListener {
	void onValueChanged(int value);
}
