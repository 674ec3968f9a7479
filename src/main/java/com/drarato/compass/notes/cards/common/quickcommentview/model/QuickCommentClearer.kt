/*
 * Unchecks every choice in every subgroup and each group's wnl, changing the model in place.
 */
@file:JvmName("QuickCommentClearer")

package com.drarato.compass.notes.cards.common.quickcommentview.model

fun QuickComment.clearSelections() {
    commentGroups.forEach { group ->
        group.subGroups.forEach { subGroup ->
            subGroup.choices.forEach { it.selected = false }
        }
        group.wnl?.selected = false
    }
}
