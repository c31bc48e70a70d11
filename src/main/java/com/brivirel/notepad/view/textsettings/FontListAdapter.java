/*
 * Supplies the rows of the font picker list, reusing recycled row views. Each row shows the font's
 * name in that font's own typeface, with a checkbox that mirrors the selected flag. Each row also
 * gets a click listener that replays the click as an item click on the popup's list view.
 */
package com.brivirel.notepad.view.textsettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivirel.notepad.R;

import java.util.List;

class FontListAdapter extends ArrayAdapter<Font> {

    final TextSettingsFontPanel panel;
    private LayoutInflater inflater;

    public FontListAdapter(TextSettingsFontPanel panel, Context context, List<Font> objects) {
        super(context, R.layout.font_pick_row, objects);

        this.panel = panel;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.font_pick_row, null);
        }

        // The listener is rebound on every call, because a recycled row may now sit at a different
        // position.
        bindClickListener(position, rowView);

        TextView nameView = (TextView) rowView.findViewById(R.id.font_name);
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.check_indicator);

        Font font = getItem(position);
        nameView.setText(font.getName());
        nameView.setTypeface(font.getTypeface());

        // FontPickPopup.updateSelection sets this flag before it notifies the adapter.
        checkBox.setChecked(font.isSelected());

        return rowView;
    }

    private void bindClickListener(int position, View v) {
        v.setOnClickListener(new FontRowClickListener(this, position));
    }

}
