/*
 * Implements the empty header callback and only keeps a reference to its tool header bar.
 */
package com.brivirel.notepad.view.toolbar;

class ToolHeaderCallbackHolder implements ToolHeaderCallback {

    final ToolHeaderBar toolHeaderBar;

    ToolHeaderCallbackHolder(ToolHeaderBar toolHeaderBar) {
        this.toolHeaderBar = toolHeaderBar;
    }
}
