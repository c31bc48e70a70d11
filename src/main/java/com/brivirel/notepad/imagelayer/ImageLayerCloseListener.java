/*
 * Close listener for the content view: when its close action fires, it deletes the selected image
 * item along with its file and stored entry.
 */
package com.brivirel.notepad.imagelayer;

import com.brivirel.notepad.view.RotatableView;
import com.brivirel.notepad.view.ItemSelectListener;

class ImageLayerCloseListener implements ItemSelectListener
{
    final ImageLayer layer;

    ImageLayerCloseListener( ImageLayer layer )
    {
        this.layer = layer;
    }

    @Override
    public void onItemSelected( RotatableView view )
    {
        layer.deleteSelected();
    }
}
