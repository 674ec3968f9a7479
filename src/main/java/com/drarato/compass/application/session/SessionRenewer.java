/*
 * Renews the session tokens as a BaseUseCase. renew reads the RenewTokenParams from
 * getRequestValues and sends their RenewTokenRequest through the API's renewToken call. It passes
 * the response Single to handleSingle with an ErrorResponseMapper for SignInResponse, which yields
 * a Single<SignInResponse>.
 */
package com.drarato.compass.application.session;

import androidx.annotation.NonNull;

import com.drarato.compass.application.performance.PerformanceTracker;
import com.drarato.compass.network.ProviderHubAPI;
import com.drarato.compass.network.request.RenewTokenRequest;
import com.drarato.compass.network.response.onboarding.SignInResponse;
import com.drarato.compass.ui.BaseUseCase;

import io.reactivex.rxjava3.core.Single;
import retrofit2.Response;

public class SessionRenewer extends BaseUseCase<SessionRenewer.RenewTokenParams, SignInResponse> {

    public SessionRenewer(PerformanceTracker performanceTracker, ProviderHubAPI api) {
        super(performanceTracker, api);
    }

    @NonNull
    public Single<SignInResponse> renew() {
        RenewTokenParams params = getRequestValues();
        Single<Response<SignInResponse>> single = getApi().renewToken(params.getRequest());
        return handleSingle(single, new ErrorResponseMapper<>(SignInResponse.class));
    }

    public static final class RenewTokenParams implements BaseUseCase.RequestValues {
        RenewTokenRequest request;

        public RenewTokenParams(RenewTokenRequest request) {
            this.request = request;
        }

        /**
         * Private, yet renew can call it because Java lets an outer class reach the private
         * members of its nested class.
         */
        private RenewTokenRequest getRequest() {
            return request;
        }
    }
}
