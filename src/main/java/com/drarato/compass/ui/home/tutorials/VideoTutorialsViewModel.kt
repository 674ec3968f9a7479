/*
 * Loads a Brightcove playlist for the tutorial screen and publishes the outcome through LiveData.
 * refresh reads the account id, policy key and playlist id from the application settings; only
 * when the first two are non-blank does loadPlaylist build a Catalog and request the playlist,
 * otherwise emptyState is set. The catalog callbacks clear loadingLiveData and publish either the
 * videos or the empty state. onCleared drops the catalog and disables the event emitter.
 */
package com.drarato.compass.ui.home.tutorials

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.CatalogError
import com.brightcove.player.edge.PlaylistListener
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventEmitterImpl
import com.brightcove.player.model.Playlist
import com.brightcove.player.model.Video
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.ui.BaseViewModel
import com.drarato.compass.util.AndroidUtils
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.WeakNetworkChecker
import org.apache.commons.lang3.StringUtils

class VideoTutorialsViewModel(context: Context,
                              cacheRepository: PageTracker?,
                              rxSchedulersUtils: SchedulerTransformers,
                              networkUtils: WeakNetworkChecker) :
        BaseViewModel(context, cacheRepository, rxSchedulersUtils, networkUtils) {
    /**
     * @return the live data object containing the list of videos that should be shown to the user in the UI
     */
    var videos: MutableLiveData<List<Video>> = MutableLiveData()
        private set
    /**
     * Set to true on each path that ends with nothing to show; nothing in this class sets it back
     * to false.
     */
    val emptyState: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Null means no playlist is requested and the empty state is shown.
     */
    private var playlistId: String? = null
    private var accountId: String? = null
    private var policyKey: String? = null
    private var catalog: Catalog? = null

    /**
     * One emitter per view model; every Catalog is built on it, and onCleared disables it.
     */
    private var eventEmitter: EventEmitter = EventEmitterImpl()

    private fun loadPlaylist() {
        // When checkNetworkError returns true, loading is never set and no catalog is built.
        if (checkNetworkError()) return
        loadingLiveData.value = true
        val credentials = arrayOf(accountId, policyKey)
        // A new Catalog is built only when both values are non-null; through refresh they are also
        // non-blank, so each refresh builds a fresh one.
        if (credentials.all { it != null }) {
            val values = credentials.filterNotNull()
            catalog = Catalog.Builder(eventEmitter, values[0])
                    .setPolicy(values[1])
                    .setBaseURL("https://edge.api.brightcove.com/playback/v1")
                    .build()
        }

        // With no playlist id, loading is turned off and the empty state is shown instead of a
        // request.
        if (playlistId == null) {
            loadingLiveData.value = false
            emptyState.value = true
            return
        }
        playlistId?.let {catalog?.findPlaylistByID(it, object : PlaylistListener {
            override fun onError(errors: List<CatalogError>) {
                loadingLiveData.value = false
                emptyState.value = true
            }

            override fun onPlaylist(playlist: Playlist) {
                loadingLiveData.value = false
                // Both a null and an empty video list count as empty.
                if (AndroidUtils.isNullOrEmpty(playlist.videos))
                    emptyState.value = true
                else videos.value = playlist.videos
            }

        })
        }
    }

    private fun hasCredentials(): Boolean {
        // Null, empty and whitespace-only values all fail, e.g. a policy key of "  " leads refresh
        // to the empty state.
        return StringUtils.isNotBlank(accountId) && StringUtils.isNotBlank(policyKey)
    }

    private fun loadSettings() {
        // When applicationSettings is null, the values from an earlier load stay in place.
        AppSession.getInstance().applicationSettings?.let {
            accountId = it.brightcoveAccountID
            policyKey = it.brightcovePolicyKey
            policyKey = it.brightcovePolicyKey
            playlistId = it.playListID
        }
    }

    override fun onCleared() {
        super.onCleared()
        catalog = null
        eventEmitter.disable()
    }

    fun refresh() {
        loadSettings()
        if (hasCredentials()) {
            loadPlaylist()
        } else {
            emptyState.value = true
        }
    }

    /**
     * Received values are ignored.
     */
    override fun onValueReceived(value: String) {

    }
}
