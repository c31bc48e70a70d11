/*
 * Deferred task that asks the layer's paint view to redraw all image items.
 */
package com.brivirel.notepad.imagelayer;

class ImageLayerRefresher implements Runnable
{
    final ImageLayer layer;

    ImageLayerRefresher( ImageLayer layer )
    {
        this.layer = layer;
    }

    @Override
    public void run()
    {
        layer.paintLayer.drawImageItems();
    }
}
