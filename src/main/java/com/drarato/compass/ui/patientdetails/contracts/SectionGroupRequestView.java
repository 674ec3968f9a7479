/*
 * Listener contract for fetching a section group by patient, facility, type, key and type id.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.ui.RequestPresenter;

public interface SectionGroupRequestView extends RequestPresenter.Listener {
    void getSectionGroup(String patientId, String facility, String type, String key, int typeId);
}
