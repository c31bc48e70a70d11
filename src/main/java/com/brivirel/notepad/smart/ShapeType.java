/*
 * Shape kinds, each carrying its upper-case name as its label.
 */
package com.brivirel.notepad.smart;

public enum ShapeType {
    SQUARE("SQUARE"),
    OVAL("OVAL"),
    TRIANGLE("TRIANGLE"),
    ARROW("ARROW"),
    LINE("LINE");

    /**
     * Only an exact upper-case name matches; any other string, including a lower-case one, returns
     * null, and a null label throws NullPointerException.
     */
    public static ShapeType fromLabel(String label) {
        switch (label) {
            case "SQUARE":
                return SQUARE;
            case "OVAL":
                return OVAL;
            case "TRIANGLE":
                return TRIANGLE;
            case "ARROW":
                return ARROW;
            case "LINE":
                return LINE;
            default:
                return null;
        }
    }

    ShapeType(String label) {
        mLabel = label;
    }

    private final String mLabel;
}
