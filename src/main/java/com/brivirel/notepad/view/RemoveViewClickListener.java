/*
 * Click handler that detaches its RotatableView from the parent ViewGroup and then calls
 * notifyClose on it. onSelectionCleared is called only when the view actually had a parent, while
 * notifyClose runs on every click, even for a view already removed.
 */
package com.brivirel.notepad.view;

import android.view.View;
import android.view.ViewGroup;

class RemoveViewClickListener implements View.OnClickListener {
    final RotatableView view;

    RemoveViewClickListener(final RotatableView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
            view.onSelectionCleared();
        }
        view.notifyClose();
    }
}
