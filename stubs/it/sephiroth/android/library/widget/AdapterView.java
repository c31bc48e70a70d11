// Stand-in for HListView's AdapterView base (it.sephiroth HListView, not served by a registry here).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    private u onItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(u listener) {
        onItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        onItemClickListener.a(this, view, position, id);
        return true;
    }
}
