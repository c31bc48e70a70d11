/*
 * Pairs an entity id with a Notepad object, both fixed at construction.
 */
package com.brivirel.notepad.data.ref;

import com.brivirel.notepad.data.entity.Notepad;

public class NotepadRef extends EntityRef {

  public final Notepad notepad;

  public NotepadRef(long entityId, Notepad notepad) {
    super(entityId);
    this.notepad = notepad;
  }
}
