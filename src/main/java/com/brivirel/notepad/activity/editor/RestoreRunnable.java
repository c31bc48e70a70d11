/*
 * Posted by onLayerLoaded once the layers report loaded; it runs finishRestore on the view's
 * thread.
 */
package com.brivirel.notepad.activity.editor;

class RestoreRunnable implements Runnable {
    final EditorFragment fragment;

    RestoreRunnable(EditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.finishRestore();
    }
}
