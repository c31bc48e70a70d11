/*
 * Shows a list of PopupItem rows in a ListPopup with its arrow hidden. The constructor wraps the
 * given items in a PopupItemAdapter. setAdapter swaps the list's adapter and recomputes the popup
 * height from the rows, and getPopupHeight then returns that height.
 */
package com.brivirel.notepad.view.paint.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.brivirel.notepad.R;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.view.paint.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class ItemListPopup extends ListPopup {

    private ListAdapter adapter;
    private int maxHeight;
    private LayoutInflater inflater;

    public ItemListPopup(View anchorView, List<PopupItem> loadItems) {
        super(anchorView);
        setArrowVisible(false);
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
        List<PopupItem> items = loadItems;
        // A null list becomes an empty one, so the adapter built here always has a backing list.
        if (items == null) {
            items = new ArrayList<PopupItem>();
        }
       
        adapter = new PopupItemAdapter<PopupItem>(getContext(), R.layout.settings_popup_row, items);
        setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        getListView().setAdapter(adapter);
        // The height is passed a count of six rows and is recomputed on each setAdapter call, so a
        // subclass that replaces the adapter gets a height for its own rows.
        maxHeight = measureItemsHeight(getListView(), 6);
        maxHeight += ViewUtils.dpToPx(0.0F);
    }

    /**
     * Returns the adapter last set.
     */
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected int getPopupHeight() {
        // Fixed at the value computed in setAdapter.
        return maxHeight;
    }

}
