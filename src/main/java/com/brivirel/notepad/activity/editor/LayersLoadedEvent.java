package com.brivirel.notepad.activity.editor;

/**
 * Posted once every layer of the page has loaded.
 */
public final class LayersLoadedEvent {
}
