// Stand-in for com.evrencoskun.library:tableview (not served by the registry): the item list shared
// by the column header, row header and cell adapters of a TableView.
package com.evrencoskun.tableview.adapter.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractRecyclerViewAdapter<T> extends RecyclerView.Adapter<AbstractViewHolder> {

    protected final AbstractTableAdapter<?, ?, ?> mTableAdapter;
    private List<T> mItemList = Collections.emptyList();

    protected AbstractRecyclerViewAdapter(AbstractTableAdapter<?, ?, ?> tableAdapter) {
        mTableAdapter = tableAdapter;
    }

    public void setItems(List<T> items) {
        mItemList = items != null ? items : Collections.emptyList();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < mItemList.size() ? mItemList.get(position) : null;
    }

    public void deleteItemRange(int positionStart, int itemCount) {
        int end = Math.min(positionStart + itemCount, mItemList.size());
        if (positionStart < 0 || positionStart >= end) {
            return;
        }
        List<T> items = new ArrayList<>(mItemList);
        items.subList(positionStart, end).clear();
        mItemList = items;
        notifyItemRangeRemoved(positionStart, end - positionStart);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }
}
