package com.brivirel.notepad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ExifImageDecoder implements com.e.a.b.b.d{

    protected final boolean loggingEnabled;

    public ExifImageDecoder(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    /**
     * Decodes the described image into a {@link Bitmap}. Notepad images are read straight from their file
     * ("v2" files hold raw ARGB pixels); other images are scaled and rotated according to their EXIF.
     *
     * @param imageDecodingInfo
     *            image decoding information
     * @return Decoded bitmap, or null if it can't be decoded
     * @throws IOException
     */
    @Override
    public Bitmap a(com.e.a.b.b.e imageDecodingInfo) throws IOException{
        Bitmap bmp = null;
        String path = imageDecodingInfo.b();
        if ( path != null && path.startsWith( "notepad:///" ) ){
            Uri uri = Uri.parse( imageDecodingInfo.b() );
            if ( !path.endsWith( "v2" ) ){
                bmp = BitmapFactory.decodeFile( uri.getPath() );
            } else {
                RandomAccessFile randomAccessFile = null;
                FileChannel fileChannel = null;
                try {
                    // A v2 file holds raw pixels with no header, 4 bytes per pixel in the
                    // ARGB_8888 layout of the bitmap created below, row by row. For example, 100 ×
                    // 50 needs at least 20000 bytes; copyPixelsFromBuffer throws if the buffer is
                    // shorter.
                    File f = new File(uri.getPath());
                    randomAccessFile = new RandomAccessFile(f, "r");
                    // get a channel for the file
                    fileChannel = randomAccessFile.getChannel();
                    // map the file to memory
                    ByteBuffer buf = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                    bmp = Bitmap.createBitmap( imageDecodingInfo.c().a(), imageDecodingInfo.c().b(), Bitmap.Config.ARGB_8888 );
                    // The cast to Buffer calls Buffer.position(int), which exists on every
                    // runtime; ByteBuffer's own override only appears in Java 9. Position 0 makes
                    // the copy start at the first byte.
                    bmp.copyPixelsFromBuffer(((Buffer) buf).position(0));
                } catch (OutOfMemoryError e){
                    // An out-of-memory failure yields null, which is logged below as undecodable.
                    // The gc call is only a hint to the runtime.
                    System.gc();
                    bmp = null;
                } finally{
                    // close the channel and the file
                    if (fileChannel != null) {
                        // Both are closed, channel first, even when mapping or copying failed;
                        // close errors propagate as IOException.
                        fileChannel.close();
                    }
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                }
            }
        } else {
            bmp = decodeWithOrientation( imageDecodingInfo );
        }

        if ( bmp == null ){
            com.e.a.c.e.d( "Image can't be decoded [%s]", imageDecodingInfo.a() );
        }

        return bmp;
    }

    /**
     * The stream is read twice: a bounds-only pass for size and MIME type, then a full decode
     * after reset or reopen. It is closed in the finally block on every path.
     */
    private Bitmap decodeWithOrientation(com.e.a.b.b.e imageDecodingInfo) throws IOException{
        InputStream imageStream = getImageStream( imageDecodingInfo );
        Bitmap decodedBitmap;
        DecodeInfo decodeInfo;
        try {
            decodeInfo = readImageInfo( imageStream, imageDecodingInfo );
            imageStream = resetStream( imageStream, imageDecodingInfo );
            BitmapFactory.Options decodingOptions = computeOptions( decodeInfo.imageSize, imageDecodingInfo );
            decodedBitmap = BitmapFactory.decodeStream( imageStream, null, decodingOptions );
        } finally {
            com.e.a.c.c.a( imageStream );
        }

        // Rotation and flip come from EXIF and are applied after subsampling.
        return applyTransforms( decodedBitmap, imageDecodingInfo, decodeInfo.orientation.rotation, decodeInfo.orientation.flipped );
    }

    protected InputStream getImageStream(com.e.a.b.b.e imageDecodingInfo) throws IOException{
        return imageDecodingInfo.f().a( imageDecodingInfo.b(), imageDecodingInfo.g() );
    }

    protected DecodeInfo readImageInfo(InputStream imageStream, com.e.a.b.b.e imageDecodingInfo){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeStream returns no bitmap and only fills outWidth,
        // outHeight and outMimeType. outWidth is -1 when the header can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream( imageStream, null, options );

        ImageOrientation orientation;
        String imageUri = imageDecodingInfo.b();
        // Without EXIF reading, the orientation is 0 degrees with no flip.
        if ( imageDecodingInfo.h() && isExifSupported( imageUri, options.outMimeType ) ){
            orientation = readExifOrientation( imageUri );
        } else {
            orientation = new ImageOrientation();
        }

        return new DecodeInfo( new com.e.a.b.a.h( options.outWidth, options.outHeight, orientation.rotation ), orientation );
    }

    /**
     * ExifInterface is available from API level 5 and opens a file path, which is why the FILE
     * scheme is checked.
     */
    private boolean isExifSupported(String imageUri, String imageMimeType) {
        // EXIF is written in JPEG format
        // PNG and GIF don't support EXIF
        return (Build.VERSION.SDK_INT >= 5)
                && "image/jpeg".equalsIgnoreCase( imageMimeType )
                && com.e.a.b.d.d.a( imageUri ) == com.e.a.b.d.d.FILE;
    }

    protected ImageOrientation readExifOrientation(String imageUri){
        int rotation = 0;
        boolean flip = false;
        try {
            ExifInterface exif = new ExifInterface( com.e.a.b.d.d.FILE.c( imageUri ) );
            // A missing tag reads as ORIENTATION_NORMAL. Like ORIENTATION_UNDEFINED and any
            // unknown value, it leaves 0 degrees with no flip.
            int exifOrientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                // Mirrored cases are expressed as a horizontal flip applied before rotating.
                // TRANSPOSE is flip then 270, TRANSVERSE is flip then 90, and FLIP_VERTICAL is
                // flip then 180, which equals a vertical flip.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotation = 270;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    rotation = 90;
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    flip = true;
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    flip = true;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file gives the default orientation rather than failing the decode.
            com.e.a.c.e.c( "Can't read EXIF tags from file [%s]", imageUri );
        }

        return new ImageOrientation( rotation, flip );
    }

    protected BitmapFactory.Options computeOptions(com.e.a.b.a.h imageSize, com.e.a.b.b.e imageDecodingInfo){
        BitmapFactory.Options decodingOptions = imageDecodingInfo.i();
        com.e.a.b.a.g viewScaleType = imageDecodingInfo.d();
        int scale;
        if ( viewScaleType == com.e.a.b.a.g.NONE ){
            scale = com.e.a.c.a_2.a( imageSize );
        } else {
            com.e.a.b.a.h targetSize = imageDecodingInfo.c();
            boolean powerOf2 = viewScaleType == com.e.a.b.a.g.IN_SAMPLE_POWER_OF_2;
            scale = com.e.a.c.a_2.a( imageSize, targetSize, imageDecodingInfo.e(), powerOf2 );
        }
        if ( scale > 1 && loggingEnabled ){
            com.e.a.c.e.a( "Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]", imageSize, imageSize.a( scale ), scale, imageDecodingInfo.a() );
        }

        // BitmapFactory treats values at or below 1 as 1 and rounds others down to a power of 2,
        // so a scale of 3 decodes at half width and height.
        decodingOptions.inSampleSize = scale;
        return decodingOptions;
    }

    protected InputStream resetStream(InputStream imageStream, com.e.a.b.b.e imageDecodingInfo) throws IOException{
        try {
            // reset fails when the stream has no mark or the bounds pass read past the mark limit.
            // The stream is then closed and opened again from the start.
            imageStream.reset();
        } catch (IOException e) {
            com.e.a.c.c.a( imageStream );
            imageStream = getImageStream( imageDecodingInfo );
        }
        return imageStream;
    }


    /**
     * The matrix applies scale first, then flip, then rotation, matching how readExifOrientation
     * splits mirrored orientations.
     */
    protected Bitmap applyTransforms(Bitmap bmp, com.e.a.b.b.e imageDecodingInfo, int rotation, boolean flipHorizontal){
        Matrix m = new Matrix();
        // Scale to required size
        com.e.a.b.a.g viewScaleType = imageDecodingInfo.d();
        if ( viewScaleType == com.e.a.b.a.g.EXACTLY || viewScaleType == com.e.a.b.a.g.EXACTLY_STRETCHED ){
            com.e.a.b.a.h imageSize = new com.e.a.b.a.h( bmp.getWidth(), bmp.getHeight(), rotation );
            float scale = com.e.a.c.a_2.b( imageSize, imageDecodingInfo.c(), imageDecodingInfo.e(), viewScaleType == com.e.a.b.a.g.EXACTLY_STRETCHED );
            if ( Float.compare( scale, 1f ) != 0 ){
                m.setScale( scale, scale );

                if ( loggingEnabled ){
                    com.e.a.c.e.a( "Scale subsampled image (%1$s) to %2$s (scale = %3$.5f) [%4$s]", imageSize, imageSize.a( scale ), scale, imageDecodingInfo.a() );
                }
            }
        }
        // Flip bitmap if need
        if ( flipHorizontal ){
            m.postScale( -1, 1 );
            if ( loggingEnabled ) com.e.a.c.e.a( "Flip image horizontally [%s]", imageDecodingInfo.a() );
        }
        // Rotate bitmap if need
        if ( rotation != 0 ){
            m.postRotate( rotation );
            if ( loggingEnabled ) com.e.a.c.e.a( "Rotate image on %1$d\u00B0 [%2$s]", rotation, imageDecodingInfo.a() );
        }

        // Filtering smooths the transform. createBitmap can return bmp itself when nothing
        // changes, so bmp is recycled only if a new bitmap was made.
        Bitmap result = Bitmap.createBitmap( bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true );
        if ( result != bmp ){
            bmp.recycle();
        }
        return result;
    }
}
