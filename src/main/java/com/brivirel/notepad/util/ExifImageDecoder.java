package com.brivirel.notepad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ExifImageDecoder implements ImageDecoder {

    /**
     * Gates only the debug logs for subsampling, scaling, flipping and rotation; the error and
     * warning logs are written either way.
     */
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
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException{
        Bitmap bmp = null;
        String path = imageDecodingInfo.getImageUri();
        // A null URI takes the else branch and goes through the EXIF-aware path.
        if ( path != null && path.startsWith( "notepad:///" ) ){
            Uri uri = Uri.parse( path );
            // Non-v2 notepad files are decoded at full size, with no sampling and no EXIF
            // handling.
            if ( !path.endsWith( "v2" ) ){
                bmp = BitmapFactory.decodeFile( uri.getPath() );
            } else {
                RandomAccessFile randomAccessFile = null;
                FileChannel fileChannel = null;
                try {
                    File f = new File(uri.getPath());
                    randomAccessFile = new RandomAccessFile(f, "r");
                    // get a channel for the file
                    fileChannel = randomAccessFile.getChannel();
                    // map the file to memory
                    ByteBuffer buf = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
                    // The size comes from the request's target size, not from the file. The mapped
                    // file must therefore hold at least width*height*4 bytes, or
                    // copyPixelsFromBuffer throws. For example, a 100x50 target needs 20000 bytes.
                    bmp = Bitmap.createBitmap( imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), Bitmap.Config.ARGB_8888 );
                    // Rewinding to position 0 makes the copy start at the first byte of the
                    // mapping.
                    bmp.copyPixelsFromBuffer(((Buffer) buf).position(0));
                } catch (OutOfMemoryError e){
                    // Running out of memory while mapping or allocating yields a null bitmap after
                    // requesting a collection. Other IOExceptions propagate once the finally block
                    // has closed the channel and the file.
                    System.gc();
                    bmp = null;
                } finally{
                    // close the channel and the file
                    if (fileChannel != null) {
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
            L.e( "Image can't be decoded [%s]", imageDecodingInfo.getImageKey() );
        }

        return bmp;
    }

    private Bitmap decodeWithOrientation(ImageDecodingInfo imageDecodingInfo) throws IOException{
        InputStream imageStream = getImageStream( imageDecodingInfo );
        Bitmap decodedBitmap;
        DecodeInfo decodeInfo;
        try {
            // The bounds-only decode consumes the stream, so resetStream must run before the real
            // decode. It returns either the same rewound stream or a freshly opened one.
            decodeInfo = readImageInfo( imageStream, imageDecodingInfo );
            imageStream = resetStream( imageStream, imageDecodingInfo );
            BitmapFactory.Options decodingOptions = computeOptions( decodeInfo.imageSize, imageDecodingInfo );
            decodedBitmap = BitmapFactory.decodeStream( imageStream, null, decodingOptions );
        } finally {
            // Closes whichever stream resetStream returned; if the reset failed, the first stream
            // was already closed inside resetStream.
            IoUtils.closeSilently( imageStream );
        }

        // An undecodable stream gives null, which decode logs. Rotation and flip come from EXIF
        // and are applied after subsampling.
        if ( decodedBitmap == null ){
            return null;
        }
        return applyTransforms( decodedBitmap, imageDecodingInfo, decodeInfo.orientation.rotation, decodeInfo.orientation.flipped );
    }

    protected InputStream getImageStream(ImageDecodingInfo imageDecodingInfo) throws IOException{
        // Opens the stream through the downloader configured for this request and passes along its
        // extra object.
        return imageDecodingInfo.getDownloader().getStream( imageDecodingInfo.getImageUri(), imageDecodingInfo.getExtraForDownloader() );
    }

    /**
     * Measures the image without allocating pixels: inJustDecodeBounds fills outWidth, outHeight
     * and outMimeType. The EXIF rotation is passed into ImageSize, which swaps width and height
     * for 90 and 270 degrees. For example, a 4000x3000 JPEG rotated 90 is measured as 3000x4000,
     * so the sample-size math uses the upright shape.
     */
    protected DecodeInfo readImageInfo(InputStream imageStream, ImageDecodingInfo imageDecodingInfo){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream( imageStream, null, options );

        ImageOrientation orientation;
        String imageUri = imageDecodingInfo.getImageUri();
        // EXIF is read only when the request asks for it and the image qualifies; otherwise the
        // orientation is no rotation and no flip.
        if ( imageDecodingInfo.shouldConsiderExifParams() && isExifSupported( imageUri, options.outMimeType ) ){
            orientation = readExifOrientation( imageUri );
        } else {
            orientation = new ImageOrientation();
        }

        return new DecodeInfo( new ImageSize( options.outWidth, options.outHeight, orientation.rotation ), orientation );
    }

    private boolean isExifSupported(String imageUri, String imageMimeType) {
        // EXIF is written in JPEG format
        // PNG and GIF don't support EXIF
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                && "image/jpeg".equalsIgnoreCase( imageMimeType )
                && ImageDownloader.Scheme.ofUri( imageUri ) == ImageDownloader.Scheme.FILE;
    }

    /**
     * Maps the EXIF orientation tag to a rotation in degrees plus a horizontal flip;
     * applyTransforms mirrors first and then rotates. If the file can't be read, only a warning is
     * logged and the result is no rotation, no flip.
     */
    protected ImageOrientation readExifOrientation(String imageUri){
        int rotation = 0;
        boolean flip = false;
        try {
            ExifInterface exif = new ExifInterface( ImageDownloader.Scheme.FILE.crop( imageUri ) );
            // A missing tag reads as ORIENTATION_NORMAL, which, like any unlisted value, matches
            // no case and keeps the defaults.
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
                // A horizontal mirror followed by a 180-degree turn together mirror the image top
                // to bottom.
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotation = 180;
                    flip = true;
                    break;
            }
        } catch (IOException e) {
            L.w( "Can't read EXIF tags from file [%s]", imageUri );
        }

        return new ImageOrientation( rotation, flip );
    }

    /**
     * Sets inSampleSize on the options object taken from the request and returns that same object.
     * With scale type NONE, only the library's minimum sample for the image alone is used.
     * Otherwise the sample compares image and target sizes, rounded to a power of two for
     * IN_SAMPLE_POWER_OF_2. For example, a sample of 4 decodes a 4000x3000 image as 1000x750.
     */
    protected BitmapFactory.Options computeOptions(ImageSize imageSize, ImageDecodingInfo imageDecodingInfo){
        BitmapFactory.Options decodingOptions = imageDecodingInfo.getDecodingOptions();
        ImageScaleType viewScaleType = imageDecodingInfo.getImageScaleType();
        int scale;
        if ( viewScaleType == ImageScaleType.NONE ){
            scale = ImageSizeUtils.computeMinImageSampleSize( imageSize );
        } else {
            ImageSize targetSize = imageDecodingInfo.getTargetSize();
            boolean powerOf2 = viewScaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2;
            scale = ImageSizeUtils.computeImageSampleSize( imageSize, targetSize, imageDecodingInfo.getViewScaleType(), powerOf2 );
        }
        // Logged only when subsampling actually reduces the image.
        if ( scale > 1 && loggingEnabled ){
            L.d( "Subsample original image (%1$s) to %2$s (scale = %3$d) [%4$s]", imageSize, imageSize.scaleDown( scale ), scale, imageDecodingInfo.getImageKey() );
        }

        decodingOptions.inSampleSize = scale;
        return decodingOptions;
    }

    /**
     * Rewinds the stream for the second decode. A stream that can't be reset throws IOException;
     * the old stream is then closed and a new one opened from the same URI.
     */
    protected InputStream resetStream(InputStream imageStream, ImageDecodingInfo imageDecodingInfo) throws IOException{
        try {
            imageStream.reset();
        } catch (IOException e) {
            IoUtils.closeSilently( imageStream );
            imageStream = getImageStream( imageDecodingInfo );
        }
        return imageStream;
    }


    /**
     * Builds one Matrix for scale, mirror and rotate, and applies it in a single createBitmap
     * call. Only EXACTLY and EXACTLY_STRETCHED rescale here; other scale types rely on the earlier
     * subsampling alone.
     */
    protected Bitmap applyTransforms(Bitmap bmp, ImageDecodingInfo imageDecodingInfo, int rotation, boolean flipHorizontal){
        Matrix m = new Matrix();
        // Scale to required size
        ImageScaleType viewScaleType = imageDecodingInfo.getImageScaleType();
        if ( viewScaleType == ImageScaleType.EXACTLY || viewScaleType == ImageScaleType.EXACTLY_STRETCHED ){
            // The rotation is included so the scale is computed for the image as it will look
            // after rotating.
            ImageSize imageSize = new ImageSize( bmp.getWidth(), bmp.getHeight(), rotation );
            float scale = ImageSizeUtils.computeImageScale( imageSize, imageDecodingInfo.getTargetSize(), imageDecodingInfo.getViewScaleType(), viewScaleType == ImageScaleType.EXACTLY_STRETCHED );
            // An exact scale of 1 leaves the matrix untouched, so no resampling is spent on it.
            if ( Float.compare( scale, 1f ) != 0 ){
                m.setScale( scale, scale );

                if ( loggingEnabled ){
                    L.d( "Scale subsampled image (%1$s) to %2$s (scale = %3$.5f) [%4$s]", imageSize, imageSize.scale( scale ), scale, imageDecodingInfo.getImageKey() );
                }
            }
        }
        // Flip bitmap if need
        if ( flipHorizontal ){
            // postScale and postRotate apply after any scale already set, so the order is always
            // scale, then mirror, then rotate.
            m.postScale( -1, 1 );
            if ( loggingEnabled ) L.d( "Flip image horizontally [%s]", imageDecodingInfo.getImageKey() );
        }
        // Rotate bitmap if need
        if ( rotation != 0 ){
            m.postRotate( rotation );
            if ( loggingEnabled ) L.d( "Rotate image on %1$d\u00B0 [%2$s]", rotation, imageDecodingInfo.getImageKey() );
        }

        Bitmap result = Bitmap.createBitmap( bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true );
        // createBitmap can hand back the source itself when no transform is needed, so the source
        // is recycled only when a new bitmap was made.
        if ( result != bmp ){
            bmp.recycle();
        }
        return result;
    }
}
