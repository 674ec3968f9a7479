/*
 * Wraps the RxJava3 call adapter so that every failure of a Retrofit call reaches subscribers as a
 * RetrofitException. For each service method, get asks the stock RxJava3CallAdapterFactory for its
 * adapter and wraps it in RxCallAdapterWrapper. At call time, adapt lets the stock adapter build
 * the reactive type first and then adds two stages. A success check throws HttpException for any
 * emitted Response that is not successful. An error mapper then turns HttpException, IOException
 * or any other Throwable into the matching RetrofitException kind. Completable gets only the error
 * mapper, and any other adapted type is rejected.
 */
package com.drarato.compass.network;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    @NonNull
    private final RxJava3CallAdapterFactory original;

    /**
     * Only create builds instances, and each one holds its own stock RxJava3 factory as the
     * delegate.
     */
    private RxErrorHandlingCallAdapterFactory() {
        this.original = RxJava3CallAdapterFactory.create();
    }

    static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    @NonNull
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations,
                                  @NonNull Retrofit retrofit) {
        // The delegate picks the reactive type and scheduling, and the wrapper only adds the
        // success and error stages on top of it.
        return new RxCallAdapterWrapper(retrofit, original.get(returnType, annotations, retrofit));
    }

    private static class RxCallAdapterWrapper implements CallAdapter {

        private final Retrofit retrofit;
        /**
         * The stock adapter. Its responseType is also passed as successType, which is the type
         * RetrofitException.getBody uses when it parses an error body with Gson.
         */
        private final CallAdapter wrapped;

        RxCallAdapterWrapper(Retrofit retrofit, CallAdapter wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object adapt(@NonNull Call call) {

            // The stock adapter runs first, so the instanceof checks below see the reactive type
            // that it chose for the declared return type.
            Object adaptedCall = wrapped.adapt(call);
            // For Completable only errors are mapped. Emitted values are not checked for success.
            if (adaptedCall instanceof Completable) {

                return ((Completable) adaptedCall)
                        .onErrorResumeNext(throwable
                                -> Completable
                                .error(asRetrofitException(throwable, wrapped.responseType())));
            }


            // The success check comes before onErrorResumeNext, so an HttpException thrown inside
            // doOnSuccess becomes an error that the mapper then converts. With the order reversed,
            // such failures would reach subscribers as raw HttpException.
            if (adaptedCall instanceof Single) {

                return ((Single) adaptedCall)
                        .doOnSuccess(response -> {
                            // For example, an emitted Response with code 404 fails isSuccessful,
                            // the check throws, and the subscriber receives a RetrofitException of
                            // kind HTTP whose message is "404" followed by the response message.
                            checkIsSuccessResponse(response);
                        })
                        .onErrorResumeNext(throwable
                                -> Single.error(asRetrofitException((Throwable) throwable
                                , wrapped.responseType()))
                        );

            } else if (adaptedCall instanceof Observable) {

                // Each emitted item is checked in the same way as Single, so the first
                // unsuccessful Response ends the stream with an error.
                return ((Observable) adaptedCall)
                        .doOnNext(response -> checkIsSuccessResponse(response))
                        .onErrorResumeNext(throwable
                                -> Observable.error(asRetrofitException((Throwable) throwable, wrapped.responseType()))
                        );

            } else if (adaptedCall instanceof Flowable) {

                return ((Flowable) adaptedCall)
                        .doOnNext(response -> {
                            checkIsSuccessResponse(response);
                        })
                        .onErrorResumeNext(throwable
                                -> Flowable
                                .error(asRetrofitException((Throwable) throwable
                                        , wrapped.responseType()))
                        );

            } else if (adaptedCall instanceof Maybe) {

                return ((Maybe) adaptedCall)
                        .doOnSuccess((response) -> {
                            checkIsSuccessResponse(response);
                        }).onErrorResumeNext(throwable ->
                                Maybe.error(asRetrofitException((Throwable) throwable, wrapped.responseType()))
                        );

            } else {

                // This is thrown from adapt, so a call adapted to any other type fails when the
                // service method is invoked, not when the request is sent.
                throw new RuntimeException("Observable Type not supported");

            }
        }

        /**
         * Checks in this order: HttpException becomes HTTP, IOException becomes NETWORK, and everything else
         * becomes UNEXPECTED.
         */
        @NonNull
        private RetrofitException asRetrofitException(Throwable throwable, Type successType) {
            // The server returned an unsuccessful http response
            if (throwable instanceof HttpException) {

                // The URL is read from the raw OkHttp request behind the failed response, so HTTP
                // errors carry the address that was actually called.
                Response response = ((HttpException) throwable).response();
                return RetrofitException.httpError(response.raw().request().url().toString(),
                        response, retrofit, successType);
            }
            // A network error happened
            if (throwable instanceof IOException) {

                return RetrofitException.networkError((IOException) throwable);

            } else {

                // We don't know what happened. We need to simply convert to an unknown error
                return RetrofitException.unexpectedError(throwable);

            }
        }

        /**
         * Throwing here inside doOnSuccess or doOnNext is what routes an unsuccessful HTTP status
         * into the error path.
         */
        private void checkIsSuccessResponse(Object response) {
            // Values that are not Response pass without a check, so only adapters that emit Response get the
            // success test.
            if (response instanceof Response) {
                Response castedResponse = (Response) response;
                if (!castedResponse.isSuccessful()) {
                    throw new HttpException(castedResponse);
                }
            }
        }

        @Override
        public Type responseType() {

            // This reports the delegate's type, so Retrofit picks its response converter exactly
            // as it would for the unwrapped adapter.
            return wrapped.responseType();

        }
    }
}
