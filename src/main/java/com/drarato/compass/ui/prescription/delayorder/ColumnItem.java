/*
 * Per-column record holding the column's position, its kind string and whether it is shown.
 * ColumnList creates each record with visibility off and changes it later.
 */
package com.drarato.compass.ui.prescription.delayorder;

public class ColumnItem {

    private int index;
    private String type;
    private boolean visible;
    private boolean isHeader;

    public ColumnItem(int index, String type) {

        this.index = index;
        this.type = type;
        this.visible = false;
    }

    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        // Debug text that marks visible columns with asterisks so they stand out when the list is
        // dumped.
        return "column: " + index + ", type: " + type + ", isVisible: " + (visible?"***visible***":"invisible");
    }
}
