/*
 * View contract for an allergy screen: loading toggles, a table given as a cell matrix plus a
 * separate sticky column of text cells, and the plain list of allergy items.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.patientdetail.AllergiesResponse;
import com.drarato.compass.ui.RequestView;
import com.drarato.compass.ui.custom.tableview.model.TableCell;
import com.drarato.compass.ui.custom.tableview.model.TextCell;

import java.util.List;

public interface AllergiesTableView extends RequestView {
    void showLoading();

    void hideLoading();

    void showAllergyTable(List<List<TableCell>> matrix, List<TextCell> stickyColumn);

    void showAllergyItems(List<AllergiesResponse.ReturnObject> allergyItems);
}
