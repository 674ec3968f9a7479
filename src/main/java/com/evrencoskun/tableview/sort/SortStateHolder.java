package com.evrencoskun.tableview.sort;

public class SortStateHolder {
    /**
     * This stays null until it is assigned, because no default sort state is set here.
     */
    private SortState sortState;

    /**
     * Gets the sort state.
     *
     * @return the sort state
     */
    public SortState getSortState() {
        return sortState;
    }
}
