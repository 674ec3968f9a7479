package com.drarato.compass.ui.prescription.delayorder

import android.content.Context
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.notes.view.NoteSectionHeaderContract
import com.drarato.compass.ui.notes.view.NoteSummaryContract
import com.drarato.compass.ui.notes.view.QuickCommentClickListener
import com.drarato.compass.util.SectionControlType
import com.drarato.compass.ui.prescription.PrescriptionPresenter

/**
 * Inputs shared by dynamic prescription containers. A null child means no section data, so
 * DiagnosisNotesPresenter neither loads nor saves a section.
 */
data class DynamicContainerParameters(
    val context: Context,
    val currentControlType: SectionControlType,
    val child: Child?,
    val parentControlType: SectionControlType,
    val presenter: PrescriptionPresenter?,
    val headerClickListener: NoteSectionHeaderContract?,
    val compNotesSummaryContract: NoteSummaryContract?,
    val sectionName: String,
    val quickCommentClickListener: QuickCommentClickListener?,
    val pageLoadTracker: PageLoadTracker,
)
