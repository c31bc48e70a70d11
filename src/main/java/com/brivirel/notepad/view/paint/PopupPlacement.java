/*
 * Side of the anchor on which AnchoredPopup opens; BOTTOM is the default.
 */
package com.brivirel.notepad.view.paint;

public enum PopupPlacement {
    BOTTOM, TOP
}
