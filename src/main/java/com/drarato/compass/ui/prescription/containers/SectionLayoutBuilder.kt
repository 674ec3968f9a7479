/*
 * Turns one section child's children into a vertical stack of views. Each child is first passed to
 * DynamicViewFactory. When that returns a PlaceholderView, the child's type picks a summary,
 * no-data or anemia-medication grid inflated from grid_container. Summary grids lay their items
 * out as equal-width columns and bind each item by element type to a date title, a value and a
 * color. rowCount and textViewsByIndex are shared by all grids of one build: the first grid keeps
 * its date titles and registers them, so lab items in later grids can fill in its dashes.
 */
package com.drarato.compass.ui.prescription.containers

import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import com.drarato.compass.R
import com.drarato.compass.network.response.prescription.Child
import com.drarato.compass.ui.custom.PlaceholderView
import com.drarato.compass.ui.patientdetails.requests.DisplayValues
import com.drarato.compass.ui.patientdetails.requests.ElementType
import com.drarato.compass.ui.prescription.delayorder.DynamicContainerParameters
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.DateUtils

/**
 * Renders a section's children into one vertical container; children that DynamicViewFactory returns
 * as PlaceholderView are drawn here as grid sections.
 */
class SectionLayoutBuilder(private val parameters: DynamicContainerParameters) {

    /**
     * Created anew by each build call. Grids are added through it, and nothing is added while it
     * is null.
     */
    private var container: LinearLayout? = null
    /**
     * Counts the grids added in this build. The value 0 marks the first grid, whose items keep
     * visible date titles.
     */
    private var rowCount = 0

    /**
     * Holds the first grid's date title views, keyed by column index, so lab items in later grids
     * can update the title of the same column.
     */
    private val textViewsByIndex = SparseArray<TextView>()
    private val viewsByIndex = SparseArray<View>()

