package com.drarato.compass.util.comparators

import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse.ReturnObject
import com.drarato.compass.util.CrashlyticsLogger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

class ClinicalNoteComparator : Comparator<ReturnObject> {
    
    private val referenceTime = Date().time
    
    /**
     * Orders notes newest first by noteDate; when the dates are equal, note text decides, ignoring
     * case.
     */
    override fun compare(returnObject: ReturnObject, rightReturnObject: ReturnObject): Int {
        
        val newDate: Date
        val oldDate: Date
        var hasParseException = false
        // Both dates start at the time this comparator was created, so a null or unparseable
        // noteDate on either side counts as that time.
        newDate = Date(referenceTime)
        oldDate = Date(referenceTime)
        
        // Each date is parsed on its own, so one failing still leaves the other compared.
        fun parseInto(date: Date, noteDate: String?) {
            if (noteDate == null) return
            try {
                date.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(noteDate).time
            } catch (e: ParseException) {
                hasParseException = true
            }
        }
        //the right-hand date is compared against the left-hand one, giving a descending order
        parseInto(newDate, rightReturnObject.noteDate)
        parseInto(oldDate, returnObject.noteDate)
        
        if (hasParseException) {
            // The message shows the Date values compared, not the raw strings.
            CrashlyticsLogger.recordException(Exception("Invalid date format used for date comparison: $newDate$oldDate"))
        }
        
        val dateComparison = newDate.compareTo(oldDate)
        // With equal dates and a null note on either side, the pair counts as equal.
        if (dateComparison == 0) {
            return if (listOf(returnObject.note, rightReturnObject.note).all {
                    it != null
                }) {
                returnObject.note!!.compareTo(rightReturnObject.note!!, true)
            } else {
                0
            }
        } else return dateComparison
    }
}
