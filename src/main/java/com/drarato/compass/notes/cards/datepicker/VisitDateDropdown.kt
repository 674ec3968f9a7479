/*
 * Makes a text view styled as a dropdown that opens a DatePickerDialog and acts as the dialog's
 * date listener. The dateParts map is the state shared by setDefaultPickerDate, showDatePicker and
 * onDateSet. showDatePicker first seeds that map from the date now shown, then opens a dialog
 * limited to a window that ends today. When the user picks a date, onDateSet shows it in
 * MONTH_DATE_YEAR form and passes it to saveVisitDateHandler in YEAR_MONTH_DATE form.
 */
package com.drarato.compass.notes.cards.datepicker

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.drarato.compass.R
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.UiUtils
import java.util.Calendar
import java.util.Date

class VisitDateDropdown(context: Context) : AppCompatTextView(context),
    DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked date reformatted to YEAR_MONTH_DATE, or an empty string when
     * reformatDate returns null. When it is unset, a picked date is only displayed.
     */
    var saveVisitDateHandler: ((String) -> Unit)? = null
    /**
     * Holds the keys "year", "month" and "day", with month zero-based as Calendar uses it.
     */
    private val dateParts = HashMap<String, Int>()

    init {
        applyStyle()
    }

    private fun applyStyle() {
        height = context.resources.getDimensionPixelSize(R.dimen.dimen_48dp)
        background = ContextCompat.getDrawable(context, R.drawable.note_dropdown_border)
        gravity = Gravity.CENTER_VERTICAL
        typeface = Typeface.create(context.getString(R.string.font_roboto_medium), Typeface.NORMAL)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_text))
        ellipsize = TextUtils.TruncateAt.END

        val innerPadding = context.resources.getDimensionPixelSize(R.dimen.dimen_8dp)
        setPadding(innerPadding, innerPadding, innerPadding, innerPadding)
        val margin = context.resources.getDimensionPixelSize(R.dimen.margin_micro)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(margin, 0, margin, margin)
        this.layoutParams = layoutParams
    }

    /**
     * A null input means today. Any other string goes through DateUtils.parseDate.
     */
    private fun setDefaultPickerDate(dateValueUi: String?) {
        val date =
            if(dateValueUi == null) {
                Date()
            }
            else {
                DateUtils.parseDate(dateValueUi, null)
            }
        // Splits the date into Calendar fields so the dialog can open on that day.
        val calendar = Calendar.getInstance()
        calendar.time = date

        dateParts["year"] = calendar.get(Calendar.YEAR)
        dateParts["month"] = calendar.get(Calendar.MONTH)
        dateParts["day"] = calendar.get(Calendar.DAY_OF_MONTH)
    }

    fun setDropdownIcon() {
        setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ContextCompat.getDrawable(context, R.drawable.ic_dropdown_black),
            null
        )
    }

    fun showDatePicker(dateValue: String?) {
        // The picker opens on the date shown in the text, not on dateValue. dateValue only sets
        // the lower bound below.
        setDefaultPickerDate(text.toString())

        UiUtils.hideKeyboardForView(this)
        // The call above has just filled all three keys, so the Calendar fallbacks take effect
        // only if a key is missing.
        val picker = DatePickerDialog(
            context,
            R.style.DatePickerDialogTheme,
            this,
            dateParts["year"] ?: Calendar.getInstance().get(Calendar.YEAR),
            dateParts["month"] ?: Calendar.getInstance().get(Calendar.MONTH),
            dateParts["day"] ?: Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        )

        // set date picker minimum and maximum date
        // maximum date is always today
        val maxDateMilliseconds = DateUtils.getMillis(DateUtils.getTodayMonthDateYear())
        picker.datePicker.maxDate = maxDateMilliseconds
        // minimum date is always 35 days before the given date, or before today if none is given
        val minPickerDate: Calendar = Calendar.getInstance()
        // The lower bound is 35 days before dateValue, or before today when it is null. For
        // example, if the reference date is day 40 of a year, the earliest selectable date is day
        // 5.
        val dateParam =
            if(dateValue == null) {
                DateUtils.getTodayMonthDateYear()
            }
            else {
                dateValue
            }
        minPickerDate.time =
            DateUtils.parseDate(dateParam, null)
        minPickerDate.add(Calendar.DAY_OF_MONTH, -35)
        picker.datePicker.minDate = minPickerDate.timeInMillis
        picker.show()

        // Logs one analytics event each time the picker is opened.
        AnalyticsTracker.instance.logEvent(
            "visit",
            "notes",
            "dropdown",
            "visit_date"
        )
    }

    fun setLabel(visitDate: String?) {
        text = visitDate ?: ""
    }

    /**
     * Uses the same gunmetal_12 color that RefreshLink shows when it is inactive.
     */
    fun setPlaceholderColor() {
        setTextColor(context.resources.getColor(R.color.gunmetal_12, null))
    }

    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, day: Int) {
        dateParts["year"] = year
        dateParts["month"] = month - 1
        dateParts["day"] = day

        // DatePicker months are zero-based. Month 0 with day 5 becomes the text "1/5/" followed by
        // the year, and this text is then reformatted for display and for the handler.
        val monthONEBase = month + 1
        val dateText = "$monthONEBase/$day/$year"

        this.setLabel(
            DateUtils.reformatDate(
                dateText,
                DateUtils.DatePattern.MONTH_DATE_YEAR
            )
        )
        saveVisitDateHandler?.invoke(DateUtils.reformatDate(dateText, DateUtils.DatePattern.YEAR_MONTH_DATE) ?: "")
    }
}
