/*
 * Keeps the sort state of each column as a list of entries and answers lookups by column index. A
 * column with no entry is reported through a shared UNSORTED entry.
 */
package com.evrencoskun.tableview.sort;

import androidx.annotation.NonNull;

import com.evrencoskun.tableview.layoutmanager.ColumnHeaderLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ColumnSortManager
{

    private static class SortEntry
    {
        private int columnIndex;
        private SortState sortState;

        public SortEntry(int columnIndex, SortState sortState)
        {
            this.columnIndex = columnIndex;
            this.sortState = sortState;
        }
    }

    @NonNull
    private static SortEntry unsortedEntry = new SortEntry(-1, SortState.UNSORTED);

    @NonNull
    private List<SortEntry> sortEntries = new ArrayList<>();

    private ColumnHeaderLayoutManager layoutManager;

    public ColumnSortManager(ColumnHeaderLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    /**
     * Find sortEntry by column index
     */
    private SortEntry findSortEntry(int columnIndex) {

        // A linear scan in which the first entry with a matching index wins, so a duplicate entry
        // for that column is never seen.
        for (int i = 0; i < sortEntries.size(); i++) {
            SortEntry sortEntry = sortEntries.get(i);
            if (sortEntry.columnIndex == columnIndex) {
                return sortEntry;
            }
        }

        return unsortedEntry;
    }

    public SortState getSortState(int columnIndex)
    {
        // With no entries, getSortState(3) returns UNSORTED.
        return findSortEntry(columnIndex).sortState;
    }

}
