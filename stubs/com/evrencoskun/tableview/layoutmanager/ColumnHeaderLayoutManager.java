// Stand-in for com.evrencoskun.library:tableview (not served by the registry): lays the column
// headers out in a row and remembers the width of each, which cells follow unless the table has
// fixed widths.
package com.evrencoskun.tableview.layoutmanager;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ColumnHeaderLayoutManager extends LinearLayoutManager {

    private final SparseIntArray cachedWidths = new SparseIntArray();

    public ColumnHeaderLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
        super.measureChildWithMargins(child, widthUsed, heightUsed);
        cachedWidths.put(getPosition(child), child.getMeasuredWidth());
    }

    /** The measured width of the column's header, or 0 when it has not been laid out yet. */
    public int getCacheWidth(int column) {
        return cachedWidths.get(column, 0);
    }

    public void clearCache() {
        cachedWidths.clear();
    }
}
