/*
 * Adapts the shared static ShareMenuItems list, so every instance binds the same item objects.
 */
package com.brivirel.notepad.view.paint.settings;

import android.content.Context;

import com.brivirel.notepad.R;

public class ShareMenuAdapter extends PopupItemAdapter<ShareMenuItem> {

    public ShareMenuAdapter(final Context context) {
        super(context, R.layout.settings_popup_row, ShareMenuItems.getItems());
    }

}
