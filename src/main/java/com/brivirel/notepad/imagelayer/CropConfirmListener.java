/*
 * OK handler for the merge dialog: draws the floating image's bitmap into the paint layer at its
 * unscaled rect, then deletes the selected image item.
 */
package com.brivirel.notepad.imagelayer;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;

class CropConfirmListener implements DialogInterface.OnClickListener
{
    final ImageLayer layer;

    CropConfirmListener( ImageLayer layer )
    {
        this.layer = layer;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int i )
    {
        if( layer.contentView != null )
        {
            Bitmap bmp = layer.contentView.getContent();
            Rect rect = layer.contentView.getTransformedImageViewRect();
            // A recycled bitmap or a missing rect skips both the draw and the delete.
            if( bmp != null && !bmp.isRecycled() && rect != null )
            {
                layer.paintLayer.drawBitmap( bmp, rect );
                layer.deleteSelected();
            }
        }
    }
}
