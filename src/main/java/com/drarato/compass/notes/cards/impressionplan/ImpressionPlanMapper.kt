package com.drarato.compass.notes.cards.impressionplan

/**
 * Only the first choice is mapped, and first() throws on a present but empty list. A null
 * returnObject yields all-null fields.
 */
fun ImpressionPlanApi.toCardModel(): ImpressionPlan {
    val comment = returnObject?.comment?.value
    val seeRecentNotesValue = returnObject?.seeRecentNote?.choices?.first()?.value
    val selected = returnObject?.seeRecentNote?.choices?.first()?.selected
    return ImpressionPlan(comment, seeRecentNotesValue, selected)
}
