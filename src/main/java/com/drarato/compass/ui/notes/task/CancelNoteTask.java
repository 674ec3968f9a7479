/*
 * Builds a one-shot request that cancels a note for a patient: buildRequest reads a
 * CancelNoteParams, passes its patient and note ids to the API's cancelNote call, and hands the
 * resulting Single to handleSingle with an error mapper typed to CancelNoteResponse.
 */
package com.drarato.compass.ui.notes.task;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.notes.CancelNoteResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;

public class CancelNoteTask extends BaseUseCase<CancelNoteTask.CancelNoteParams, CancelNoteResponse> {

    public CancelNoteTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    public @NonNull
    Single<CancelNoteResponse> buildRequest() {
        // A CancelNoteParams must be available here; a null value fails with a
        // NullPointerException on the next line.
        final CancelNoteParams params = getRequestValues();
        return handleSingle(getApi().cancelNote(params.getPatientId(), params.getNoteId()), new ErrorResponseMapper<>(CancelNoteResponse.class));
    }

    public static final class CancelNoteParams implements RequestValues {
        private int patientId;
        private int noteId;

        public CancelNoteParams(int patientId, int noteId) {
            this.patientId = patientId;
            this.noteId = noteId;
        }

        public int getNoteId() {
            return noteId;
        }

        public int getPatientId() {
            return patientId;
        }
    }
}
