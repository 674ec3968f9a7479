/*
 * Bundles everything needed to build one dynamic container: the context, the current and parent
 * element types, and the optional Child. The Child's value holds the stored JSON, and its
 * identifiers address section updates. The bundle also carries the presenter, the optional
 * listeners, the section name and the page-load tracker.
 */
package com.drarato.compass.ui.prescription.delayorder

import android.content.Context
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.notes.view.NoteActionListener
import com.drarato.compass.ui.notes.view.NoteSectionListener
import com.drarato.compass.ui.notes.view.PrescriptionItemListener
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.PrescriptionPresenter

data class DynamicContainerParameters(
    val context: Context,
    val currentControlType: ElementType,
    val child: Child?,
    val parentControlType: ElementType,
    val presenter: PrescriptionPresenter?,
    val headerClickListener: NoteActionListener?,
    val compNotesSummaryContract: NoteSectionListener?,
    val sectionName: String,
    val quickCommentClickListener: PrescriptionItemListener?,
    val pageLoadTracker: PageTracker,
)
