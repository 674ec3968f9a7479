/*
 * Request view that receives CompBasicNotes entries as the ReturnObject items of a
 * CompBasicNotesResponse.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.patientdetail.CompBasicNotesResponse;
import com.drarato.compass.ui.RequestView;

import java.util.List;

public interface CompBasicNotesView extends RequestView {

    public abstract void showCompBasicNotes(List<CompBasicNotesResponse.ReturnObject> compBasicNotes);

}
