// Stand-in for com.evrencoskun.library:tableview (not served by the registry; the old API whose
// constructor takes a Context): holds the column headers, row headers and cells of a TableView and
// creates and binds their views through the subclass.
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.CellRecyclerViewAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.ColumnHeaderRecyclerViewAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.RowHeaderRecyclerViewAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {

    protected Context mContext;
    private final ColumnHeaderRecyclerViewAdapter<CH> mColumnHeaderRecyclerViewAdapter;
    private final RowHeaderRecyclerViewAdapter<RH> mRowHeaderRecyclerViewAdapter;
    private final CellRecyclerViewAdapter<C> mCellRecyclerViewAdapter;
    private TableView mTableView;
    private View mCornerView;

    public AbstractTableAdapter(Context context) {
        mContext = context;
        mColumnHeaderRecyclerViewAdapter = new ColumnHeaderRecyclerViewAdapter<>(this);
        mRowHeaderRecyclerViewAdapter = new RowHeaderRecyclerViewAdapter<>(this);
        mCellRecyclerViewAdapter = new CellRecyclerViewAdapter<>(this);
    }

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);

    public abstract int getCellItemViewType(int rowPosition, int columnPosition);

    public abstract View onCreateCornerView();

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel,
            int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder,
            Object columnHeaderItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel,
            int rowPosition);

    /** Called by TableView.setAdapter. */
    public void setTableView(TableView tableView) {
        mTableView = tableView;
        updateCornerView();
    }

    public TableView getTableView() {
        return mTableView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        if (mTableView != null) {
            mTableView.getColumnHeaderLayoutManager().clearCache();
        }
        mColumnHeaderRecyclerViewAdapter.setItems(columnHeaderItems);
        mRowHeaderRecyclerViewAdapter.setItems(rowHeaderItems);
        mCellRecyclerViewAdapter.setItems(cellItems);
        updateCornerView();
    }

    /** The corner sits over the row headers' column while there are headers in both directions. */
    private void updateCornerView() {
        boolean hasHeaders = mColumnHeaderRecyclerViewAdapter.getItemCount() > 0
                && mRowHeaderRecyclerViewAdapter.getItemCount() > 0;
        if (mCornerView == null && hasHeaders && mTableView != null) {
            mCornerView = onCreateCornerView();
            if (mCornerView != null) {
                mTableView.addView(mCornerView, new FrameLayout.LayoutParams(mTableView.getRowHeaderWidth(),
                        mTableView.getColumnHeaderRecyclerView().getHeight()));
            }
        } else if (mCornerView != null) {
            mCornerView.setVisibility(hasHeaders ? View.VISIBLE : View.GONE);
        }
    }

    public View getCornerView() {
        return mCornerView;
    }

    public ColumnHeaderRecyclerViewAdapter<CH> getColumnHeaderRecyclerViewAdapter() {
        return mColumnHeaderRecyclerViewAdapter;
    }

    public RowHeaderRecyclerViewAdapter<RH> getRowHeaderRecyclerViewAdapter() {
        return mRowHeaderRecyclerViewAdapter;
    }

    public CellRecyclerViewAdapter<C> getCellRecyclerViewAdapter() {
        return mCellRecyclerViewAdapter;
    }

    public CH getColumnHeaderItem(int position) {
        return mColumnHeaderRecyclerViewAdapter.getItem(position);
    }

    public C getCellItem(int columnPosition, int rowPosition) {
        List<C> row = mCellRecyclerViewAdapter.getItem(rowPosition);
        return row != null && columnPosition >= 0 && columnPosition < row.size() ? row.get(columnPosition) : null;
    }

    /** Removes itemCount rows from rowPositionStart on: their headers and their cells. */
    public void removeRowRange(int rowPositionStart, int itemCount) {
        mCellRecyclerViewAdapter.deleteItemRange(rowPositionStart, itemCount);
        mRowHeaderRecyclerViewAdapter.deleteItemRange(rowPositionStart, itemCount);
    }

    public final void notifyDataSetChanged() {
        mColumnHeaderRecyclerViewAdapter.notifyDataSetChanged();
        mRowHeaderRecyclerViewAdapter.notifyDataSetChanged();
        mCellRecyclerViewAdapter.notifyCellDataSetChanged();
    }
}
