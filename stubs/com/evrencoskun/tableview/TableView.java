// Stand-in for com.evrencoskun.library:tableview (not served by the registry): a table laid out
// with RecyclerViews, a row of column headers, a column of row headers, a corner view over the row
// headers and the cell grid, scrolling together, with click and long-press callbacks.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.handler.ScrollHandler;
import com.evrencoskun.tableview.layoutmanager.ColumnHeaderLayoutManager;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.ColumnSortManager;
import com.evrencoskun.tableview.sort.SortState;

public class TableView extends FrameLayout {

    private static final int DEFAULT_ROW_HEADER_WIDTH_DP = 100;

    private final RecyclerView mColumnHeaderRecyclerView;
    private final RecyclerView mRowHeaderRecyclerView;
    private final RecyclerView mCellRecyclerView;
    private final ColumnHeaderLayoutManager mColumnHeaderLayoutManager;
    private final ColumnSortManager mColumnSortManager;
    private final ScrollHandler mScrollHandler;
    private AbstractTableAdapter<?, ?, ?> mTableAdapter;
    private ITableViewListener mTableViewListener;
    private int mRowHeaderWidth;
    private boolean mHasFixedWidth;
    private boolean mIgnoreSelectionColors;
    // Set while one list is moved to follow another, so the moves do not echo back.
    private boolean mSyncingScroll;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRowHeaderWidth = Math.round(DEFAULT_ROW_HEADER_WIDTH_DP * getResources().getDisplayMetrics().density);

        mColumnHeaderLayoutManager = new ColumnHeaderLayoutManager(context);
        mColumnHeaderRecyclerView = new RecyclerView(context);
        mColumnHeaderRecyclerView.setLayoutManager(mColumnHeaderLayoutManager);
        LayoutParams columnHeaderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        columnHeaderParams.leftMargin = mRowHeaderWidth;
        addView(mColumnHeaderRecyclerView, columnHeaderParams);

