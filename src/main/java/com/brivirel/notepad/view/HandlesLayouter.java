/*
 * Places the owner's handles and buttons on the corners and edge midpoints of its content
 * container, centering each one on its target point. The offset subtracted from each target is
 * half the handle's size divided by the owner's total scale. For example, a 40-pixel-wide handle
 * at total scale 2 is shifted by 10. The edge and rotate handles and the settings button are
 * placed only for rotatable owners. The close button, resize handle and anchor handle are placed
 * on every run.
 */
package com.brivirel.notepad.view;

import com.brivirel.notepad.util.ViewUtils;
import com.nineoldandroids.view.ViewHelper;

class HandlesLayouter implements Runnable {

    final RotatableView owner;

    HandlesLayouter(RotatableView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // During a resize drag, resizeHandle is left alone, but the anchors are
        // always updated.
        if (!owner.resizing) {
            // Bottom-right corner of the content, the point ResizeListener drags from.
            ViewHelper.setX(owner.resizeHandle, owner.contentContainer.getRight() - owner.resizeHandle.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
            ViewHelper.setY(owner.resizeHandle, owner.contentContainer.getBottom() - owner.resizeHandle.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));
        }

        // The anchor sits on the same corner as the resize handle; ResizeListener moves it during
        // a drag and puts the resize handle back on it at the end.
        ViewHelper.setX(owner.anchorHandle, owner.contentContainer.getRight() - owner.anchorHandle.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
        ViewHelper.setY(owner.anchorHandle, owner.contentContainer.getBottom() - owner.anchorHandle.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));

        // These handles exist only for rotatable owners, so a non-rotatable owner gets corner
        // handles only.
        if (owner.rotatable) {
            ViewHelper.setX(owner.horizontalAnchor, owner.contentContainer.getRight() - owner.horizontalAnchor.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
            // The vertical midpoint is taken as half of owner.getBottom(), using integer division.
            ViewHelper.setY(owner.horizontalAnchor, owner.getBottom() / 2 - owner.horizontalAnchor.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));

            if (!owner.resizing) {
                ViewHelper.setX(owner.resizeVerticalHandle, owner.getRight() / 2 - owner.resizeVerticalHandle.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
                ViewHelper.setY(owner.resizeVerticalHandle, owner.contentContainer.getBottom() - owner.resizeVerticalHandle.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));
                ViewHelper.setX(owner.resizeHorizontalHandle, owner.contentContainer.getRight() - owner.resizeHorizontalHandle.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
                ViewHelper.setY(owner.resizeHorizontalHandle, owner.getBottom() / 2 - owner.resizeHorizontalHandle.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));
            }

            ViewHelper.setX(owner.verticalAnchor, owner.getRight() / 2 - owner.verticalAnchor.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
            ViewHelper.setY(owner.verticalAnchor, owner.contentContainer.getBottom() - owner.verticalAnchor.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));
            ViewHelper.setX(owner.rotateHandle, owner.contentContainer.getRight() - owner.rotateHandle.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
            // The rotate handle sits on the top-right corner.
            ViewHelper.setY(owner.rotateHandle, owner.contentContainer.getTop() - owner.rotateHandle.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));

            if (owner.settingsButton != null) {
                // The settings button sits on the bottom-left corner and is optional even for
                // rotatable owners.
                ViewHelper.setX(owner.settingsButton, owner.contentContainer.getLeft() - owner.settingsButton.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
                ViewHelper.setY(owner.settingsButton, owner.contentContainer.getBottom() - owner.settingsButton.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));
            }
        }

        // The close button sits on the top-left corner.
        ViewHelper.setX(owner.closeButton, owner.contentContainer.getLeft() - owner.closeButton.getWidth() / (ViewUtils.getTotalScaleX(owner) * 2));
        ViewHelper.setY(owner.closeButton, owner.contentContainer.getTop() - owner.closeButton.getHeight() / (ViewUtils.getTotalScaleY(owner) * 2));
        // Setting X and Y moves the handles; the layout request updates the owner after all of
        // them are placed.
        owner.requestLayout();
    }
}
