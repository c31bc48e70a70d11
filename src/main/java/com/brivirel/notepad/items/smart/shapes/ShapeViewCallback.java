/*
 * Adds nothing to ItemStateListener; it only extends it under another name.
 */
package com.brivirel.notepad.items.smart.shapes;

import com.brivirel.notepad.view.ItemStateListener;

public interface ShapeViewCallback extends ItemStateListener {
}
