package com.brivirel.notepad.view;

class ResetRunnable implements Runnable {

    final RotatableView owner;

    ResetRunnable(RotatableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Insets are refreshed before the layout request, and the center is recomputed last.
        owner.updateInsets();
        owner.requestParentLayout();
        owner.center = owner.calculateCenter();
        // A shape's params take the new center too, so it is stored where it is shown.
        owner.onBindContent();
    }
}
