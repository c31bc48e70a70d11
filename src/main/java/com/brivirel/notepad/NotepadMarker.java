/*
 * Final class with no members that defines no behaviour of its own.
 */
package com.brivirel.notepad;

public final class NotepadMarker {
}
