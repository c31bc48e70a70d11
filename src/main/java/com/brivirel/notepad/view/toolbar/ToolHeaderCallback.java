/*
 * Marker interface for tool header callbacks; it declares no methods.
 */
package com.brivirel.notepad.view.toolbar;

public interface ToolHeaderCallback {

}
