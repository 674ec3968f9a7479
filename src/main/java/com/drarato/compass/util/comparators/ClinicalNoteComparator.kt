package com.drarato.compass.util.comparators

import com.drarato.compass.network.response.patientdetail.ClinicalNotesResponse.ReturnObject
import com.drarato.compass.util.CrashlyticsLogger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale

class ClinicalNoteComparator : Comparator<ReturnObject> {
    
    /**
     * Orders notes newest first by noteDate; when the dates are equal, note text decides, ignoring
     * case.
     */
    override fun compare(returnObject: ReturnObject, rightReturnObject: ReturnObject): Int {
        
        val newDate: Date
        val oldDate: Date
        var hasParseException = false
        // Both dates start at the current time, so a null noteDate on either side leaves them
        // equal and the note text decides.
        newDate = Date()
        oldDate = Date()
        
        if (returnObject.noteDate != null && rightReturnObject.noteDate != null) {
            
            try {
                //the right-hand date is compared against the left-hand one, giving a descending order
                val tempDate =
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(rightReturnObject.noteDate)
                // If only the left date fails to parse, the right date is still compared, against
                // the current time.
                try {
                    oldDate.time =
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(returnObject.noteDate).time
                    newDate.time = tempDate.time
                } catch (e: ParseException) {
                    newDate.time = tempDate.time
                    hasParseException = true
                }
            } catch (exe: ParseException) {
                hasParseException = true
            }
        }
        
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
