/*
 * Declares the screen callbacks for access sites: one that shows the returned object and one for
 * an empty result.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.patientdetail.AccessDetailsSitesResponse
import com.drarato.compass.ui.RequestView

interface AccessSitesView : RequestView {

    fun showAccessSites(returnObject: AccessDetailsSitesResponse.ReturnObject)

    fun showNoRecords()

}
