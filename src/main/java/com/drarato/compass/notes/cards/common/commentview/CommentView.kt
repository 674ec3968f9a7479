/*
 * A multi-line text box for comments that styles itself when created and fills or reads its text
 * as plain strings. The init block runs applyStyle, which sets the background, three to ten
 * visible lines, top gravity, text size, padding, margins and the placeholder hint. Both
 * setComment overloads place the cursor after the loaded text. getComment returns whatever is
 * typed, as a non-null string.
 */
package com.drarato.compass.notes.cards.common.commentview

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.ui.custom.ClearableEditText

class CommentView(
    context: Context,
) : ClearableEditText(context) {

    init {
        applyStyle()
    }

    private fun applyStyle() {
        background = ContextCompat.getDrawable(context, R.drawable.text_area_bg)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        maxLines = 10
        minLines = 3
        isNestedScrollingEnabled = true
        scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        gravity = Gravity.TOP
        val textSize = resources.getDimension(R.dimen.caption_text)
        // getDimension already returns pixels, so the unit must be PX; a scaled unit would scale
        // the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        val padding = resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        setPadding(padding, padding, padding, padding)

        val margin = resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.setMargins(margin, margin, margin, margin)
        this.layoutParams = layoutParams

        setPlaceholder(resources.getString(R.string.add_comments))
    }

    fun getComment(): String {
        return text.toString()
    }

    fun setComment(comment: Comment?) {
        setText(comment?.value ?: "")
        // The cursor goes to the end of the loaded text, and for null it goes to 0, which matches
        // the empty text set above.
        setSelection(comment?.value?.length ?: 0)
    }

    fun setPlaceholder(placeholder: String) {
        hint = placeholder
    }

    fun setComment(value: String?) {
        setText(value ?: "")
        setSelection(value?.length ?: 0)
    }
}
