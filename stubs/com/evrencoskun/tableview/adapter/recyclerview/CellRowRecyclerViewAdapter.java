// Stand-in for com.evrencoskun.library:tableview (not served by the registry): the cells of one
// row, created and bound by the table adapter.
package com.evrencoskun.tableview.adapter.recyclerview;

import android.view.ViewGroup;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

public class CellRowRecyclerViewAdapter<C> extends AbstractRecyclerViewAdapter<C> {

    private int mRowPosition;

    public CellRowRecyclerViewAdapter(AbstractTableAdapter<?, ?, C> tableAdapter) {
        super(tableAdapter);
    }

    public void setRow(int rowPosition, List<C> cells) {
        mRowPosition = rowPosition;
        setItems(cells);
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mTableAdapter.onCreateCellViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.itemView.setSelected(false);
        mTableAdapter.onBindCellViewHolder(holder, getItem(position), position, mRowPosition);
        TableView tableView = mTableAdapter.getTableView();
        if (tableView != null && !tableView.hasFixedWidth()) {
            // Without fixed widths a cell takes the width of its column's header.
            int width = tableView.getColumnHeaderLayoutManager().getCacheWidth(position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (width > 0 && params != null && params.width != width) {
                params.width = width;
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mTableAdapter.getCellItemViewType(mRowPosition, position);
    }
}
