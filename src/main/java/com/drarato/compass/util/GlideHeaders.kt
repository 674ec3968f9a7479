/*
 * The access token is read only when the headers are built. After the token changes, clearHeaders
 * must be called, or image requests keep sending the old token.
 */
package com.drarato.compass.util

import com.bumptech.glide.load.model.LazyHeaders
import com.drarato.compass.application.AppSession
import com.drarato.compass.network.ProviderHubService

/**
 * Caches the authorization and user agent headers sent with Glide image requests.
 */
object GlideHeaders {

    private var cachedHeaders: LazyHeaders? = null

    @JvmStatic
    fun getHeaders(): LazyHeaders {
        var headers = cachedHeaders

        // Null means nothing is cached yet or clearHeaders has run, so this call reads the current
        // token and caches the result.
        if (headers == null) {
            headers = LazyHeaders.Builder()
                    .addHeader("Authorization", "Bearer " + AppSession.getInstance().getAccessToken())
                    .addHeader("User-Agent", ProviderHubService.buildUserAgent())
                    .build()

            cachedHeaders = headers
        }

        return headers
    }

    @JvmStatic
    fun clearHeaders() {
        cachedHeaders = null
    }
}
