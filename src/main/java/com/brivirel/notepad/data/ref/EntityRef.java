/*
 * Immutable holder for the id of one stored entity, extended by NotepadRef and ViewRef.
 */
package com.brivirel.notepad.data.ref;

public class EntityRef {

  public final long entityId;

  public EntityRef(long entityId) {
    this.entityId = entityId;
  }
}
