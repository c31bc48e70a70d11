/*
 * Four quarter-turn rotations, each with a display label, an index from 0 to 3 and its degrees.
 * next steps through them in index order and wraps around.
 */
package com.brivirel.notepad.util;

public enum Rotation {
    ROTATION_0("0", 0, 0),
    ROTATION_90("90", 1, 90),
    ROTATION_180("180", 2, 180),
    ROTATION_270("270", 3, 270);

    private String label;
    private int index;
    private int degrees;

    Rotation(String label, int index, int degrees) {
        this.label = label;
        this.index = index;
        this.degrees = degrees;
    }

    @Override
    public String toString() {
        return label;
    }

    public static Rotation next(Rotation currentRotation) {
        // ROTATION_270 wraps to ROTATION_0; any other advances one index, e.g. ROTATION_90 (1)
        // becomes ROTATION_180 (2).
        return currentRotation.getIndex() == ROTATION_270.getIndex()
                ? ROTATION_0
                : fromIndex(currentRotation.getIndex() + 1);
    }

    public static Rotation fromIndex(int index) {
        for (Rotation r : Rotation.values()) {
            if (r.getIndex() == index) {
                return r;
            }
        }
        // Unknown indices fall back to ROTATION_0.
        return ROTATION_0;
    }

    public int getIndex() {
        return index;
    }

    public int getDegrees() {
        return degrees;
    }
}
