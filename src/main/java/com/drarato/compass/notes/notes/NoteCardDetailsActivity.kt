/*
 * Shows a detail screen for one note card type inside a toolbar container. The launcher passes the
 * card type, patient master id and episode-of-care id as extras. onCreate builds the toolbar,
 * reads those extras and then picks a fragment by matching the type against NoteType values. Home
 * meds opens medication details and histories opens histories details, each with its own title and
 * analytics event; any other type leaves the container empty.
 */
package com.drarato.compass.notes.notes

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.ui.BaseActivity
import com.drarato.compass.ui.BaseFragment
import com.drarato.compass.ui.patientdetails.fragments.HistoriesDetailsFragment
import com.drarato.compass.ui.patientdetails.fragments.MedicationDetailsFragment
import com.drarato.compass.util.AnalyticsTracker

class NoteCardDetailsActivity : BaseActivity() {

    private var detailsType: String? = null
    var toolbar : Toolbar? = null
    private var titleView: TextView? = null
    private var fragment: BaseFragment? = null
    private var episodeOfCareId: String? = null
    private var patientMasterId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the user's orientation preference decide rotation for this screen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        setContentView(R.layout.activity_toolbar_container)
        // The toolbar must be set up before showDetailsFragment runs, because that method writes
        // the title into titleView.
        setUpToolbar()
        intent?.let {
            detailsType = it.getStringExtra("details_type")
            episodeOfCareId = it.getStringExtra("episode_of_care")
            patientMasterId = it.getStringExtra("patient_master_id")
        }
        showDetailsFragment()
    }

    override fun isUnauthorizedHandlingEnabled(): Boolean {
        return true
    }

    private fun setUpToolbar() {
        toolbar = findViewById(R.id.toolbar)
        titleView = toolbar?.findViewById(R.id.toolbar_title)
        toolbar?.let { toolbar ->
            toolbar.title = ""
            toolbar.setNavigationIcon(R.drawable.ic_close)
            ViewCompat.setElevation(toolbar, toolbar.resources.getDimension(R.dimen.default_elevation))
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }

    private fun showDetailsFragment() {
        // The extra holds a NoteType value string such as "Home Meds", not the enum name. A null
        // or unknown type matches no branch, so no fragment is shown and the title stays empty.
        when (detailsType) {
            NoteType.HOME_MEDS.value -> {
                fragment =
                    MedicationDetailsFragment.newInstance(patientMasterId, 2, episodeOfCareId)
                if (fragment != null)
                    replaceFragmentSimple(fragment!!, MedicationDetailsFragment.canonicalName)
                titleView?.setText(R.string.medications_details)
                AnalyticsTracker.instance.logEvent("medreview_erx", "notes", "select", "detailed_data")
            }
            NoteType.HISTORIES.value -> {
                fragment = HistoriesDetailsFragment.newInstance(patientMasterId)
                if (fragment != null)
                    replaceFragmentSimple(fragment!!, HistoriesDetailsFragment.getTag())
                titleView?.setText(R.string.histories_details)
                AnalyticsTracker.instance.logEvent("patient_histories", "notes", "select", "detailed_data")
            }
        }
    }


    companion object Launcher {
        /**
         * Starts the screen without asking for a result; detailsType must equal a NoteType value
         * for any fragment to appear.
         */
        fun launch(
            activity: Activity,
            detailsType: String?,
            patientMasterId: String,
            episodeOfCareId: String
        ) {
            val intent = Intent(activity, NoteCardDetailsActivity::class.java)
            intent.putExtra("patient_master_id", patientMasterId)
            intent.putExtra("episode_of_care", episodeOfCareId)
            intent.putExtra("details_type", detailsType)
            activity.startActivity(intent)
        }
    }
}
