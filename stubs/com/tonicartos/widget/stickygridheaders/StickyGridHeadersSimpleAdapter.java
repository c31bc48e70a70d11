// Stand-in for StickyGridHeaders' StickyGridHeadersSimpleAdapter: a list adapter whose items are grouped under header views.
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /** Items with the same id in a row share one header. */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
