/*
 * Callbacks the presenter uses to show the visible table, the number of accordions, or an empty
 * state.
 */
package com.drarato.compass.ui.prescription.delayorder;

import com.drarato.compass.ui.RequestView;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;

public interface PrescriptionView extends RequestView {

    void showVisibleData(TableViewData tableViewData, boolean anticoag);

    void showAccordionCount(int accordionCount);

    void showEmpty();

}
