package com.brivirel.notepad.editor2;

import com.brivirel.notepad.view.ItemSelectListener;

/**
 * [INTERFACES]
 */
public interface ItemCloseCallback extends ItemSelectListener {
}
