/*
 * Actions the cut panel's buttons can carry in their view tags.
 */
package com.brivirel.notepad.cut;

public enum CutAction {
    CUT, COPY, DELETE, PASTE, CANCEL
}
