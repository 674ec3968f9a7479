/*
 * Request view that receives a whole PrescriptionResponse, the result type that
 * PrescriptionRequest emits.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.prescription.PrescriptionResponse;
import com.drarato.compass.ui.RequestView;

public interface PrescriptionView extends RequestView {

    public abstract void showPrescription(PrescriptionResponse prescriptionResponse);
}
