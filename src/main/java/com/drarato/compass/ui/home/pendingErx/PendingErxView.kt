/*
 * A view contract that adds iframe URL loading to the RequestView callbacks.
 */
package com.drarato.compass.ui.home.pendingErx

import com.drarato.compass.ui.RequestView

interface PendingErxView: RequestView {

    fun loadIFrame(iFrameUrl: String)
}
