/*
 * Forwards a resolve-problem response to the listener registered with ResolveProblemListFragment,
 * ignoring the response body; nothing happens when no listener is set.
 */
package com.drarato.compass.ui.patientdetails.diagnoses

import com.drarato.compass.network.response.patientdetail.ResolveProblemListResponse
import com.drarato.compass.ui.patientdetails.fragments.ResolveProblemListFragment

internal object ResolveResponseHandler : (ResolveProblemListResponse) -> Unit {

    override fun invoke(response: ResolveProblemListResponse) {
        ResolveProblemListFragment.getListener()?.onProblemResolved()
    }
}
