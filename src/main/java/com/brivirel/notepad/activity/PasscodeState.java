/*
 * Entry progress: first entry, repeat of a new PIN, or a wrong PIN.
 */
package com.brivirel.notepad.activity;

enum PasscodeState {
    PS_DEFAULT,
    PS_REPEAT,
    PS_WRONG
}
