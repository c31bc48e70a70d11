/*
 * AnchoredPopup whose content is a list layout; it keeps the list view it finds there and forwards
 * the adapter and item clicks to it. measureItemsHeight estimates the height of the first items.
 */
package com.brivirel.notepad.view.paint;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivirel.notepad.R;

public class ListPopup extends AnchoredPopup {
	private ListView listView;

	public ListPopup(View anchor) {
		super(anchor);
		// The one-argument super constructor sets no content, so the list content is only added
		// here, after construction.
		inflateContent();
	}

	private void inflateContent() {
		setContentView(View.inflate(getContext(), R.layout.base_list_popup, null));
	}

	@Override
	public void setContentView(View v) {
		super.setContentView(v);
		if (v != null) {
			// Any content view set here must contain a view with id android.R.id.list, or the next
			// line fails.
			listView = (ListView)v.findViewById(android.R.id.list);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Example: count 5 with 3 adapter items caps at 3, so with a 2-pixel divider the result is the
	 * three measured heights plus 8.
	 */
	public int measureItemsHeight(ListView listView, int count) {
		ListAdapter la = listView.getAdapter();
		count = Math.min(count, la.getCount());
		int h = 0;
		for (int i = 0; i < count; i++) {
			View item = la.getView(i, null, listView);
			item.setLayoutParams(listView.getLayoutParams());
			item.measure(0, 0);
			h += item.getMeasuredHeight();
		}
		h += listView.getDividerHeight() * (count + 1);
		return h;
	}
}
