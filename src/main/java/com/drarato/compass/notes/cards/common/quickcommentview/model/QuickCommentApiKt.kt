/*
 * Extension functions that convert API models into UI models, replacing null ids and titles with
 * empty strings, and that turn a choice into its save form. The JvmName sets the class name that
 * Java callers see.
 */
@file:JvmName("QuickCommentApiKt")

package com.drarato.compass.notes.cards.common.quickcommentview.model

fun QuickCommentApi.toUi() = QuickComment(
    quickCommentsGroupID = this.quickCommentsGroupID ?: "",
    title = this.title,
    defaultSelector = defaultSelector,
    defaults = defaults,
    commentGroups = this.commentGroups.map { it.toUi() }
)

fun AssessmentGroupApi.toUi() = AssessmentGroup(
    groupId = this.groupId ?: "",
    title = this.title ?: "",
    isMutuallyExclusive = isMutuallyExclusive,
    subGroups = subGroups.map { it.toUi() },
    wnl = this.wnl?.toUi()
)

fun AssessmentSubGroupApi.toUi() = AssessmentSubGroup(
    subGroupId = this.subGroupId ?: "",
    title = this.title ?: "",
    isMutuallyExclusive = isMutuallyExclusive,
    choices = choices.map { it.toUi() }
)

/**
 * Arguments are positional, so their order must match AssessmentChoice's constructor.
 */
fun AssessmentChoiceApi.toUi() = AssessmentChoice(
    this.id,
    this.value,
    this.selected,
    this.aqaDescription,
    this.quickCommentsGroupID
)

/**
 * Only id and value are kept; the selection flag and description are dropped.
 */
fun AssessmentChoice.toSave() = AssessmentChoiceSaveApi(
    id = this.id,
    value = this.value
)
