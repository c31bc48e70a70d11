/*
 * Drawing tools. fromString resolves a constant by its exact name, or returns PEN and logs a
 * warning for unknown or null names.
 */
package com.brivirel.notepad.editor;

import com.brivirel.notepad.device.Logger;

public enum  ToolType {
    ERASER,
    PEN,
    PENCIL,
    MARKER,
    SMART;

    public static ToolType fromString(String s){
        ToolType t = PEN;
        try {
            t = valueOf(s);
        } catch (Exception e) {
            Logger.warn(ToolType.class, e);
        }

        return t;
    }
}
