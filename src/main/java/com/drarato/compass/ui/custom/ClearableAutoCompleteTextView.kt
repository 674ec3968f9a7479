/*
 * Adds a tap-to-clear icon to an autocomplete text field. Nothing happens until setClearButton is
 * called, which stores the icon, installs a touch listener and registers the view as its own
 * TextWatcher. From then on, onTextChanged shows the icon in the right compound-drawable slot
 * while there is text, and a release over that icon empties the field.
 */
package com.drarato.compass.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.res.ResourcesCompat
import com.drarato.compass.R

class ClearableAutoCompleteTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    AppCompatAutoCompleteTextView(context, attrs), TextWatcher {

    private var clearButton: Drawable? = null

    @SuppressLint("ClickableViewAccessibility")
    fun setClearButton(
        clearButton: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_close,
            context.theme
        )
    ) {
        this.clearButton = clearButton
        // The listener always returns false, so the touch still reaches normal text handling such
        // as focus and cursor placement.
        setOnTouchListener { view, motionEvent ->
            handleClearTouch(this, clearButton, view, motionEvent)
        }
        addTextChangedListener(this)
    }

    private fun handleClearTouch(
        textView: AppCompatAutoCompleteTextView, drawable: Drawable?, view: View, motionEvent: MotionEvent
    ): Boolean {
        // Index 2 is the right slot, so while the text is empty and no icon is shown, taps at the
        // edge do nothing.
        if (textView.compoundDrawables[2] == null) {
            return false
        }
        if (motionEvent.action != MotionEvent.ACTION_UP) {
            return false
        }
        // The hit zone is the icon width inside the right padding: width 400, paddingRight 16 and
        // icon 24 clear on x above 360.
        if (motionEvent.x > textView.width - textView.paddingRight - drawable!!.intrinsicWidth) {
            textView.setText("")
            textView.setCompoundDrawables(null, null, null, null)
        }
        return false
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotEmpty()) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearButton, null)
        } else {
            setCompoundDrawables(null, null, null, null)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(s: Editable) = Unit
}
