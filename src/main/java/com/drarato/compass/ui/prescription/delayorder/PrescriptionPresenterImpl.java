/*
 * Builds table data from prescription sections and controls which columns are shown. setData runs
 * buildSections, which fills allData with row headers, column headers and row cells; on the first
 * call it also records one ColumnItem per column header in columns, and initAccordionVisibility
 * then picks the starting visibility. refreshVisibleData copies the visible columns of allData
 * into visibleData by matching positions, so column records, column headers and each row's cells
 * must stay in the same order. expandAll, collapseAll and toggleAccordion only change column
 * visibility and then refresh visibleData. The toggle listener has to be set before
 * toggleAccordion is called while accordions exist.
 */
package com.drarato.compass.ui.prescription.delayorder;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarato.compass.application.performance.PageTracker;
import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.decorations.BooleanListener;
import com.drarato.compass.ui.custom.tableview.model.DataCell;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.requests.ElementType;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;
import com.drarato.compass.util.AndroidUtils;
import com.drarato.compass.util.AnalyticsTracker;
import com.drarato.compass.util.DateUtils;
import com.drarato.compass.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionPresenterImpl extends RequestPresenter implements PrescriptionPresenter {

    private final PrescriptionView view;
    /**
     * One record per column header, in header order. It is built only during the first setData and
     * reused afterwards, so later data updates keep the current visibility.
     */
    private ColumnList columns;
    /**
     * Filtered view of allData with hidden columns removed; its row header list is the same list
     * object as allData's.
     */
    private TableViewData visibleData;
    private TableViewData allData;
    /**
     * Becomes true at the end of the first initAccordionVisibility. Until then, addColumnHeaders
     * adds column records and counts accordions.
     */
    private boolean initialized;
    /**
     * Number of accordion headers that received a values column; it is counted only before
     * initialization, so it reflects the first data set.
     */
    private int accordionCount;
    /**
     * Receives onToggled after a single toggle leaves every accordion values column shown (false)
     * or none shown (true).
     */
    private BooleanListener tableView;

    public PrescriptionPresenterImpl(Context context, PrescriptionView view, PageTracker pageTracker, SchedulerTransformers schedulerTransformers) {
        super(context, pageTracker, schedulerTransformers);
        this.view = view;
        columns = new ColumnList();
        visibleData = new TableViewData(null,null,null,null);
        allData = new TableViewData(null,null,null,null);
        this.initialized = false;
        this.accordionCount = 0;
    }

    @Override
    public void setData(List<Child> children, boolean anticoag) {

        // At least two sections are required; a null, empty or one-element list shows the empty
        // state instead.
        if (hasMultipleChildren(children)) {
            buildSections(children);
            // Starting visibility is chosen only once, so later data keeps whatever columns are
            // currently shown.
            if (!initialized) {
                initAccordionVisibility();
            }
            refreshVisibleData();
            view.showVisibleData(getVisibleData(), anticoag);
        }
        else {
            view.showEmpty();
        }
    }

    @Override
    public TableViewData getAllData() {
        return allData;
    }

    @Override
    public TableViewData getVisibleData() {
        return visibleData;
    }

    @Override
    public void expandAll() {
            setAccordionsExpanded(true);
    }

    @Override
    public void collapseAll() {
        setAccordionsExpanded(false);
    }

    @Override
    public boolean toggleAccordion(int pos) {

        // With no accordions there is nothing to toggle, and the listener is not called.
        if (accordionCount==0) return false;

        // pos counts visible columns from zero, and the loop finds the position in columns of the
        // pos-th visible one. Example: with visibility [shown, hidden, shown] and pos 1, the count
        // first reaches 2 at i 2.
        int accCount = 0;
        boolean done = false;
        int columnTargetID = -1;
        for (int i=0; i<columns.columns.size(); i++) {

            if (columns.columns.get(i).isVisible()) accCount++;

            if (accCount == (pos+1)) {
                columnTargetID = i;
                break;
            }
        }

        if (columnTargetID>=0 && columnTargetID<= (columns.columns.size()-1)) {

            // A shown header is swapped for the values column right after it, and a shown values
            // column is swapped back for the header right before it. done stays false when the
            // target is a plain column or the neighbour is not its pair.
            if (columns.columns.get(columnTargetID).getType().contentEquals("Accordion Column Header")
                    && columnTargetID < columns.columns.size()-1) {

                ColumnItem column1 = columns.columns.get(columnTargetID);
                ColumnItem column2 = columns.columns.get(columnTargetID + 1);
                if (column2.getType().contentEquals("Accordion Column Values")) {
                    done = true;
                    column1.setVisible(false);
                    column2.setVisible(true);
                }
            }
            else if (columns.columns.get(columnTargetID).getType().contentEquals("Accordion Column Values")) {

                ColumnItem column1 = columns.columns.get(columnTargetID-1);
                ColumnItem column2 = columns.columns.get(columnTargetID);
                if (column1.getType().contentEquals("Accordion Column Header")) {
                    done = true;
                    column1.setVisible(true);
                    column2.setVisible(false);
                }
            }
        }

        // After each toggle the listener hears about the whole set: false when all values columns
        // are shown, true when none are, and nothing in a mixed state.
        if (allAccordionsExpanded()) {
            tableView.onToggled(false);
        }
        if (allAccordionsCollapsed()) {
            tableView.onToggled(true);
        }
        // The refresh runs even when nothing was toggled.
        refreshVisibleData();

        return done;
    }

    @Override
    public void setToggleListener(BooleanListener listener) {
        this.tableView = listener;
    }

    @Override
    public void retryRequest(String hash) {

    }

    /**
     * Walks the children of a column-header section and appends one header cell per column. Before
     * initialization, each cell added is matched by one ColumnItem, which keeps positions aligned
     * with the cells. Children with a null value and element types other than the two header kinds
     * are skipped.
     */
    private void addColumnHeaders(List<DataCell> columnHeaderList, Child sectionResult) {

        TableCell item;
        List<Child> children = sectionResult.getChildren();

        if (!AndroidUtils.isNullOrEmpty(children)) {

            for (Child result : children) {

                if (result.getValue() == null) continue;

                switch (ElementType.fromValue(result.getSectionControlTypeID())) {
                    case ColumnHeader:
                        item = new DataCell(result.getValue());
                        item.setPinned(false);
                        item.setChecked(false);
                        columnHeaderList.add((DataCell) item);
                        if (!initialized) columns.addColumn("Column Header",false);
                        break;
                    // Accordion headers are pinned, unlike plain headers.
                    case AccordionColumnHeader:
                        item = new DataCell(result.getValue());
                        item.setPinned(true);
                        item.setChecked(false);
                        columnHeaderList.add((DataCell) item);
                        if (!initialized) columns.addColumn("Accordion Column Header",false);

                        // Only the first child's residents of the accordion-header type are used;
                        // their texts are joined with tabs and counted. Example: residents "A" and
                        // "B" give "A\tB" with width 2.
                        List<Child> values = result.getChildren();
                        if (!AndroidUtils.isNullOrEmpty(values)) {
                            List<Child> residents = values.get(0).getChildren();
                            int width = 0;
                            StringBuilder sb = new StringBuilder();
                            if (!AndroidUtils.isNullOrEmpty(residents)) {
                                for (Child resident : residents) {
                                    if (ElementType.fromValue(resident.getSectionControlTypeID()) == ElementType.AccordionColumnHeader) {
                                        if (sb.length()>0) sb.append("\t");
                                        sb.append(resident.getValue());
                                        width++;
                                    }
                                }
                            }
                            // Without such residents the accordion stays a single header column,
                            // with no values column, and is not counted.
                            if (width>0) {

                                TableCell topic = new DataCell(sb.toString());
                                topic.setChecked(true);
                                topic.setWidth(width);
                                topic.setPinned(true);

                                // The accordion header added above is the last element; it gets
                                // the same width as its values cell.
                                int last = columnHeaderList.size() - 1;
                                TableCell parent = columnHeaderList.get(last);   // parent header
                                parent.setWidth(width);
                                columnHeaderList.set(last, (DataCell) parent);

                                columnHeaderList.add((DataCell) topic);   // child header (its residents)
                                if (!initialized) {
                                    columns.addColumn("Accordion Column Values", false);
                                    accordionCount++;
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds one row per exam or lab group. The row header is the section name, and the cells are
     * one per observation plus one extra cell for each accordion value list under that
     * observation.
     */
    private void addExamSection(List<TextCell> rowHeaderList, List<List<TableCell>> cellValues, Child child) {

        String item;
        List<TableCell> cells;

        rowHeaderList.add(new TextCell(child.getSectionName()));  // exam title (row header)
        List<Child> children = child.getChildren();   // exam values (cells)

        cells = new ArrayList<>();

        if (!AndroidUtils.isNullOrEmpty(children)) {

            for (Child observation : children) {

                TableCell cell = null;

                // BPExam observations are shown as a range built from their children; without
                // children the cell stays null and the null is still added.
                if (ElementType.fromValue(observation.getSectionControlTypeID()) == ElementType.BPExam) {

                    if (!AndroidUtils.isNullOrEmpty(observation.getChildren())){
                        item = formatRange(observation);
                        cell = new TableCell(item);
                        cell.setVisible(true);
                    }
                }
                else {
                    // Other observations show their own value and are marked visible only when in
                    // range.
                    item = observation.getValue();
                    cell = new TableCell(item);
                    cell.setVisible(observation.isInRange());
                }

                cells.add(cell);

                List<Child> details = observation.getChildren();
                if (!AndroidUtils.isNullOrEmpty(details)) {

                    int width = 0;
                    String bpItem = "";
                    StringBuilder sb = new StringBuilder();
                    for (Child detail : details) {

                        switch (ElementType.fromValue(detail.getSectionControlTypeID())) {
                            case AccordionValueList:
                                List<Child> values = detail.getChildren();
                                if (!AndroidUtils.isNullOrEmpty(values)) {

                                    for (Child value : values) {

                                        // A value without children is formatted alone, with
                                        // out-of-range values wrapped in a colored font tag; a
                                        // value with two children is shown as a low / high range.
                                        int childrenCount = value.getChildren().size();

                                        switch(childrenCount) {
                                            case 0:
                                                bpItem = formatValue(value.getValue(),value.isInRange());
                                                break;
                                            case 2:
                                                bpItem = formatRange(value);
                                            case 1:
                                                break;
                                        }

                                        // Entries are joined with tabs, and a detail group of 1
                                        // appends LIV right after its entry. Example: "120" in
                                        // range, then "90" out of range, give "120\t<font
                                        // color=#FF6B6B>90</font>" with width 2.
                                        if (sb.length()>0) sb.append("\t");
                                        sb.append(bpItem);
                                        if (value.detailGroupOrDefault()==1) sb.append("LIV");
                                        width++;
                                    }
                                    // One checked cell, whose width is the number of entries,
                                    // holds the whole list.
                                    if (width>0) {
                                        TableCell latestItem = new TableCell(sb.toString());
                                        latestItem.setChecked(true);
                                        latestItem.setWidth(width);
                                        cells.add(latestItem);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
        // The row is added even when it has no cells.
        cellValues.add(cells);   // add all the exam values (cells) for the row
    }

    /**
     * Builds one row per text section. The first cell is the section's own value; when the section
     * has children, a second cell lists each suspect result reason as "date : value" on its own
     * line.
     */
    private void addTextSection(List<TextCell> rowHeaderList, List<List<TableCell>> cellValues, Child child) {

        List<TableCell> cells;
        TableCell summary;

        rowHeaderList.add(new TextCell(child.getSectionName()));  // title (row header)
        StringBuilder sb = new StringBuilder();

        cells = new ArrayList<>();
        summary = new TableCell(child.getValue());
        summary.setPinned(false);
        summary.setChecked(false);
        summary.setVisible(true);
        cells.add(summary);

        List<Child> details = child.getChildren();   // suspect result reasons

        String date = null;
        String value = "";

        if (!AndroidUtils.isNullOrEmpty(details)) {

            for (Child detail : details) {

                switch (ElementType.fromValue(detail.getSectionControlTypeID())) {
                    case SuspectResultReason:
                        date = detail.getValueDate();
                        // The date is reformatted to the short month and year pattern. A null date
                        // or value becomes empty text, so the line keeps its separator. Example: a
                        // null date with value "x" gives " : x\n".
                        date = DateUtils.reformatDate(date, DateUtils.DatePattern.MONTH_SHORT_YEAR) ;
                        if (date==null) date = "";
                        value = detail.getValue();
                        if (value==null)  value  = "";
                        sb.append(date);
                        sb.append(" : ");
                        sb.append(value);
                        sb.append("\n");
                        break;
                }
            }
            // This cell is added whenever children exist, even if none is a suspect result reason,
            // in which case its text is empty.
            summary = new TableCell(sb.toString(),String.valueOf(0),true);
            summary.setPinned(false);
            summary.setChecked(false);
            summary.setVisible(true);
            cells.add(summary);
        }
        cellValues.add(cells);
    }

    /**
     * Logs an analytics event with state on or off. Then, for each header directly followed by a
     * values column, it shows the header when expanded is true and the values column otherwise.
     * Each pair is visited from both sides with the same result. Unlike toggleAccordion, this does
     * not call the toggle listener.
     */
    private void setAccordionsExpanded(boolean expanded) {

        String state = expanded?"on":"off";
        AnalyticsTracker.Companion.getInstance().logEventWithState("details","details","toggle","expand_all",state);

        for (int i=0; i<columns.columns.size(); i++) {
            if (columns.columns.get(i).getType().contentEquals("Accordion Column Header")) {
                // A header in the last position has no values column to pair with.
                if (i==(columns.columns.size()-1)) break;
                ColumnItem column1 = columns.columns.get(i);
                ColumnItem column2 = columns.columns.get(i+1);
                if (column2.getType().contentEquals("Accordion Column Values")) {
                    column1.setVisible(expanded);
                    column2.setVisible(!expanded);
                }
            }
            else if (columns.columns.get(i).getType().contentEquals("Accordion Column Values")) {
                if (i==0) break;
                ColumnItem column1 = columns.columns.get(i-1);
                ColumnItem column2 = columns.columns.get(i);
                if (column1.getType().contentEquals("Accordion Column Header")) {
                    column1.setVisible(!expanded);
                    column2.setVisible(expanded);
                }
            }
        }
        refreshVisibleData();
    }

    /**
     * True when no values column is shown, including when there are none.
     */
    private boolean allAccordionsCollapsed() {

        boolean all = true;
        for (ColumnItem column:columns.columns) {
            if (column.getType().contentEquals("Accordion Column Values") && column.isVisible()) {
                all = false;
                break;
            }
        }
        return all;
    }

    /**
     * True when every values column is shown, including when there are none.
     */
    private boolean allAccordionsExpanded() {

        boolean all = true;
        for (ColumnItem column:columns.columns) {
            if (column.getType().contentEquals("Accordion Column Values") && !column.isVisible()) {
                all = false;
                break;
            }
        }
        return all;
    }

    /**
     * Reads the first two children as low and high values and formats each with its in-range flag;
     * an empty or missing value becomes an en dash. A non-empty child list must hold at least two
     * entries. Example: low "120" in range with an empty high gives "120 / –".
     */
    private String formatRange(Child child) {

        String lowDisplay;
        String highDisplay;

        List<Child> children = child.getChildren();
        if (!AndroidUtils.isNullOrEmpty(children)) {

            Child itemValue = children.get(0);
            if (!TextUtils.isEmpty(itemValue.getValue())) {
                lowDisplay = formatValue(itemValue.getValue(), itemValue.isInRange());
            }
            else {
                lowDisplay = "–";
            }

            Child itemValue2 = children.get(1);
            if (!TextUtils.isEmpty(itemValue2.getValue())) {
                highDisplay = formatValue(itemValue2.getValue(), itemValue2.isInRange());
            }
            else {
                highDisplay = "–";
            }
        }
        else {
            lowDisplay = "–";
            highDisplay = "–";
        }

        // Display a single "–" instead of " – / – " if none of the values are available
        String rangeItem;
        if (lowDisplay.contentEquals("–") && highDisplay.contentEquals("–")) {
            rangeItem = "–";
        }
        else {
            rangeItem = String.format("%s / %s", lowDisplay, highDisplay);
        }

        return rangeItem;

    }
    /**
     * Rebuilds all three lists of allData on every call. Column-header sections add header cells,
     * exam groups, lab groups and text sections each add one row, and other section types are
     * ignored.
     */
    private void buildSections(List<Child> sectionResultsChild) {

        List<TextCell> rowHeaderList = new ArrayList<>();
        List<DataCell> columnHeaderList = new ArrayList<>();
        List<List<TableCell>> cellValues = new ArrayList<>();

        if (!AndroidUtils.isNullOrEmpty(sectionResultsChild)) {

            for (Child sectionResult : sectionResultsChild) {

                switch (ElementType.fromValue(sectionResult.getSectionControlTypeID())) {
                    case ColumnHeaderTitle:
                        addColumnHeaders(columnHeaderList,sectionResult);
                        break;
                    case ExamGroup:
                    case LabGroup:
                        addExamSection(rowHeaderList,cellValues,sectionResult);
                        break;
                    case Text:
                        addTextSection(rowHeaderList,cellValues,sectionResult);
                        break;
                }
            }
        }

        // visibleData is not updated here, so refreshVisibleData has to follow.
        allData.setRowHeaderList(rowHeaderList);
        allData.setColumnHeaderList(columnHeaderList);
        allData.setCellValues(cellValues);

        // The count comes from the first data set, since accordionCount only grows before
        // initialization.
        view.showAccordionCount(accordionCount);

    }

    private boolean hasMultipleChildren(@Nullable List<Child> prescriptionDetailResponse) {
        return !AndroidUtils.isNullOrEmpty(prescriptionDetailResponse)
                && prescriptionDetailResponse.size() > 1;
    }

    /**
     * Works by position: the column record at position n decides whether header n, and cell n of
     * each row, are copied. Example: visibility [shown, hidden, shown] keeps headers 0 and 2.
     */
    public void refreshVisibleData() {

        List<DataCell> header_v = new ArrayList<>();
        List<List<TableCell>> cells_v = new ArrayList<>();

        int col = 0;
        for (ColumnItem item:columns.columns) {
            if (item.isVisible()) {
                header_v.add(allData.getColumnHeaderItems().get(col));
            }
            col++;
            // Stops once every header has been visited, so extra column records are ignored.
            if (allData.getColumnHeaderItems().size()<=col) break;
        }

        for (List<TableCell> item:allData.getCellValues()) {
            List<TableCell> row_v = new ArrayList<>();
            col = 0;
            for (ColumnItem cols:columns.columns) {
                // Rows shorter than the column list stop early and simply lose their trailing
                // columns.
                if (item.size()<=col) break;
                // cells flagged as commented are kept even when their column is hidden
                if (cols.isVisible() || item.get(col).isCommented()) {
                    row_v.add(item.get(col));
                }
                col++;
                if (item.size()<=col) break;
            }
            cells_v.add(row_v);
        }

        // Row headers are not filtered, so every row stays.
        visibleData.setRowHeaderList(allData.getRowHeaderItems());
        visibleData.setColumnHeaderList(header_v);
        visibleData.setCellValues(cells_v);

    }

    /**
     * In-range values pass through unchanged; others are wrapped in an HTML font tag with a fixed
     * color. Example: "90" out of range gives "<font color=#FF6B6B>90</font>".
     */
    private String formatValue(String value, boolean inRange) {

        if (inRange) {
            return value ;
        }
        else {
            return String.format("%s%s%s", "<font color=" + "#FF6B6B" + ">", value, "</font>" );
        }
    }

    /**
     * Sets the starting visibility: plain columns are shown, the first accordion shows its values
     * column instead of its header, and later accordions show their header with the values hidden.
     * Example: [plain, header1, values1, header2, values2] ends as [shown, hidden, shown, shown,
     * hidden].
     */
    public void initAccordionVisibility() {

        for (int i=0; i<columns.columns.size(); i++) {

            ColumnItem columnItem = columns.columns.get(i);

            if (columnItem.getType().contentEquals("Column Header")){
                columnItem.setVisible(true);
            }

            if (!initialized) {   // show the first accordion's values column instead of its header
                if (columnItem.getType().contentEquals("Accordion Column Values")) {
                    columnItem.setVisible(true);
                    // The column before a values column is always its header, because
                    // addColumnHeaders adds each values record right after its header.
                    columns.columns.get(i-1).setVisible(false);
                    // Setting the flag here sends every later column to the else branch.
                    initialized = true;
                }
                else if (columnItem.getType().contentEquals("Accordion Column Header")){
                    columnItem.setVisible(true);
                }
            }
            else {
                if (columnItem.getType().contentEquals("Accordion Column Header")) {
                    columnItem.setVisible(true);
                    if (i<columns.columns.size()-1) {
                        if (columns.columns.get(i+1).getType().contentEquals("Accordion Column Values")) {
                            // Skipping the values column leaves it hidden, as it was created.
                            i++;
                        }
                    }
                }
                else if (columnItem.getType().contentEquals("Accordion Column Values")){
                    columnItem.setVisible(true);
                    columns.columns.get(i-1).setVisible(false);
                }
            }
        }
        // The flag is also set when no accordion exists, so column records are never added again.
        initialized = true;
    }

}
