/*
 * Applies the owner's current rotation to the icons of the settings, close and rotate buttons and
 * redraws them. This happens only when all three are present.
 */
package com.brivirel.notepad.view;

class RotationUpdater implements Runnable {

    final RotatableView owner;

    RotationUpdater(RotatableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads the rotation as currently shown, which during a drag includes the angle not yet
        // committed.
        float angle = owner.getRotation();
        if (owner.settingsButton != null && owner.closeButton != null && owner.rotateHandle != null) {
            owner.settingsButton.setIconRotation(angle);
            owner.closeButton.setIconRotation(angle);
            owner.rotateHandle.setIconRotation(angle);
            owner.rotateHandle.invalidate();
            owner.settingsButton.invalidate();
            owner.closeButton.invalidate();
        }
    }
}
