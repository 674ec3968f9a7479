// Stand-in for com.evrencoskun.library:tableview (not served by the registry): the rows of the
// cell grid, each a horizontal RecyclerView of that row's cells.
package com.evrencoskun.tableview.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

public class CellRecyclerViewAdapter<C> extends AbstractRecyclerViewAdapter<List<C>> {

    public CellRecyclerViewAdapter(AbstractTableAdapter<?, ?, C> tableAdapter) {
        super(tableAdapter);
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView row = new RecyclerView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setLayoutManager(new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, false));
        row.setAdapter(new CellRowRecyclerViewAdapter<>(mTableAdapter));
        return new RowViewHolder(row);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        RecyclerView row = (RecyclerView) holder.itemView;
        ((CellRowRecyclerViewAdapter<C>) row.getAdapter()).setRow(position, getItem(position));
    }

    /** Binds every row and every cell again. */
    public void notifyCellDataSetChanged() {
        notifyDataSetChanged();
    }

    private static class RowViewHolder extends AbstractViewHolder {
        RowViewHolder(RecyclerView row) {
            super(row);
        }
    }
}
