/*
 * Builds the font list popup, placed above its anchor, and keeps row selection in step with the
 * panel's font. On construction it measures the header layout's natural height and records the
 * arrow height and a 6dp margin. When an adapter is set, FontPopupHeightTask is posted to the
 * panel and sizes the popup from those values plus the measured rows. Each show also defers
 * FontPopupLayoutTask to the pre-draw pass to adjust the top margin.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.ListPopup;
import com.brivirel.notepad.view.paint.PopupPlacement;

/**
 * Font picker popup
 */
class FontPickPopup extends ListPopup {

    final TextSettingsFontPanel panel;
    int arrowHeight;
    int margin;
    int pickerHeight;

    public FontPickPopup(TextSettingsFontPanel panel, View anchor) {
        super(anchor);
        this.panel = panel;
        inflateContent();
    }

    /**
     * Updates font selection state after font item change.
     *
     * @param selection Newly selected font
     */
    public void updateSelection(Font selection) {
        int count = panel.fontAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Font item = (Font) panel.fontAdapter.getItem(i);
            // Ids are compared, not Font objects, so only items whose id matches the selection are
            // checked and all others are cleared.
            item.setSelected(item.getId().equals(selection.getId()));
        }

        panel.fontAdapter.notifyDataSetChanged();
    }

    private void inflateContent() {
        View contentView = View.inflate(getContext(), R.layout.font_pick_layout, null);
        setContentView(contentView);
        setFocusable(false);

        TextView title = (TextView) findContentViewById(R.id.font_pick_title);
        title.setTypeface(RobotoTypefaces.getInstance().roboto);

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pickerHeight = contentView.getMeasuredHeight();
        arrowHeight = getArrowHeight();
        margin = ViewUtils.dpToPx(6.0F);

        // properties
        setPlacement(PopupPlacement.TOP);
        setPopupWidthDp(260);
        // This is a starting height only. FontPopupHeightTask replaces it after an adapter is set.
        setHeight(ViewUtils.dpToPx(getContext(), 240f));
    }

    @Override
    public void show() {
        super.show();
        ViewUtils.runOnPreDraw(contentView, new FontPopupLayoutTask(this));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        panel.post(new FontPopupHeightTask(this));
    }

}
