package com.brivirel.notepad.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.view.drag.TouchDragListener;

/**
 * Rotates the owner about its center while a rotate handle is dragged; rotationAngle holds the
 * committed angle and extraAngle the angle of the drag in progress.
 */
class RotateListener extends TouchDragListener {

    final RotatableView owner;

    RotateListener(RotatableView owner) {
        this.owner = owner;
    }

    @Override
    public void onDragStart(View view, MotionEvent event) {
        // The pivot is centered and the center recomputed first, so the drag's angles are measured
        // around the middle of the view as it stands now.
        owner.centerPivot();
        owner.center = owner.calculateCenter();
    }

    @Override
    public boolean onDrag(View view, MotionEvent event, PointF screenPoint, PointF downScreenPoint, Point offset) {
        // extraAngle is overwritten, not added to, on each event, so the shown rotation is always
        // the committed rotationAngle plus this one value.
        owner.extraAngle = ((float) angleBetween(owner.center, screenPoint, downScreenPoint)) * -1;
        owner.setRotation(snapAngle(owner.rotationAngle + owner.extraAngle));

        if (owner.settingsButton != null)
            owner.updateRotation();

        return true;
    }

    @Override
    public void onDragEnd(View view, MotionEvent event) {
        owner.rotationAngle += owner.extraAngle;
        // Snapped again so the stored angle equals the one already shown during the drag.
        owner.rotationAngle = snapAngle(owner.rotationAngle);
        // Cleared so the next drag starts from the committed angle alone.
        owner.extraAngle = 0;
        owner.center = owner.calculateCenter();
        owner.onBindContent();
    }

    private double angleBetween(PointF pivot, PointF first, PointF second) {
        // Both angles are measured from the y axis, since atan2 gets dx before dy; e.g. 90 then 60
        // degrees gives 30.
        double firstAngle = Math.atan2(first.x - pivot.x, first.y - pivot.y);
        double secondAngle = Math.atan2(second.x - pivot.x, second.y - pivot.y);

        return Math.toDegrees(firstAngle - secondAngle);
    }

    // Snaps angles within 3 degrees of 0, 90, 180 and 270
    private float snapAngle(float angle) {
        // Bounds are exclusive, so 3, 87 and 93 pass through unchanged. Angles are never wrapped
        // into 0..360, so -90 or 450 are not snapped.
        if (angle < 0f && angle > -3f || (angle > 0f && angle < 3f)) {
            Logger.debug("#Rot", "in: " + angle + " out: 0");
            angle = 0f;
        } else
        if (angle > 87f && angle < 93f) {
            Logger.debug("#Rot", "in: " + angle + " out: 90");
            angle = 90f;
        } else
        if (angle > 177f && angle < 183f) {
            Logger.debug("#Rot", "in: " + angle + " out: 180");
            angle = 180f;
        } else
        if (angle < 273f && angle > 267f) {
            Logger.debug("#Rot", "in: " + angle + " out: 270");
            angle = 270f;
        }

        return angle;
    }
}
