/*
 * Declares no members, so it holds no constants or behaviour.
 */
package com.brivirel.notepad.model;

public class NotepadConstants {
}
