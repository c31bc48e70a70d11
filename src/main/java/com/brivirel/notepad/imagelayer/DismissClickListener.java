/*
 * Cancel handler for the merge dialog; it only dismisses the dialog and never reads the layer it
 * holds.
 */
package com.brivirel.notepad.imagelayer;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final ImageLayer layer;

    DismissClickListener( ImageLayer layer )
    {
        this.layer = layer;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
