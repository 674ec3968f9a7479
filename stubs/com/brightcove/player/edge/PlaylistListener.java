// Stand-in for the Brightcove Android player SDK (not served): receives a playlist or its errors,
// on the main thread.
package com.brightcove.player.edge;

import com.brightcove.player.model.Playlist;

import java.util.List;

public interface PlaylistListener {
    void onPlaylist(Playlist playlist);

    void onError(List<CatalogError> errors);
}
