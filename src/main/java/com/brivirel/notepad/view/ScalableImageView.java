/*
 * Abstract ImageView base whose subclasses must implement setScale and setIconRotation; it offers
 * only the Context constructor.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.widget.ImageView;

public abstract class ScalableImageView extends ImageView {

    public abstract void setScale(float scale);
    public abstract void setIconRotation(float rotation);

    public ScalableImageView(Context context) {
        super(context);
    }


}
