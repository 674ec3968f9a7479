/*
 * Use case that fetches the forgot-password URL for one account. createObservable reads the
 * ForgotPasswordArgs held by the base class, renames the performance trace after the account id,
 * calls getApi().getForgotUrl and wraps the result with handleObservable and an
 * ErrorResponseMapper.
 */
package com.drarato.compass.ui.signin;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.response.onboarding.ForgotResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.Response;

public class ForgotPasswordTask extends BaseUseCase<ForgotPasswordTask.ForgotPasswordArgs, ForgotResponse> {
    private ForgotPasswordArgs args;

    public ForgotPasswordTask(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Observable<ForgotResponse> createObservable() {
        // Expects request values of type ForgotPasswordArgs to be set before subscription; the
        // account id is read from them straight away.
        args = getRequestValues();
        // The trace name carries the id, e.g. account id 2 gives "/url/2".
        final String name = String.format("/url/%s", args.getAccountId());
        getPerformanceTracker().renameTrace(name);

        Observable<Response<ForgotResponse>> observable = getApi().getForgotUrl(args.getAccountId());
        return handleObservable(
                observable,
                new ErrorResponseMapper(ForgotResponse.class));
    }

    public static final class ForgotPasswordArgs implements BaseUseCase.RequestValues {
        int accountId;

        public ForgotPasswordArgs(int accountId) {
            this.accountId = accountId;
        }

        /**
         * Private, yet the enclosing task can call it because Java lets an outer class reach a
         * nested class's private members.
         */
        private int getAccountId() {
            return accountId;
        }
    }
}
