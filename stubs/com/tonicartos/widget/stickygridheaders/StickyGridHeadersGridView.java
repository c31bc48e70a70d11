// Stand-in for StickyGridHeaders' StickyGridHeadersGridView: each header (and a banner or ad view) takes a full row above its items; headers scroll with the grid.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {
    private static final int FULL_ROW = -1;
    private static final int FILLER = -2;

    private final RowAdapter rows = new RowAdapter();
    private View banner;
    private View adView;
    private boolean headersSticky = true;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Headers of this replacement always scroll with the grid; the flag is only kept. */
    public void setAreHeadersSticky(boolean sticky) {
        headersSticky = sticky;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rows.setSource(adapter);
        super.setAdapter(rows);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int item = rows.sourcePosition(position);
                if (item >= 0) {
                    itemClickListener.onItemClick(parent, view, item, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = rows.sourcePosition(position);
                return item >= 0 && itemLongClickListener.onItemLongClick(parent, view, item, id);
            }
        });
    }

    /** Shows a banner row above everything. */
    public void setBannerView(View bannerView) {
        banner = bannerView;
        rows.rebuild();
    }

    /** Removes the banner row. */
    public void removeBannerView() {
        setBannerView(null);
    }

    /** Shows an ad row below the banner. */
    public void setAdView(View ad) {
        adView = ad;
        rows.rebuild();
    }

    /** True while a banner or an ad row is shown. */
    public boolean hasBannerOrAdView() {
        return banner != null || adView != null;
    }

    /** Removes the ad row. */
    public void removeAdView() {
        setAdView(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getNumColumns() > 0 && getNumColumns() != rows.columns) {
            rows.columns = getNumColumns();
            rows.rebuild();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Holds a full-row view: measured to the grid's width whatever column width it is given. */
    private class FullRowCell extends FrameLayout {
        FullRowCell(Context context) {
            super(context);
        }

        void show(View view) {
            if (getChildCount() == 1 && getChildAt(0) == view) {
                return;
            }
            removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    /** Keeps the rest of a full row empty, as tall as the row's view. */
    private static class FillerCell extends View {
        View rowCell;

        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = rowCell != null ? rowCell.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /** Lays the source's items out in grid positions, with full rows for banner, ad and headers. */
    private class RowAdapter extends BaseAdapter {
        ListAdapter source;
        int columns = 1;
        /** Per grid position: the source position, FULL_ROW or FILLER. */
        final List<Integer> map = new ArrayList<>();
        /** Per grid position of a full row: the banner, the ad, or the source position of its header as an Integer. */
        final List<Object> fullRows = new ArrayList<>();
        /** The full row made last, and its grid position: the grid makes a row's cells left to right. */
        View lastCell;
        int lastCellPosition = -1;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
            }

            @Override
            public void onInvalidated() {
                build();
                notifyDataSetInvalidated();
            }
        };

        void setSource(ListAdapter adapter) {
            if (source != null) {
                source.unregisterDataSetObserver(observer);
            }
            source = adapter;
            if (source != null) {
                source.registerDataSetObserver(observer);
            }
            build();
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        private void addFullRow(Object row) {
            padRow();
            map.add(FULL_ROW);
            fullRows.add(row);
            padRow();
        }

        private void padRow() {
            while (map.size() % columns != 0) {
                map.add(FILLER);
                fullRows.add(null);
            }
        }

        private void build() {
            map.clear();
            fullRows.clear();
            if (banner != null) {
                addFullRow(banner);
            }
            if (adView != null) {
                addFullRow(adView);
            }
            int count = source == null ? 0 : source.getCount();
            StickyGridHeadersSimpleAdapter headers = source instanceof StickyGridHeadersSimpleAdapter
                    ? (StickyGridHeadersSimpleAdapter) source : null;
            for (int i = 0; i < count; i++) {
                if (headers != null && (i == 0 || headers.getHeaderId(i) != headers.getHeaderId(i - 1))) {
                    addFullRow(Integer.valueOf(i));
                }
                map.add(i);
                fullRows.add(null);
            }
        }

        int sourcePosition(int position) {
            return position >= 0 && position < map.size() ? map.get(position) : FILLER;
        }

        @Override
        public int getCount() {
            return map.size();
        }

        @Override
        public Object getItem(int position) {
            int item = sourcePosition(position);
            return item >= 0 ? source.getItem(item) : null;
        }

        @Override
        public long getItemId(int position) {
            int item = sourcePosition(position);
            return item >= 0 ? source.getItemId(item) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int item = sourcePosition(position);
            return item >= 0 && source.isEnabled(item);
        }

        @Override
        public int getViewTypeCount() {
            return (source == null ? 1 : source.getViewTypeCount()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = sourcePosition(position);
            int own = getViewTypeCount() - 2;
            if (item >= 0) {
                return source.getItemViewType(item);
            }
            return item == FULL_ROW ? own : own + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int item = sourcePosition(position);
            if (item >= 0) {
                return source.getView(item, convertView, parent);
            }
            if (item == FULL_ROW) {
                FullRowCell cell = convertView instanceof FullRowCell ? (FullRowCell) convertView
                        : new FullRowCell(parent.getContext());
                Object row = fullRows.get(position);
                View shown = row instanceof Integer
                        ? ((StickyGridHeadersSimpleAdapter) source).getHeaderView((Integer) row,
                                cell.getChildCount() == 1 ? cell.getChildAt(0) : null, cell)
                        : (View) row;
                cell.show(shown);
                lastCell = cell;
                lastCellPosition = position;
                return cell;
            }
            FillerCell filler = convertView instanceof FillerCell ? (FillerCell) convertView
                    : new FillerCell(parent.getContext());
            int rowStart = position - position % columns;
            filler.rowCell = rowStart == lastCellPosition ? lastCell : null;
            return filler;
        }
    }
}
