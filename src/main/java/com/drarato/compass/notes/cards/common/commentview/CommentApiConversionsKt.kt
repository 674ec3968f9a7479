/*
 * Maps a CommentApi to a Comment and passes the nullable value through unchanged.
 */
package com.drarato.compass.notes.cards.common.commentview

fun CommentApi.toComment() = Comment(value)
