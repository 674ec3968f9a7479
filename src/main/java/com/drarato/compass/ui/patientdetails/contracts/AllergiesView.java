/*
 * Listener contract that both starts an allergy lookup by patient id and receives the result. Its
 * row accessor is @NonNull, so callers need no null check on the returned list.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import androidx.annotation.NonNull;

import com.drarato.compass.network.response.patientdetail.AllergiesResponse;
import com.drarato.compass.ui.RequestPresenter;
import com.drarato.compass.ui.custom.tableview.model.DataCell;

import java.util.List;

public interface AllergiesView extends RequestPresenter.Listener {

    public abstract void showAllergies(List<AllergiesResponse.ReturnObject> allergies);

    public abstract void getAllergiesInfo(String patientId);

    @NonNull
    public abstract List<DataCell> getAllergyRows();

}
