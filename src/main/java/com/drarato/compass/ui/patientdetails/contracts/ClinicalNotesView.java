/*
 * Request view that receives clinical notes as the ReturnObject entries of a
 * ClinicalNotesResponse.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse;
import com.drarato.compass.ui.RequestView;

import java.util.List;

public interface ClinicalNotesView extends RequestView {

    public abstract void showClinicalNotes(List<ClinicalNotesResponse.ReturnObject> clinicalNotes);

}
