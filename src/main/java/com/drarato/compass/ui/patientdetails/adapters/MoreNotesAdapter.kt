/*
 * Shows a list of note entries and sends taps on them to PatientDetailsFragment. For each row,
 * onBindViewHolder first clears the holder. It then switches on the note's documentViewTypeId to
 * set an icon and content description, and calls bind with a label, a target view id, a note id
 * and the type id. The holder keeps those three values. On a tap it rewrites the clicked view's id
 * to the target id and hands the note id and type to the fragment through its setters. Only after
 * that does it call the fragment's onClick, so the fragment sees the new values when it handles
 * the click.
 */
package com.drarato.compass.ui.patientdetails.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarato.compass.R
import com.drarato.compass.network.response.notes.PatientNotesStatusResponse
import com.drarato.compass.ui.patientdetails.fragments.PatientDetailsFragment

class MoreNotesAdapter(
    private val context: Context,
    private val moreNotesList: List<PatientNotesStatusResponse.NoteButtonsResponseReturnObject>,
    private val listener: PatientDetailsFragment?
) : RecyclerView.Adapter<MoreNotesAdapter.MoreNoteViewHolder>() {

    /**
     * Created on the first onCreateViewHolder call and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreNoteViewHolder {
        if (inflater == null) inflater = LayoutInflater.from(parent.context)
        val layoutView = inflater!!.inflate(R.layout.item_more_notes_list, parent, false)
        return MoreNoteViewHolder(layoutView, listener)
    }

    override fun onBindViewHolder(holder: MoreNoteViewHolder, position: Int) {
        val note = moreNotesList[position]
        // Holders are recycled, so this clearing keeps a previous row's label, target id, note id
        // and type from carrying over.
        holder.bind("", 0, 0, 0)
        // Ids other than the seven handled below set no icon or description and keep the cleared binding.
        when (note.documentViewTypeId) {
            40 -> {
                holder.typeButton.setImageResource(R.drawable.ic_basic_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_basic_more_content_description)
                // Any action other than 1 resumes the existing note by its id. Action 1 creates a
                // new note with note id -1. For example, id 40 with action 1 binds the
                // create_basic_note label, basic_note_btn and -1.
                if (note.action != 1) {
                    // With a null noteId the resume entry keeps the cleared binding; the icon and
                    // description are still set.
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_basic_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            40
                        )
                    }
                } else {
                    // -1 is passed because a note being created has no id yet.
                    holder.bind(
                        context.getString(R.string.create_basic_note),
                        R.id.basic_note_btn,
                        noteId = -1,
                        40
                    )
                }
            }

            // Same create/resume logic as id 40, with the comp icon, strings and button ids.
            37 -> {
                holder.typeButton.setImageResource(R.drawable.ic_comp_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_comp_more_content_description)
                if (note.action != 1) {
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_comp_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            37
                        )
                    }
                } else {
                    holder.bind(
                        context.getString(R.string.create_comp_note),
                        R.id.comp_note_btn,
                        noteId = -1,
                        37
                    )
                }
            }

            // Same logic again with the pd resources. Its create branch targets comp_note_btn.
            84 -> {
                holder.typeButton.setImageResource(R.drawable.ic_pd_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_pd_more_content_description)
                if (note.action != 1) {
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_pd_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            84
                        )
                    }
                } else {
                    holder.bind(
                        context.getString(R.string.create_pd_note),
                        R.id.comp_note_btn,
                        noteId = -1,
                        84
                    )
                }
            }

            // Same logic with the hhd resources. Its create branch also targets comp_note_btn.
            83 -> {
                holder.typeButton.setImageResource(R.drawable.ic_hhd_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_hhd_more_content_description)
                if (note.action != 1) {
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_hhd_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            83
                        )
                    }
                } else {
                    holder.bind(
                        context.getString(R.string.create_hhd_note),
                        R.id.comp_note_btn,
                        noteId = -1,
                        83
                    )
                }
            }

            // Same logic with the tcm resources and tcm_note_btn for creation.
            102 -> {
                holder.typeButton.setImageResource(R.drawable.ic_tcm_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_tcm_more_content_description)
                if (note.action != 1) {
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_tcm_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            102
                        )
                    }
                } else {
                    holder.bind(
                        context.getString(R.string.create_tcm_note),
                        R.id.tcm_note_btn,
                        noteId = -1,
                        102
                    )
                }
            }

            // Same logic with the aki resources. Its create branch targets comp_note_btn.
            110 -> {
                holder.typeButton.setImageResource(R.drawable.ic_aki_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_aki_more_content_description)
                if (note.action != 1) {
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_aki_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            110
                        )
                    }
                } else {
                    holder.bind(
                        context.getString(R.string.create_aki_note),
                        R.id.comp_note_btn,
                        noteId = -1,
                        110
                    )
                }
            }

            // Same logic with the hp resources and hp_note_btn for creation.
            112 -> {
                holder.typeButton.setImageResource(R.drawable.ic_hp_note)
                holder.container.contentDescription =
                    context.getString(R.string.note_type_hp_more_content_description)
                if (note.action != 1) {
                    note.noteId?.let { noteId ->
                        holder.bind(
                            context.getString(R.string.resume_hp_note),
                            R.id.resume_note_btn,
                            noteId.toInt(),
                            112
                        )
                    }
                } else {
                    holder.bind(
                        context.getString(R.string.create_hp_note),
                        R.id.hp_note_btn,
                        noteId = -1,
                        112
                    )
                }
            }
        }
    }

    /**
     * The list is fixed at construction, so the count never changes for this adapter.
     */
    override fun getItemCount(): Int {
        return moreNotesList.size
    }

    /**
     * Holds the target id, note id and type from the latest bind, and reads them on every click.
     */
    class MoreNoteViewHolder(itemView: View, private val listener: PatientDetailsFragment?) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Public so the adapter can set the icon and content description directly, outside bind.
         */
        val typeButton: ImageButton = itemView.findViewById(R.id.note_type_ib)
        private val typeText: TextView = itemView.findViewById(R.id.note_type_tv)
        val container: LinearLayout = itemView.findViewById(R.id.note_type_container)
        /**
         * The three values stay 0 until the first bind.
         */
        private var targetViewId: Int = 0
        private var noteId: Int = 0
        private var noteType: Int = 0

        init {
            // The container and the button share one handler, so tapping either gives the same
            // result.
            container.setOnClickListener(this)
            typeButton.setOnClickListener(this)
        }

        /**
         * Only updates the label text and stored values; it does not call the listener.
         */
        fun bind(buttonText: String, targetViewId: Int, noteId: Int, noteType: Int) {
            typeText.text = buttonText
            this.targetViewId = targetViewId
            this.noteId = noteId
            this.noteType = noteType
        }

        override fun onClick(view: View) {
            // The listener dispatches on the view id, so the clicked view takes the target button's id
            view.id = targetViewId
            // The setters run before onClick so the fragment reads this row's note id and type.
            // With a null listener, a tap only changes the view id. That changed id stays on the
            // view after the click.
            listener?.setNoteId(noteId)
            listener?.setDocumentViewTypeId(noteType)
            listener?.onClick(view)
        }
    }
}
