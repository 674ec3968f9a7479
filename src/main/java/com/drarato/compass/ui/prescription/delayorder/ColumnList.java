/*
 * Ordered list of column records whose positions match the table's column headers. addColumn
 * appends a record whose index equals its position, and setColumnVisible changes one record by
 * that position.
 */
package com.drarato.compass.ui.prescription.delayorder;

import java.util.ArrayList;

public class ColumnList {

    public ArrayList<ColumnItem> columns = new ArrayList<ColumnItem>();

    public void addColumn(String type, boolean visible) {

        ColumnItem column = new ColumnItem(columns.size(),type);
        // Only the exact text "Column Header" counts as a plain header; every other kind is
        // flagged as not a header.
        if (type.contentEquals("Column Header")) {
            column.setHeader(true);
        }
        else {
            column.setHeader(false);
        }
        columns.add(column);
        // The new record is always the last element, so its position is size minus one.
        setColumnVisible(columns.size()-1, visible);

    }

    public void setColumnVisible(int index, boolean visible) {

        // Out-of-range positions are ignored without error.
        if (index >=0 && index < columns.size()) {
            ColumnItem column = columns.get(index);
            column.setVisible(visible);
            columns.set(index, column);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ColumnItem column: columns) {
            sb.append(column);
            sb.append("\n");
        }
        return sb.toString();
    }
}
