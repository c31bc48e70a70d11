/*
 * Adds a selection indicator and a page label to the page tile holder. It copies the four base
 * view references from an existing holder so that one tag carries all of them.
 */
package com.brivirel.notepad.activity.billing;

import android.widget.ImageView;
import android.widget.TextView;

/**
* Hold the selection state of a page preview
*/
class SelectionViewHolder extends PageViewHolder {
    ImageView selectedIndicator;
	TextView pageIndicator;

    public SelectionViewHolder(PageViewHolder vh) {
	    indexLabel = vh.indexLabel;
	    progress = vh.progress;
	    thumbnailImg = vh.thumbnailImg;
        selectionBackground = vh.selectionBackground;
    }
}
