/*
 * Callback for actions on note sections, tagged by a SectionType with five kinds, passing the
 * Child and extra string data.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.network.response.prescription.Child;

public interface NoteSectionListener {

    enum SectionType {
        Overview,
        SubTitle,
        HorizontalList,
        SubTitle2,
        Information
    }

    void onSectionAction(SectionType type, Child child, final String extraData);
}
