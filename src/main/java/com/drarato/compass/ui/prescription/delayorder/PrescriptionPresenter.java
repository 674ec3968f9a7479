/*
 * Contract for a presenter that turns a list of prescription sections into table data. It keeps a
 * full copy and a visible copy, and shows or hides accordion columns all at once or one at a time.
 */
package com.drarato.compass.ui.prescription.delayorder;

import com.drarato.compass.network.response.prescription.Child;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.decorations.BooleanListener;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;

import java.util.List;

public interface PrescriptionPresenter extends RequestPresenter.Listener {

    void setData(List<Child> spansChild, boolean anticoag);

    TableViewData getAllData();

    TableViewData getVisibleData();

    void expandAll();

    void collapseAll();

    boolean toggleAccordion(int pos);

    void setToggleListener(BooleanListener toggleEvents);
}
