package com.brivirel.notepad.data.memento;

/**
 * Kinds of item change: added, deleted or updated
 */

public enum ItemChangeType {ADD, DELETE, UPDATE}
