/*
 * Contract the presenter uses to push a physical exam in and read entered comment and choices
 * back.
 */
package com.drarato.compass.notes.cards.physicalexam

import com.drarato.compass.ui.RequestView

interface PhysicalExamView : RequestView {
    fun setPhysicalExam(physicalExam: PhysicalExam)

    val comment: String?
    val examPerformedChoices: Map<String, String>?
    val quickCommentsChoices: Map<String, String>?
}
