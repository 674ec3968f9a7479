/*
 * Screen contract for a dialysis prescription: shows returned details, or an empty state when none
 * arrive.
 */
package com.drarato.compass.ui.prescription

import com.drarato.compass.network.response.patientdetail.DialysisRxDetailsResponse
import com.drarato.compass.ui.RequestView

interface DialysisRxView : RequestView
{
    fun showRxDetails(rxDetails: DialysisRxDetailsResponse.ReturnObject)
    fun showEmptyState()
}
