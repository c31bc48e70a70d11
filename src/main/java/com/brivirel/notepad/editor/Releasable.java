/*
 * Single-method contract; implementers do their releasing in release().
 */
package com.brivirel.notepad.editor;

public interface Releasable {
    public void release();

}
