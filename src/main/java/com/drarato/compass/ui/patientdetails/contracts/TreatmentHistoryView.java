/*
 * Request view for treatment history. It takes a prepared TableViewData with a sticky column of
 * text cells, also accepts the raw TreatmentHistoryResponse, and can hide its loading indicator.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.treatmenthistory.TreatmentHistoryResponse;
import com.drarato.compass.ui.RequestView;
import com.drarato.compass.ui.custom.tableview.model.TextCell;
import com.drarato.compass.ui.patientdetails.requests.TableViewData;

import java.util.List;

public interface TreatmentHistoryView extends RequestView {
    public abstract void showTreatmentTable(TableViewData tableViewData, List<TextCell> stickyColumn);

    public abstract void showTreatmentHistory(TreatmentHistoryResponse treatments);

    public abstract void hideLoading();
}
