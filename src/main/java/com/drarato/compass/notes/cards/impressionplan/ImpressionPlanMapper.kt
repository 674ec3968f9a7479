package com.drarato.compass.notes.cards.impressionplan

/**
 * Only the first choice is mapped, and a present but empty list yields null choice fields. A null
 * returnObject yields all-null fields.
 */
fun ImpressionPlanApi.toCardModel(): ImpressionPlan {
    val comment = returnObject?.comment?.value
    val seeRecentNotesValue = returnObject?.seeRecentNote?.choices?.firstOrNull()?.value
    val selected = returnObject?.seeRecentNote?.choices?.firstOrNull()?.selected
    return ImpressionPlan(comment, seeRecentNotesValue, selected)
}
