/*
 * Row model with no members of its own, so a row carries exactly the state and behaviour of a
 * TableCell.
 */
package com.drarato.compass.ui.custom.tableview.model;

public class TableRowModel extends TableCell {
}
