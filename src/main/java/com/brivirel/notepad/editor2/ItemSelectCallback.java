/*
 * Marker interface over ItemStateListener that declares no methods of its own.
 */
package com.brivirel.notepad.editor2;

import com.brivirel.notepad.view.ItemStateListener;

public interface ItemSelectCallback extends ItemStateListener {
}
