/*
 * Caches the views of one page tile so binding can skip repeated findViewById lookups; subclasses
 * copy these fields.
 */
package com.brivirel.notepad.activity.billing;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
* Store components of a page item
*/
public class PageViewHolder {
    ImageView thumbnailImg;
    TextView indexLabel;
    ProgressBar progress;
    ViewGroup selectionBackground;

    protected PageViewHolder() {}
}
