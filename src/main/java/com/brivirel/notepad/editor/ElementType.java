/*
 * Kinds of page element. fromString returns the constant with the given name, or PAINT with a
 * logged warning when the name is unknown or null.
 */
package com.brivirel.notepad.editor;

import com.brivirel.notepad.device.Logger;

public enum  ElementType {
    TEXT,
    PAINT,
    CUT,
    SMART_n_IMAGE,
    UNDEFINED;

    public static ElementType fromString(String s){
        ElementType t = PAINT;
        try {
            t = valueOf(s);
        } catch (Exception e) {
            Logger.warn(ElementType.class, e);
        }

        return t;
    }
}
