package com.brivirel.notepad.util;

/**
 * Result of the bounds-only pass: the image size plus the EXIF orientation.
 */
public class DecodeInfo {
    public final com.e.a.b.a.h imageSize;
    public final ImageOrientation orientation;

    protected DecodeInfo(com.e.a.b.a.h imageSize, ImageOrientation orientation) {
        this.imageSize = imageSize;
        this.orientation = orientation;
    }
}
