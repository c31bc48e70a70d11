/*
 * Holds a rotation in degrees and whether to mirror horizontally; the no-argument form means no
 * rotation and no flip.
 */
package com.brivirel.notepad.util;

public class ImageOrientation{

    public final int rotation;
    public final boolean flipped;

    protected ImageOrientation(){
        rotation = 0;
        flipped = false;
    }

    protected ImageOrientation(int rotation, boolean flipped){
        this.rotation = rotation;
        this.flipped = flipped;
    }
}
