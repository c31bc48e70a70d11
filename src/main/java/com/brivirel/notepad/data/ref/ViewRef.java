/*
 * Pairs an entity id with a page direction, both fixed at construction.
 */
package com.brivirel.notepad.data.ref;

import com.brivirel.notepad.view.PageDirection;

public class ViewRef extends EntityRef {

  public final PageDirection direction;

  public ViewRef(long entityId, PageDirection direction) {
    super(entityId);
    this.direction = direction;
  }
}
