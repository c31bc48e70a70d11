/*
 * Joins five listener interfaces so that one implementor receives all of their callbacks.
 */
package com.brivirel.notepad.view.textsettings;

public interface TextSettingsListener extends SizeListener, ColorChangeListener, SizeChangeListener,
		AlignmentChangeListener, FontChangeListener {
}
