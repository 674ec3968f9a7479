/*
 * Request view that is handed a complete SectionGroupResponse to display.
 */
package com.drarato.compass.ui.patientdetails.contracts;

import com.drarato.compass.network.response.sectiongroup.SectionGroupResponse;
import com.drarato.compass.ui.RequestView;

public interface SectionGroupView extends RequestView {

    public void showSectionGroup(SectionGroupResponse sectionGroupResponse);
}
