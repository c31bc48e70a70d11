/*
 * Pairs a notepad with a page so both can travel together to renderPage.
 */
package com.brivirel.notepad.data.provider;

import com.brivirel.notepad.data.entity.Notepad;
import com.brivirel.notepad.data.entity.NotepadPage;

class NotepadPageRef {
    Notepad notepad;
    NotepadPage page;
}
