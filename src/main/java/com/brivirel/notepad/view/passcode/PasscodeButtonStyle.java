/*
 * Maps a style string to a layout. Only "image" selects PBS_IMAGE; null or any other value selects
 * PBS_TEXT.
 */
package com.brivirel.notepad.view.passcode;

enum PasscodeButtonStyle {
    PBS_TEXT,
    PBS_IMAGE;

    static PasscodeButtonStyle fromString(String str){
        return "text".equals(str) ? PBS_TEXT :
                "image".equals(str) ? PBS_IMAGE : PBS_TEXT;
    }
}