    fun build(): LinearLayout {
        container = LinearLayout(parameters.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        textViewsByIndex.clear()
        viewsByIndex.clear()

        // With a null or empty children list, the container is returned empty.
        val children = parameters.child?.children
        if (!children.isNullOrEmpty()) {
            rowCount = 0
            children.let { addChildren(it) }
        }
        return container!!
    }

    private fun addChildren(children: List<Child>) {
        for (child in children) {
            val childType = ElementType.fromValue(child.sectionControlTypeID)
            val parentType = parameters.currentControlType
            // The parent type passed here is the section's own control type. A PlaceholderView
            // result is never added itself; the child is drawn as a grid instead.
            val view = DynamicViewFactory.createView(
                parameters.copy(
                    currentControlType = childType,
                    child = child,
                    parentControlType = parentType
                )
            )

            when (view) {
                is PlaceholderView -> addSection(child)
                else -> container?.addView(view)
            }
        }
    }

    private fun addSection(child: Child) {
        // Child types not listed here add nothing to the container.
        when (ElementType.fromValue(child.sectionControlTypeID)) {
            ElementType.LabGroup,
            ElementType.TreatmentsMissed,
            ElementType.ExamGroup,
            ElementType.BPExam,
                -> addSummarySection(child)

            ElementType.NoDataFound -> addNoDataSection(child)
            ElementType.AnemiaMedications -> addAnemiaMedicationsGrid(child)
            else -> {}
        }
    }

    private fun addSummarySection(child: Child) {
        val grid = View.inflate(parameters.context, R.layout.grid_container, null) as LinearLayout
        val summary = grid.findViewById<LinearLayout>(R.id.summary_layout)
        val anemia = grid.findViewById<LinearLayout>(R.id.anemia_medications_layout)
        val title = grid.findViewById<TextView>(R.id.section_tv)

        // Every grid kind inflates the same grid_container and toggles which inner layout is
        // visible. This grid leaves no_data_found_layout as inflated.
        summary.visibility = View.VISIBLE
        anemia.visibility = View.GONE
        title.text = DisplayValues.displayOrDash(child.sectionName)

        val details = grid.findViewById<LinearLayout>(R.id.details_layout)
        // rowCount is passed before it is incremented, which tells the items whether this is the
        // first grid.
        addExamItems(child, details, rowCount)

        container?.let {
            it.addView(grid)
            rowCount++
        }
    }


    private fun addExamItems(
        child: Child,
        transactions: LinearLayout,
        previousTransactions: Int
    ) {
        val children = child.children ?: return
        // This is true when every child's valueDate counts as empty, including for an empty list.
        // When true, the first grid's date titles are hidden.
        val isAllDatesInvalid = allDatesValid(children)

        // The sum counts every child, including the skipped ones. With 4 children and one unknown
        // type, the three added rows each take a quarter and a quarter stays empty.
        transactions.weightSum = children.size.toFloat()

        children.forEachIndexed { index, examChild ->
            val viewRow = View.inflate(
                parameters.context,
                R.layout.exam_container,
                null
            ) as LinearLayout
            val titleTV = viewRow.findViewById<TextView>(R.id.title_tv)
            val valueTV = viewRow.findViewById<TextView>(R.id.value_tv)

            // An unknown element type skips the row entirely, so it is never added.
            when (ElementType.fromValue(examChild.sectionControlTypeID)) {
                ElementType.BPExam,
                ElementType.Exam -> bindExamValue(
                    children, examChild, valueTV, titleTV, index
                )

                ElementType.NoDataFound ->
                    bindNoDataValue(titleTV, examChild, valueTV)

                ElementType.TreatmentsMissedValue ->
                    bindTreatmentsMissedValue(titleTV, examChild, valueTV, index)

                ElementType.Lab -> bindLabValue(
                    viewRow, examChild, isAllDatesInvalid, index, previousTransactions
                )

                ElementType.ComingSoon -> bindComingSoon(children, titleTV, valueTV)
                else -> return@forEachIndexed
            }

            transactions.addView(viewRow)

            (viewRow.layoutParams as? LinearLayout.LayoutParams)?.apply {
                // The row was inflated without a parent, so its LinearLayout params exist only
                // after addView. Width 0 with weight 1 gives each row an equal column.
                width = 0
                weight = 1f
            }

            viewRow.forceLayout()
        }
    }

    private fun bindExamValue(
        children: List<Child>,
        child: Child,
        valueTV: TextView,
        titleTV: TextView,
        index: Int
    ) {
        titleTV.text = DisplayValues.displayOrDash(formatValueDate(child))
        valueTV.text = DisplayValues.displayOrDash(child.value)

        // Only the first grid shows date titles; later grids sit under the first grid's headers.
        if (rowCount > 0) titleTV.visibility = View.GONE
        applyValueColor(child, index, valueTV)
        // With exactly BP_LIMIT children the value is replaced by the paired summary built from
        // this child's own children.
        if (children.size == BP_LIMIT)
            valueTV.text = HtmlCompat.fromHtml(buildSummaryValue(child), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun bindTreatmentsMissedValue(
        titleTV: TextView,
        child: Child,
        valueTV: TextView,
        index: Int
    ) {
        val value = child.value.orEmpty()
        val isEmpty = DisplayValues.isEmptyValue(value)
        val labelText = DisplayValues.displayOrDash(child.sectionName)
        titleTV.text = labelText       // always show the label

        // value text
        valueTV.text = when {
            // An empty value shows 0 unless the label contains Recent. Emptiness is checked first,
            // so an empty value never reaches the slash split.
            isEmpty && !labelText.contains("Recent") -> "0"
            // Keeps only the text before the last slash, so a value of 2/12 shows 2.
            value.contains("/")                     -> DisplayValues
                .displayOrDash(value.substring(0, value.lastIndexOf('/')))
            else                                    -> DisplayValues.displayOrDash(value)
        }

        // value color depends on range and index
        val colorRes = when {
            // In range, the first column keeps the layout's own color and later columns turn
            // gunmetal. Out of range, the value is salmon at any index.
            child.isInRange() -> if (index > 0) R.color.gunmetal else null
            else            -> R.color.salmon
        }
        colorRes?.let { valueTV.setTextColor(parameters.context.getColor(it)) }
    }

    private fun bindNoDataValue(
        titleTV: TextView,
        child: Child,
        valueTV: TextView
    ) {
        val value = child.value.orEmpty()
        titleTV.text = DisplayValues.displayOrDash(child.sectionName)
        // The value is set as is: null shows as an empty string and there is no dash substitution.
        valueTV.text = value
    }

    private fun addNoDataSection(child: Child) {
        val grid = View.inflate(parameters.context, R.layout.grid_container, null) as LinearLayout

        val summary = grid.findViewById<LinearLayout>(R.id.summary_layout)
        val anemia = grid.findViewById<LinearLayout>(R.id.anemia_medications_layout)
        val noData = grid.findViewById<LinearLayout>(R.id.no_data_found_layout)
        val title = grid.findViewById<TextView>(R.id.no_data_section_tv)
        val value = grid.findViewById<TextView>(R.id.no_data_value_tv)

        summary.visibility = View.GONE
        anemia.visibility = View.GONE
        noData.visibility = View.VISIBLE

        // Name and value are set raw here, without the displayOrDash fallback used by the summary
        // grid.
        title.text = child.sectionName
        value.text = child.value

        container?.let {
            it.addView(grid)
            rowCount++
        }
    }

    private fun addAnemiaMedicationsGrid(child: Child) {
        val grid = View.inflate(
            parameters.context,
            R.layout.grid_container,
            null
        ) as LinearLayout
        val summary = grid.findViewById<LinearLayout>(R.id.summary_layout)
        val anemia = grid.findViewById<LinearLayout>(R.id.anemia_medications_layout)

        summary.visibility = View.GONE
        anemia.visibility = View.VISIBLE

        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).weight = 1.0f

        // Rows are added only when the child has a children list. The grid itself is added either
        // way and still counts toward rowCount.
        child.children?.let {
            addAnemiaMedicationRows(grid, it)
        }

        container?.let {
            it.addView(grid)
            rowCount++
        }
    }

    private fun addAnemiaMedicationRows(grid: LinearLayout, parent: List<Child>) {
        val anemiaLayout = grid.findViewById<LinearLayout>(R.id.anemia_medications_layout)
        parent.forEach { child ->
            val row = View.inflate(
                parameters.context,
                R.layout.anemia_medications_row,
                null
            ) as LinearLayout

            val sectionTV = row.findViewById<TextView>(R.id.section_tv)
            val dosageTV = row.findViewById<TextView>(R.id.dosage_tv)
            val frequencyTV = row.findViewById<TextView>(R.id.frequency_tv)
            // A child with no items still gets a row, which keeps the inflated layout's default
            // texts.
            if (AndroidUtils.isNotEmpty(child.children))
                fillMedicationRow(child, sectionTV, dosageTV, frequencyTV)

            anemiaLayout.addView(row)
        }
    }

    private fun fillMedicationRow(
        child: Child,
        sectionTV: TextView,
        dosageTV: TextView,
        frequencyTV: TextView
    ) {
        // The !! holds because the caller checks the list first. Items of the same type overwrite
        // one another, so the last one wins; other types are ignored.
        child.children!!.forEach { item ->
            val rawValue = item.value
            val cleanValue = DisplayValues.displayOrDash(rawValue)
            when (ElementType.fromValue(item.sectionControlTypeID)) {
                ElementType.MedicationIVName -> sectionTV.text = cleanValue
                ElementType.MedicationIVDosage -> dosageTV.text = cleanValue
                ElementType.MedicationIVFrequency -> frequencyTV.text = cleanValue
                else -> {}
            }
        }
    }

    private fun bindLabValue(
        viewRow: LinearLayout,
        child: Child,
        isAllDatesInvalid: Boolean,
        index: Int,
        previousTransactions: Int
    ) {
        val titleTV = viewRow.findViewById<TextView>(R.id.title_tv)
        val valueTV = viewRow.findViewById<TextView>(R.id.value_tv)
        val cleanValue = DisplayValues.displayOrDash(child.value)

        valueTV.text = cleanValue
        applyValueColor(child, index, valueTV)

        // On later grids the title is hidden. If the first grid's title in the same column still
        // shows the dash, it takes this item's date, so a column missing a date in the first grid
        // gets one from a later grid.
        if (previousTransactions > 0) {
            titleTV.visibility = View.GONE
            textViewsByIndex[index]?.let {
                if (it.text.isNotEmpty() && it.text == "–") it.text = formatValueDate(child)
            }
        } else {
            // On the first grid the title is visible unless every item's date is empty. It is then
            // stored by index for later grids.
            titleTV.visibility = if (isAllDatesInvalid) View.GONE else View.VISIBLE
            titleTV.text = formatValueDate(child)
            titleTV.tag = index
            textViewsByIndex.put(index, titleTV)
        }
    }

    private fun bindComingSoon(children: List<Child>, titleTV: TextView, valueTV: TextView) {
        if (children.isNotEmpty()) {
            titleTV.text = ""
            // Autosizing is turned off so that the fixed coming_soon_text_size, read in pixels,
            // applies. The value shows the first child's section name and the title is left blank.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(valueTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            valueTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTV.context.resources.getDimension(R.dimen.coming_soon_text_size))
            valueTV.text = children[0].sectionName
        }
    }

    private fun formatValueDate(child: Child): String {
        // A null result from reformatDate is passed on as an empty string.
        val dateStr = DateUtils.reformatDate(child.valueDate, DateUtils.DatePattern.MONTH_DATE)
        return DisplayValues.displayOrDash(dateStr ?: "")
    }

    private fun applyValueColor(child: Child, index: Int, valueTV: TextView) {
        val range = child.isInRange()
        // In range, the first column keeps its default color and later columns turn steel. Out of
        // range, the first column is salmon and later ones are salmon_light.
        val colorRes = when {
            range  -> if (index > 0) R.color.steel else null
            else -> if (index > 0) R.color.salmon_light else R.color.salmon
        }
        colorRes?.let { valueTV.setTextColor(parameters.context.getColor(it)) }
    }

    /**
     * With two or more children, returns "left / right" built from the first two. Each side is
     * wrapped in the font tag when its inRange is false (null counts as in range) and shows a dash
     * when empty. For example, 7 out of range and 9 in range give the tagged 7 followed by " / 9".
     * With fewer children, it returns the child's own value or a dash.
     */
    private fun buildSummaryValue(child: Child): String {
        val children = child.children
        var highlightLeft = "–"
        var highlightRight = "–"
        if (children != null) {
            if (children.size > 0) {
                val leftValue = children[0]
                highlightLeft = if (!leftValue.value.isNullOrEmpty())
                    highlightOutOfRange(leftValue.value ?: "", leftValue.inRange ?: true)
                        .toString()
                else "–"
            }
            if (children.size > 1) {
                val rightValue = children[1]
                highlightRight = if (!rightValue.value.isNullOrEmpty())
                    highlightOutOfRange(rightValue.value ?: "", rightValue.inRange ?: true)
                        .toString()
                else "–"
            }
        }
        var cleanValue = "–"
        if (children == null || children.size < 2) {
            cleanValue = if (!child.value.isNullOrEmpty()) child.value.toString() else "–"
        } else {
            cleanValue = String.format("%s / %s", highlightLeft, highlightRight)
        }
        return cleanValue
    }

    private fun allDatesValid(children: List<Child>): Boolean = children.all { DisplayValues.isEmptyValue(it.valueDate) }

    /**
     * The font markup becomes colored text only through HtmlCompat in bindExamValue.
     */
    private fun highlightOutOfRange(value: String, isInRange: Boolean): String =
        if (!isInRange) String.format("%s%s%s", "<font color=#FF6B6B>", value, "</font>")
        else value

    companion object {
        private const val BP_LIMIT = 3
    }
}
