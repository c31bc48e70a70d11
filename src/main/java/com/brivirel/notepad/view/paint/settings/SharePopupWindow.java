/*
 * A share popup anchored to a view. It replaces the empty adapter from ItemListPopup with a
 * ShareMenuAdapter, routes row clicks to ShareItemClickListener, and takes its size and colors
 * from resources. The listener field is package-visible so the click handler can report actions
 * through it.
 */
package com.brivirel.notepad.view.paint.settings;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.util.ViewUtils;

public class SharePopupWindow extends ItemListPopup {

    ShareActionListener listener;

    private AdapterView.OnItemClickListener itemClickListener = new ShareItemClickListener(this);

    public SharePopupWindow(View anchorWidget) {
        super(anchorWidget, null);
        setAdapter(new ShareMenuAdapter(getContext()));
        // Field initializers run after the super constructor returns, so itemClickListener already
        // exists when it is registered here.
        setOnItemClickListener(itemClickListener);

        Resources res = getContext().getResources();
        setWidth((int) res.getDimension(R.dimen.paint_settings_popup_width));
        setHeight((int) res.getDimension(R.dimen.paint_settings_popup_height));
        ListView list = getListView();
        list.setDividerHeight(ViewUtils.dpToPx(1.0F));
        list.getDivider().setColorFilter(0, PorterDuff.Mode.MULTIPLY);
        setContentBackgroundColor(getContext().getResources().getColor(R.color.gray_4c4c4c));
    }

    @Override
    public void toggle() {
        // Before the popup opens, the listener is told SETTINGS_OPEN and the popup is refreshed.
        // Closing sends no notice, and with no listener set the popup just toggles.
        if (!isShowing() && listener != null) {
            listener.onActionSelected(ShareAction.SETTINGS_OPEN);
            updatePopup();
        }
        super.toggle();
    }

    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }
}
