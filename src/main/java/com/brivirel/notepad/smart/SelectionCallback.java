/*
 * Forwards a shape's state change to onSelectionChanged, which is empty, so selection changes
 * reported by a view leave the layer untouched.
 */
package com.brivirel.notepad.smart;

import com.brivirel.notepad.items.smart.shapes.ShapeViewCallback;
import com.brivirel.notepad.items.smart.shapes.SmartObjectView;
import com.brivirel.notepad.view.RotatableView;

class SelectionCallback implements ShapeViewCallback {

	@Override
	public void onItemStateChanged(RotatableView view, boolean selected) {
		// The cast throws ClassCastException if the view is not a SmartObjectView.
		onSelectionChanged((SmartObjectView) view, selected);
	}

	public void onSelectionChanged(SmartObjectView view, boolean selected) {
    }

    SelectionCallback(ImageLayer imageLayer) {
        owner = imageLayer;
    }

    final ImageLayer owner;
}
