// Stand-in for HListView's item-click callback (it.sephiroth HListView, not served by a registry here).
package it.sephiroth.android.library.widget;

import android.view.View;

public interface u {
    void a(AdapterView<?> parent, View view, int position, long id);
}
