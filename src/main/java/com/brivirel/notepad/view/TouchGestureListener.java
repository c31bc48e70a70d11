/*
 * Turns detected scroll and pinch gestures into changes of the container's translation, scroll and
 * scale, then has the container reapply its transform.
 */
package com.brivirel.notepad.view;

import com.brivirel.notepad.view.utils.GestureListener;

class TouchGestureListener extends GestureListener {

    final ScrollContainerLayout layout;

    TouchGestureListener(ScrollContainerLayout l) {
        layout = l;
    }


    private float lastX, lastY;
    private float prevX, prevY;

    @Override
    public boolean onScroll(float distanceX, float distanceY) {

        // A disabled axis contributes no movement.
        if (!layout.horizontalEnabled) distanceX = 0;
        if (!layout.verticalEnabled) distanceY = 0;
        layout.updateRects();
        // Limits movement to the content still beyond the viewport edge, e.g. distanceY 50 with
        // the content top 30 px above the viewport gives 30.
        if (distanceX > 0) {
            distanceX = Math.min(distanceX, Math.max(0, layout.viewportRect.left - layout.contentRect.left));
        } else {
            distanceX = Math.max(distanceX, Math.min(0, layout.viewportRect.right - layout.contentRect.right));
        }
        if (distanceY > 0) {
            distanceY = Math.min(distanceY, Math.max(0, layout.viewportRect.top - layout.contentRect.top));
        } else {
            distanceY = Math.max(distanceY, Math.min(0, layout.viewportRect.bottom - layout.contentRect.bottom));
        }

        layout.translateX -= distanceX;
        layout.scrollY -= distanceY;
        layout.applyTransform();

        return true;
    }

    @Override
    public void onFling(float velocityX, float velocityY) {
        prevX = lastX;
        prevY = lastY;
    }

    @Override
    public boolean onScale(float focusX, float focusY, float scaleFactor) {
        // A pinch whose focus lies below the viewport's height is not handled.
        if (focusY > layout.viewportRect.height())
            return false;

        float oldScale = layout.scale;
        // Keeps the scale within 1 to 2, e.g. 1.8 times 1.5 gives 2.
        layout.scale = Math.min(2, Math.max(1, layout.scale * scaleFactor));
        float dScale = layout.scale - oldScale;

        float relX = layout.pivotX - focusX;
        float relY = layout.pivotY - focusY;

        // Horizontal zoom correction applies only when the content is wider than the viewport;
        // otherwise the pivot is centered.
        if (layout.contentRect.width() > layout.viewportRect.width()) {
            layout.translateX += layout.contentLayout.getScrollX() * dScale;
            layout.translateX -= relX * (1 - layout.scale);
            layout.pivotX = focusX;
        } else {
            layout.pivotX = layout.viewportRect.centerX();
        }
        // Shifts the offset by the pivot-to-focus distance times (1 - scale), plus the scale
        // change times the current content scroll, then moves the pivot to the focus.
        layout.scrollY -= relY * (1 - layout.scale);
        layout.scrollY += dScale * layout.contentLayout.getScrollY();
        layout.pivotY = focusY;

        layout.applyTransform();

        return true;
    }

}
