/*
 * Static helpers for OpenGL work: turning a packed color into float components, rounding sizes up
 * to powers of two, padding bitmaps to power-of-two sizes, and building a vertically flipped
 * bitmap from an RGBA pixel buffer. Errors during bitmap creation are logged and give null instead
 * of being thrown.
 */
package com.brivirel.notepad.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.brivirel.notepad.device.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class GlUtil {

    private static final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    static {
        boundsOptions.inJustDecodeBounds = true;
    }

    public static void colorToFloats(int color, float[] result) {
        // Each channel maps from 0..255 to 0..1 and is written in RGBA order; for example, red 255
        // gives 1.0 and red 128 gives about 0.502.
        result[0] = Color.red(color) / 255f;
        result[1] = Color.green(color) / 255f;
        result[2] = Color.blue(color) / 255f;
        result[3] = Color.alpha(color) / 255f;
    }

    public static int nextPowerOfTwo(int number) {
        if (number < 0) return 0;
        // Copies the highest set bit of number-1 into every lower bit, then adds one: 100 becomes
        // 99 (1100011), then 127, then 128. An exact power such as 64 stays 64, and 0 gives 0.
        --number;
        number |= number >> 1;
        number |= number >> 2;
        number |= number >> 4;
        number |= number >> 8;
        number |= number >> 16;
        ++number;
        return number;
    }

    public static boolean isPowerOfTwo(int size) {
        // For a power of two, size-1 has only lower bits set, so XOR with size gives 2*size-1. For
        // example, 8 gives 7^8=15, and 15+1=16 equals 8*2, while 6 gives 5^6=3, and 3+1=4 is not
        // 12.
        return size * 2 == ((size - 1) ^ size) + 1;
    }

    public static Bitmap resizeToPowerOfTwo(Bitmap bitmap, boolean recycle) {
        Bitmap result = null;
        if (!isPowerOfTwo(bitmap.getWidth()) || !isPowerOfTwo(bitmap.getHeight())) {
            int targetWidth = nextPowerOfTwo(bitmap.getWidth());
            int targetHeight = nextPowerOfTwo(bitmap.getHeight());
            Bitmap.Config targetConfig = bitmap.getConfig();
            try {
                // The source is drawn at the top-left of a larger blank bitmap, so it is padded,
                // not scaled.
                result = Bitmap.createBitmap(targetWidth, targetHeight, targetConfig);
                Canvas c = new Canvas(result);
                c.drawBitmap(bitmap, new Matrix(), null);
            } catch (OutOfMemoryError e) {
                Logger.error("GLUtil", e);
            } catch (Exception e) {
                Logger.error("GLUtil", e);
            }
            // The source is recycled even when creating the result failed, and null is then
            // returned.
            if (recycle) {
                bitmap.recycle();
            }
        } else {
            result = bitmap;
        }
        return result;
    }

    public static Bitmap createBitmapFromBuffer(ByteBuffer buffer, int width, int height) {
        Bitmap bitmap = null;
        Bitmap result = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(((Buffer) buffer).position(0));
            Matrix m1 = new Matrix();
            // Scaling y by -1 flips the image vertically; the unflipped copy is recycled in
            // finally.
            m1.preScale(1, -1);
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m1, true);
        } catch (OutOfMemoryError e) {
            Logger.error("GLUtil", e);
        } catch (Exception e) {
            Logger.error("GLUtil", e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return result;
    }
}
