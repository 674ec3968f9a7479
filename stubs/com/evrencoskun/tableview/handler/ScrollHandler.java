// Stand-in for com.evrencoskun.library:tableview (not served by the registry): reads and sets the
// table's horizontal position, as the first column shown at the start of the column headers.
package com.evrencoskun.tableview.handler;

import com.evrencoskun.tableview.TableView;

public class ScrollHandler {

    private final TableView mTableView;

    public ScrollHandler(TableView tableView) {
        mTableView = tableView;
    }

    public void scrollToColumnPosition(int column) {
        mTableView.scrollToColumnPosition(column);
    }

    /** The first column at least partly shown, or -1 before the headers are laid out. */
    public int getColumnPosition() {
        return mTableView.getColumnHeaderLayoutManager().findFirstVisibleItemPosition();
    }
}
