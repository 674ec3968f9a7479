/*
 * Hosts an UnsignedNotesFragment under a toolbar titled with the unsigned notes string, with an up
 * arrow enabled. A tap on the arrow is logged to AnalyticsTracker and then passed on to the base
 * class. finishWithLocation ends the screen with RESULT_OK and carries the location id back to the
 * caller as a string extra.
 */
package com.drarato.compass.ui.notes.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.drarato.compass.R
import com.drarato.compass.ui.BaseToolbarActivity
import com.drarato.compass.ui.note.dialog.UnsignedNotesFragment
import com.drarato.compass.util.AnalyticsTracker

class UnsignedNotesActivity : BaseToolbarActivity() {
    companion object {
        private val TAG: String = UnsignedNotesActivity::class.java.name
    }

  /**
   * Returning true turns on BaseToolbarActivity's unauthorized handling for this screen.
   */
  override fun isUnauthorizedHandlingEnabled(): Boolean {
        return true
    }

    private var notesFragment: UnsignedNotesFragment? = null
    /**
     * Finish with location as intent extra
     */
    fun finishWithLocation(locationId: Int) {
        val result = Intent()
        // The id is stored as a String under unsigned_notes_location, so the receiver must read it
        // with getStringExtra and parse it back to an Int.
        result.putExtra(
            "unsigned_notes_location",
            locationId.toString()
        )
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_container)
        //Show toolbar
        setToolbarTitle(getString(R.string.unsigned_notes))
        setHomeAsUpEnabled(true)

        notesFragment = UnsignedNotesFragment.create()
        if (notesFragment != null)
            // The fragment is added using the class name as its tag.
            addFragmentWithBackStack(notesFragment!!, TAG, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //Back arrow
                AnalyticsTracker.instance.logEvent(
                    "header",
                    "unsigned_notes",
                    "button",
                    "back_arrow"
                )
            }
        }
        // Logging only observes the tap; the base class still handles home, so the event is not
        // consumed here.
        return super.onOptionsItemSelected(item)
    }
}
