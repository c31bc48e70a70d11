/*
 * Pairs an image's measured size, which already accounts for rotation, with its EXIF orientation,
 * as read by ExifImageDecoder.readImageInfo before the full decode.
 */
package com.brivirel.notepad.util;

public class DecodeInfo {
    public final com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
    public final ImageOrientation orientation;

    protected DecodeInfo(com.nostra13.universalimageloader.core.assist.ImageSize imageSize, ImageOrientation orientation) {
        this.imageSize = imageSize;
        this.orientation = orientation;
    }
}
