package com.drarato.compass.util

import com.bumptech.glide.load.p.j
import com.drarato.compass.application.AppSession
import com.drarato.compass.network.ProviderHubService

/**
 * Caches the authorization and user agent headers sent with Glide image requests.
 */
object GlideHeaders {

    /**
     * The access token is read only when the headers are built, so clearHeaders must be called
     * whenever the token changes.
     */
    private var cachedHeaders: j? = null

    @JvmStatic
    fun getHeaders(): j {
        var headers = cachedHeaders

        if (headers == null) {
            headers = j.a()
                    .b("Authorization", "Bearer " + AppSession.instance.getAccessToken())
                    .b("User-Agent", ProviderHubService.buildUserAgent())
                    .c()

            cachedHeaders = headers
        }

        return headers
    }

    @JvmStatic
    fun clearHeaders() {
        // The next getHeaders call rebuilds the headers from the current session.
        cachedHeaders = null
    }
}
