package com.brivirel.notepad.activity.billing;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Notepad Item views holder
 */
class NotepadItemViews {

    /**
     * Thumbnail view
     */
    ImageView thumbnail;

    /**
     * Container for thumbnail view
     */
    ViewGroup container;

    /**
     * Overlay
     */
    ImageView overlay;
    /**
     * Thumbnail progress
     */
    ProgressBar progressBar;

    /**
     * Notepad title
     */
    TextView title;

    /**
     * Notepad subtitle
     */
    TextView subtitle;

    /**
     * Item layout
     */
    RelativeLayout layout;

    /**
     * Lock button
     */
    Button lockButton;

    /**
     * Delete button
     */
    Button deleteButton;

}
