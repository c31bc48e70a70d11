/*
 * Serves a fixed list of drawable pages to a ViewPager, building a fresh full-bleed ImageView each
 * time the pager asks for a page. Decoded bitmaps are cached by position, so paging back and forth
 * decodes each image only once. The owner calls recycleImages when the guide is finished to free
 * that memory.
 */
package com.brivirel.notepad.activity.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivirel.notepad.R;

/**
 * The guide's pages, one image each. The bitmaps are decoded when a page is first shown and kept
 * until recycleImages().
 */
public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Array order is page order; getCount and the cache size both come from its length.
     */
    private static final int[] PAGES = {
            R.drawable.guide_page_1,
            R.drawable.guide_page_2,
            R.drawable.guide_page_3,
            R.drawable.guide_page_4,
            R.drawable.guide_page_5,
    };

    private final Context context;
    /**
     * Slot i is null until page i is first shown, and again after recycleImages.
     */
    private final Bitmap[] images = new Bitmap[PAGES.length];

    public GuidePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only a null slot triggers a decode, so a page the pager recreates reuses its bitmap.
        if (images[position] == null) {
            images[position] = BitmapFactory.decodeResource(context.getResources(), PAGES[position]);
        }
        ImageView page = new ImageView(context);
        // FIT_XY stretches the image to the page's bounds and ignores its aspect ratio.
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setImageBitmap(images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the bitmap stays cached for when the page comes back.
        container.removeView((View) object);
    }

    public void recycleImages() {
        // Slots are nulled after recycling, so a later instantiateItem decodes the image again
        // instead of showing a recycled bitmap.
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i].recycle();
                images[i] = null;
            }
        }
    }
}
