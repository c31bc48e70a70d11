// Stand-in for HListView's AdapterView base (it.sephiroth HListView, not served by a registry here).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView here, where HListView's AdapterView extends ViewGroup and scrolls itself.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    /** HListView's item-click callback. */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
