/*
 * Callback handed the selected revision as a RevisionsHistoryOutputResponse.ReturnObject once it
 * is loaded.
 */
package com.drarato.compass.ui.notes.view;

import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;

public interface RevisionListener {
    void onRevisionLoaded(RevisionsHistoryOutputResponse.ReturnObject selectedRevision);

}
