package com.brivirel.notepad.editor.drawing.gl;

import javax.microedition.khronos.opengles.GL;

/**
 * An interface for wrapping GL objects.
 */
public interface GLWrapper {
    /**
     * Wraps a gl interface in another gl interface.
     * @param gl a GL interface that is to be wrapped.
     */
    GL wrap(GL gl);
}