        mRowHeaderRecyclerView = new RecyclerView(context);
        mRowHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRowHeaderRecyclerView, new LayoutParams(mRowHeaderWidth, LayoutParams.MATCH_PARENT));

        mCellRecyclerView = new RecyclerView(context);
        mCellRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        LayoutParams cellParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cellParams.leftMargin = mRowHeaderWidth;
        addView(mCellRecyclerView, cellParams);

        mColumnSortManager = new ColumnSortManager(mColumnHeaderLayoutManager);
        mScrollHandler = new ScrollHandler(this);

        mRowHeaderRecyclerView.addOnScrollListener(mVerticalSync);
        mCellRecyclerView.addOnScrollListener(mVerticalSync);
        mColumnHeaderRecyclerView.addOnScrollListener(mHorizontalSync);
        mColumnHeaderRecyclerView.addOnItemTouchListener(new ItemGestures(mColumnHeaderRecyclerView, false));
        mRowHeaderRecyclerView.addOnItemTouchListener(new ItemGestures(mRowHeaderRecyclerView, false));
        mCellRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerView row = (RecyclerView) view;
                if (row.getTag() == null) {
                    row.setTag(Boolean.TRUE);
                    row.addOnScrollListener(mHorizontalSync);
                    row.addOnItemTouchListener(new ItemGestures(row, true));
                }
                alignWithColumnHeaders(row);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> tableAdapter) {
        mTableAdapter = tableAdapter;
        if (tableAdapter == null) {
            return;
        }
        mColumnHeaderRecyclerView.setAdapter(tableAdapter.getColumnHeaderRecyclerViewAdapter());
        mRowHeaderRecyclerView.setAdapter(tableAdapter.getRowHeaderRecyclerViewAdapter());
        mCellRecyclerView.setAdapter(tableAdapter.getCellRecyclerViewAdapter());
        tableAdapter.setTableView(this);
    }

    public AbstractTableAdapter<?, ?, ?> getAdapter() {
        return mTableAdapter;
    }

    public void setTableViewListener(ITableViewListener tableViewListener) {
        mTableViewListener = tableViewListener;
    }

    public ITableViewListener getTableViewListener() {
        return mTableViewListener;
    }

    public RecyclerView getColumnHeaderRecyclerView() {
        return mColumnHeaderRecyclerView;
    }

    public RecyclerView getRowHeaderRecyclerView() {
        return mRowHeaderRecyclerView;
    }

    public RecyclerView getCellRecyclerView() {
        return mCellRecyclerView;
    }

    public ColumnHeaderLayoutManager getColumnHeaderLayoutManager() {
        return mColumnHeaderLayoutManager;
    }

    public int getRowHeaderWidth() {
        return mRowHeaderWidth;
    }

    /** Widens the row header column, and the corner over it, and moves the other lists beside it. */
    public void setRowHeaderWidth(int rowHeaderWidth) {
        mRowHeaderWidth = rowHeaderWidth;
        mRowHeaderRecyclerView.getLayoutParams().width = rowHeaderWidth;
        ((MarginLayoutParams) mColumnHeaderRecyclerView.getLayoutParams()).leftMargin = rowHeaderWidth;
        ((MarginLayoutParams) mCellRecyclerView.getLayoutParams()).leftMargin = rowHeaderWidth;
        View corner = mTableAdapter != null ? mTableAdapter.getCornerView() : null;
        if (corner != null) {
            corner.getLayoutParams().width = rowHeaderWidth;
        }
        requestLayout();
    }

    public boolean hasFixedWidth() {
        return mHasFixedWidth;
    }

    /** With fixed widths, cells keep the widths their holders give them. */
    public void setHasFixedWidth(boolean hasFixedWidth) {
        mHasFixedWidth = hasFixedWidth;
    }

    /** When ignored, a clicked cell is not marked selected. */
    public void setIgnoreSelectionColors(boolean ignoreSelectionColors) {
        mIgnoreSelectionColors = ignoreSelectionColors;
    }

    public SortState getSortingStatus(int column) {
        return mColumnSortManager.getSortState(column);
    }

    public void scrollToColumnPosition(int column) {
        mColumnHeaderLayoutManager.scrollToPositionWithOffset(column, 0);
        for (int i = 0; i < mCellRecyclerView.getChildCount(); i++) {
            RecyclerView row = (RecyclerView) mCellRecyclerView.getChildAt(i);
            ((LinearLayoutManager) row.getLayoutManager()).scrollToPositionWithOffset(column, 0);
        }
    }

    public ScrollHandler getScrollHandler() {
        return mScrollHandler;
    }

    /** Forgets the measured column widths and lays the headers and cells out again. */
    public void remeasureColumnsWidth() {
        mColumnHeaderLayoutManager.clearCache();
        mColumnHeaderLayoutManager.requestLayout();
        for (int i = 0; i < mCellRecyclerView.getChildCount(); i++) {
            mCellRecyclerView.getChildAt(i).requestLayout();
        }
        requestLayout();
    }

    /** Scrolls the table sideways when needed so the whole column is on screen. */
    public void showColumn(int column) {
        int first = mColumnHeaderLayoutManager.findFirstCompletelyVisibleItemPosition();
        int last = mColumnHeaderLayoutManager.findLastCompletelyVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || column < first || column > last) {
            scrollToColumnPosition(column);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rows and the corner start below the column headers, whose height is their content's.
        if (mColumnHeaderRecyclerView.getParent() == this) {
            measureChildWithMargins(mColumnHeaderRecyclerView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int headerHeight = mColumnHeaderRecyclerView.getMeasuredHeight();
            ((MarginLayoutParams) mRowHeaderRecyclerView.getLayoutParams()).topMargin = headerHeight;
            ((MarginLayoutParams) mCellRecyclerView.getLayoutParams()).topMargin = headerHeight;
            View corner = mTableAdapter != null ? mTableAdapter.getCornerView() : null;
            if (corner != null) {
                corner.getLayoutParams().height = headerHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Scrolls a row of cells to the column headers' horizontal position. */
    private void alignWithColumnHeaders(RecyclerView row) {
        int first = mColumnHeaderLayoutManager.findFirstVisibleItemPosition();
        View header = mColumnHeaderLayoutManager.findViewByPosition(first);
        if (header == null) {
            return;
        }
        int offset = mColumnHeaderLayoutManager.getDecoratedLeft(header) - mColumnHeaderRecyclerView.getPaddingLeft();
        ((LinearLayoutManager) row.getLayoutManager()).scrollToPositionWithOffset(first, offset);
    }

    private final RecyclerView.OnScrollListener mVerticalSync = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                otherVertical(recyclerView).stopScroll();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mSyncingScroll || dy == 0) {
                return;
            }
            mSyncingScroll = true;
            otherVertical(recyclerView).scrollBy(0, dy);
            mSyncingScroll = false;
        }
    };

    private RecyclerView otherVertical(RecyclerView recyclerView) {
        return recyclerView == mCellRecyclerView ? mRowHeaderRecyclerView : mCellRecyclerView;
    }

    /** Keeps the column headers and every row of cells at the same horizontal position. */
    private final RecyclerView.OnScrollListener mHorizontalSync = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                forEachHorizontal(recyclerView, other -> other.stopScroll());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mSyncingScroll || dx == 0) {
                return;
            }
            mSyncingScroll = true;
            forEachHorizontal(recyclerView, other -> other.scrollBy(dx, 0));
            mSyncingScroll = false;
        }
    };

    private interface RecyclerAction {
        void run(RecyclerView recyclerView);
    }

    private void forEachHorizontal(RecyclerView except, RecyclerAction action) {
        if (mColumnHeaderRecyclerView != except) {
            action.run(mColumnHeaderRecyclerView);
        }
        for (int i = 0; i < mCellRecyclerView.getChildCount(); i++) {
            RecyclerView row = (RecyclerView) mCellRecyclerView.getChildAt(i);
            if (row != except) {
                action.run(row);
            }
        }
    }

    private void selectCell(View cellView) {
        forEachHorizontal(mColumnHeaderRecyclerView, row -> {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setSelected(row.getChildAt(i) == cellView);
            }
        });
    }

    /** Turns taps and long presses on the items of one list into listener calls. */
    private class ItemGestures extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {
        private final RecyclerView mRecyclerView;
        private final boolean mCells;
        private final GestureDetector mDetector;

        ItemGestures(RecyclerView recyclerView, boolean cells) {
            mRecyclerView = recyclerView;
            mCells = cells;
            mDetector = new GestureDetector(recyclerView.getContext(), this);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            dispatch(e, false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            dispatch(e, true);
        }

        private void dispatch(MotionEvent e, boolean longPress) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child == null || mTableViewListener == null) {
                return;
            }
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (mCells) {
                int row = mCellRecyclerView.getChildAdapterPosition(mRecyclerView);
                if (!mIgnoreSelectionColors) {
                    selectCell(child);
                }
                if (longPress) {
                    mTableViewListener.onCellLongPressed(holder, position, row);
                } else {
                    mTableViewListener.onCellClicked(holder, position, row);
                }
            } else if (mRecyclerView == mColumnHeaderRecyclerView) {
                if (longPress) {
                    mTableViewListener.onColumnHeaderLongPressed(holder, position);
                } else {
                    mTableViewListener.onColumnHeaderClicked(holder, position);
                }
            } else if (longPress) {
                mTableViewListener.onRowHeaderLongPressed(holder, position);
            } else {
                mTableViewListener.onRowHeaderClicked(holder, position);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            mDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
