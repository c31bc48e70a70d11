/*
 * What the passcode screen does with a full entry: set, check or remove a PIN.
 */
package com.brivirel.notepad.activity;

enum PasscodeMode {
    PS_NEW_PIN,
    PS_CHECK_PIN,
    PS_REMOVE_PIN
}
