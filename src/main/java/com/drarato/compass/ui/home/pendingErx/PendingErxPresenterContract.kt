/*
 * The presenter operations the activity calls, plus RequestPresenter's retry callback.
 */
package com.drarato.compass.ui.home.pendingErx

import com.drarato.compass.ui.RequestPresenter

interface PendingErxPresenterContract: RequestPresenter.Listener {

    fun setCondition(condition: String)

    fun getPendingErxContent(locationId: String)
}
