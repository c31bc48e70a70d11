/*
 * Serves a ViewPager with exactly one page, a horizontal list built once in the constructor and
 * reused. instantiateItem binds the pages adapter and adds that list to the container, destroyItem
 * removes it again, and the list view itself serves as the item key. A click listener can be set
 * at any time, since the list exists from construction.
 */
package com.brivirel.notepad.view.notecreatedialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import it.sephiroth.android.library.widget.HListView;
import it.sephiroth.android.library.widget.AdapterView.OnItemClickListener;

/**
 * Pager content of the page picker: one page holding the notepad's pages in a horizontal list.
 */
public class PageListPagerAdapter extends PagerAdapter {

    private final HListView pageList;
    private final ListAdapter pages;

    public PageListPagerAdapter(Context context, ListAdapter pages) {
        pageList = new HListView(context);
        this.pages = pages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        pageList.setOnItemClickListener(listener);
    }

    /**
     * Position is ignored, because the single page is always the same list.
     */
    public HListView getPage(int position) {
        return pageList;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pages are bound once the pager shows them, after the dialog has sized its selection.
        pageList.setAdapter(pages);
        container.addView(pageList);
        return pageList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
