/*
 * Fetches the revision history of one note as a Single: buildRequest takes the note id from
 * RevisionsHistoryParams, calls getRevisionsHistory with it and wraps the call via handleSingle
 * with an error mapper typed to RevisionsHistoryOutputResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.revisions.RevisionsHistoryOutputResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class RevisionsHistoryTask  extends BaseUseCase<RevisionsHistoryTask.RevisionsHistoryParams, RevisionsHistoryOutputResponse> {

    public RevisionsHistoryTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull Single<RevisionsHistoryOutputResponse> buildRequest() {
        // getRequestValues must yield a RevisionsHistoryParams here; a null value ends in a
        // NullPointerException on the next line.
        final RevisionsHistoryParams params = getRequestValues();
        return handleSingle(getApi().getRevisionsHistory(params.getNoteId()), new ErrorResponseMapper<>(RevisionsHistoryOutputResponse.class));
    }

    public static final class RevisionsHistoryParams implements RequestValues {

        private long noteId;

        public RevisionsHistoryParams(long noteId) {
            this.noteId = noteId;
        }

        private long getNoteId() {
            return noteId;
        }
    }
}
