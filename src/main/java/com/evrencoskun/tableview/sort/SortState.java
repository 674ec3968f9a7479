/*
 * Sort direction of a column; UNSORTED is reported for columns that have no entry.
 */
package com.evrencoskun.tableview.sort;

public enum SortState {
    ASCENDING, DESCENDING, UNSORTED
}
