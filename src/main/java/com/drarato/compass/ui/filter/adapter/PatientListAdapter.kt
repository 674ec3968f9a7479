/*
 * Shows patients in a RecyclerView plus one extra row, which is a full-list spinner, an empty or
 * error message, or a load-more footer. Callers drive it through setPatients, setLoading and
 * setFailed, which store state and post a full refresh, and through setError, which only stores
 * text for a later bind. getItemViewType picks each row's kind from that state. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills patient rows through bindItem or
 * toggles the spinner and message rows. Taps on a patient row go to the registered
 * OnPatientClickListener.
 */
package com.drarato.compass.ui.filter.adapter

import android.graphics.Typeface
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.drarato.compass.R
import com.drarato.compass.network.response.patientlist.ListItem
import com.drarato.compass.ui.custom.EmptyViewHolder
import com.drarato.compass.ui.custom.VisibilityViewHolder
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.DateUtils
import com.drarato.compass.util.GlideHeaders
import com.drarato.compass.util.UiUtils

class PatientListAdapter(patientList: List<ListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Properties
    private var patients: List<ListItem> = patientList
    /**
     * Set by setLoading and cleared only by setFailed; setPatients leaves it as it is. While true,
     * both spinner rows are visible.
     */
    private var loading = false
    private var listener: OnPatientClickListener? = null
    /**
     * When true, the empty row hides its message instead of showing the no-patients or
     * unable-to-fetch text.
     */
    private var hasFailed = false
    /**
     * Only its emptiness is read: any non-empty value selects the unable-to-fetch message.
     */
    private var errorMessage = ""

    interface OnPatientClickListener {
        fun onPatientClicked(patient: ListItem, position: Int)
    }

    /**
     * A HashSet drops repeated modality types, which are then joined with ", " and no trailing
     * separator. Episodes HD, PD, HD give "HD, PD" or "PD, HD", since HashSet order is
     * unspecified. No episodes give an empty builder.
     */
    private fun formatModalityTypes(patient: ListItem): StringBuilder {
        val episodeOfCareFHIRIds = patient.episodeOfCareFHIRIds
        val uniqueSet = HashSet<String?>()
        episodeOfCareFHIRIds?.forEach { episodeOfCareFHIRId ->
            uniqueSet.add(episodeOfCareFHIRId.dialysisModalityType)
        }
        val dialysisModalityTypes = uniqueSet.iterator()
        val modalityTypes = StringBuilder()
        while (dialysisModalityTypes.hasNext()) {
            modalityTypes.append(dialysisModalityTypes.next())
            if (dialysisModalityTypes.hasNext()) {
                modalityTypes.append(", ")
            }
        }
        return modalityTypes
    }

    /**
     * Joins the note counts with a middle dot padded by two spaces on each side, so entries a, b,
     * c give "a  ·  b  ·  c". No counts give "".
     */
    private fun formatNoteCounts(patient: ListItem): String {
        val notesList = StringBuilder()
        val noteCounts = patient.getNoteCounts()
        if (!AndroidUtils.isNullOrEmpty(noteCounts)) {
            val patientNoteIterator = noteCounts.iterator()
            while (patientNoteIterator.hasNext()) {
                notesList.append(patientNoteIterator.next())
                if (patientNoteIterator.hasNext()) {
                    notesList.append("  " + "\u00b7" + "  ")
                }
            }
        }
        return notesList.toString()
    }

    /**
     * Posts the refresh to the calling thread's Looper, so it runs after the current call returns,
     * for example after a RecyclerView scroll or layout callback has finished. The no-argument
     * Handler needs a Looper on the calling thread.
     */
    private fun postNotifyChanged() {
        Handler().post { notifyDataSetChanged() }
    }

    /**
     * Builds "<dob> (<age>y) <gender> - <modalities>", leaving out the age part when age is 0 and
     * the gender part when displayedGender is empty. It sets the result as both text and content
     * description. An unparseable date leaves the blank text that bindItem set.
     */
    private fun bindDemographics(holder: PatientViewHolder, patient: ListItem) {
        val dob = DateUtils.parseDate(patient.dateOfBirth, DateUtils.DatePattern.ISO_LOCAL_DATE_TIME)
        if (dob != null) {
            val age = DateUtils.getAgeInYears(dob)
            val formattedDob = DateUtils.formatDate(dob)
            val modalityTypesBuilder = formatModalityTypes(patient)
            val hasAkiEpisode = hasAkiEpisode(patient)

            val agePart = if (age > 0) String.format(" (%sy)", age) else ""
            val gender = if (!TextUtils.isEmpty(patient.displayedGender))
                String.format(" %s", patient.displayedGender) else ""

            val demographics = String.format("%s%s%s - %s", formattedDob, agePart, gender, modalityTypesBuilder)
            var demographicsTextSpannable: SpannableString = SpannableString(demographics)

            // Only the label is bolded. With demographics of length 30 and a 3-character label,
            // akiDemographics has length 36, and the span runs from 32 up to but not including 35,
            // which skips " (" and ")".
            if (hasAkiEpisode) {
                val akiLabelText = holder.demographicsText.context.getString(R.string.aki_label)
                val akiDemographics = String.format("%s (%s)", demographics, akiLabelText)
                demographicsTextSpannable = SpannableString(akiDemographics)
                demographicsTextSpannable.setSpan(StyleSpan(Typeface.BOLD),
                        demographics.length + 2,
                        akiDemographics.length - 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.demographicsText.text = demographicsTextSpannable
            holder.demographicsText.contentDescription = demographicsTextSpannable
        }
    }

    /**
     * Every view is set or reset on each call because holders are reused, so anything left
     * untouched would show the previous patient. A null patient binds nothing.
     */
    private fun bindItem(position: Int, holder: PatientViewHolder, patient: ListItem?) {
        if (patient != null) {
            val patientName = String.format("%s, %s", patient.lastName, patient.firstName)

            val gender = patient.gender

            if (patient.hasPhoto()) {
                val url = "https://photos.example/Services/api/patientphoto/" + patient.fhirResourceID
                val glideUrl: GlideUrl = GlideUrl(url, GlideHeaders.getHeaders())
                Glide.with(holder.patientImage.context)
                        .load(glideUrl)
                        .apply(RequestOptions().placeholder(UiUtils.getGenderAvatar(holder.patientImage.context, gender!!)))
                        .into(holder.patientImage)
            } else {
                // Clearing first cancels any Glide load started for a previously bound patient, so
                // that load cannot overwrite the avatar.
                Glide.with(holder.patientImage.context).clear(holder.patientImage)
                holder.patientImage.setImageDrawable(UiUtils.getGenderAvatar(holder.patientImage.context, gender!!))
            }

            holder.alertText.visibility = if (patient.getHasCareAlerts()) View.VISIBLE else View.GONE

            // Reset so that a patient without a usable date of birth does not keep the previous
            // row's demographics.
            holder.demographicsText.text = ""
            holder.demographicsText.contentDescription = null
            if (patient.dateOfBirth != null) {
                bindDemographics(holder, patient)
            }
            val patientNotes = formatNoteCounts(patient)
            holder.noteSubmittedText.visibility = View.GONE
            holder.proceduresText.text = patientNotes
            val noteSubmitted = patient.noteSubmitted
            // Exactly one line is shown: the note-count summary when noteSubmitted is empty,
            // otherwise the submitted-note text.
            if (TextUtils.isEmpty(noteSubmitted)) {
                holder.proceduresText.text = patientNotes
                holder.proceduresText.visibility = View.VISIBLE
                holder.noteSubmittedText.visibility = View.GONE
            } else {
                holder.noteSubmittedText.text = noteSubmitted
                holder.proceduresText.visibility = View.GONE
                holder.noteSubmittedText.visibility = View.VISIBLE
            }

            holder.nameText.text = patientName
            holder.patientImage.contentDescription = "image_$position"
            holder.rootLayout.contentDescription = "cell_$position"
        }
    }

    /**
     * Null episodes, a null isAki or a null episode list all count as false.
     */
    private fun hasAkiEpisode(item: ListItem): Boolean {
        return item.episodeOfCareFHIRIds?.any { it?.isAki == true } ?: false
    }

    // Public methods
    fun setFailed(failed: Boolean) {
        // Also clears loading, so a failure hides the spinners.
        hasFailed = failed
        loading = false
        postNotifyChanged()
    }

    override fun getItemCount(): Int = patients.size + 1

    /**
     * Types: 0 full-list spinner, 1 empty message, 2 patient, 3 load-more footer. With three
     * patients, itemCount is 4, positions 0–2 are type 2 and position 3 is type 3. With no
     * patients, the single row is 0 while loading and 1 otherwise.
     */
    override fun getItemViewType(position: Int): Int = when {
        AndroidUtils.isNullOrEmpty(patients) -> if (loading) 0 else 1
        position == itemCount - 1 -> 3
        else -> 2
    }

    fun setError(error: String) {
        // Any casing of "network_error" is stored in lower case, and other text is stored as
        // given. No refresh is posted, so the text shows only on a later bind.
        errorMessage = if (!TextUtils.isEmpty(error) && error.equals("network_error", ignoreCase = true)) "network_error" else error
    }

    fun setListener(listener: OnPatientClickListener?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PatientViewHolder) {
            // Type 2 is used only below patients.size, so this index is in range.
            val item = patients[position]
            bindItem(position, holder, item)
        } else if (holder is VisibilityViewHolder) {
            // Covers both the full-list spinner and the load-more footer.
            holder.setItemVisibility(if (loading) View.VISIBLE else View.GONE)
        } else if (holder is EmptyViewHolder) {
            if (hasFailed) {
                holder.hideEmptyMessage()
            } else {
                val messageId = if (!TextUtils.isEmpty(errorMessage)) {
                    R.string.patient_list_unable_to_fetch
                } else {
                    R.string.patient_list_no_patients_found_message
                }
                holder.showEmptyMessage(messageId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                // progress Viewholder
                val patientListProgress = LayoutInflater.from(parent.context).inflate(R.layout.progress_list_item, parent, false)
                holder = VisibilityViewHolder(patientListProgress)
            }

            1 -> {
                val emptyItem = LayoutInflater.from(parent.context).inflate(R.layout.empty_list_item, parent, false)
                holder = EmptyViewHolder(emptyItem)
            }

            2 -> {
                // Patient and note view holder
                val patientItem = LayoutInflater.from(parent.context).inflate(R.layout.item_patient_list_flat, parent, false)
                holder = PatientViewHolder(patientItem)
            }

            3 -> {
                // Load-more progress view holder
                val patientListProgressItem = LayoutInflater.from(parent.context).inflate(R.layout.item_patient_list_load_more_progress, parent, false)
                holder = VisibilityViewHolder(patientListProgressItem)
            }

            else -> {
                val emptyViewItem = LayoutInflater.from(parent.context).inflate(R.layout.empty_list_item, parent, false)
                holder = EmptyViewHolder(emptyViewItem)
            }
        }

        return holder
    }


    fun setLoading() {
        loading = true
        postNotifyChanged()
    }

    fun setPatients(patientList: List<ListItem>) {
        patients = patientList
        postNotifyChanged()
    }

    // Inner classes
    inner class PatientViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val nameText: TextView = view.findViewById(R.id.tv_patient_name)
        val demographicsText: TextView = view.findViewById(R.id.tv_demographics)
        val proceduresText: TextView = view.findViewById(R.id.tv_procedures)
        val noteSubmittedText: TextView = view.findViewById(R.id.patient_list_item_note_submitted_tv)
        val patientImage: ImageView = view.findViewById(R.id.img_vw_patient)
        val alertText: TextView = view.findViewById(R.id.alert_tv)
        val rootLayout: ConstraintLayout = view.findViewById(R.id.ll_root_patient_item)

        init {
            rootLayout.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (v.id == R.id.ll_root_patient_item) {
                val position = adapterPosition
                // adapterPosition is NO_POSITION (-1) while the holder is removed or a change is
                // not yet laid out. Returning here keeps patients from being indexed with -1.
                if (position == RecyclerView.NO_POSITION) return
                val patient = patients[position]
                listener?.onPatientClicked(patient, position)
            }
        }
    }

    companion object
}
