package com.drarato.compass.network;

import androidx.annotation.NonNull;

import d.a.q.b.b_2;
import d.a.q.b.f_2;
import d.a.q.b.i;
import d.a.q.b.k;
import d.a.q.b.p;

import h.e_2;
import h.j;
import h.t;
import h.u;
import h.z.a.h_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Wraps the default adapter so that every supported reactive return type reports failures as
 * RetrofitException. This includes responses that arrived but were not successful.
 */
class RxErrorHandlingCallAdapterFactory extends e_2.a {

    @NonNull
    private final h_2 original;

    private RxErrorHandlingCallAdapterFactory() {
        this.original = h_2.a();
    }

    static e_2.a create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    @NonNull
    public e_2<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations,
                                  @NonNull u retrofit) {
        // The wrapped adapter is still chosen per method signature. This wrapper only adds success
        // checks and error mapping.
        return new RxCallAdapterWrapper(retrofit, original.get(returnType, annotations, retrofit));
    }

    private static class RxCallAdapterWrapper implements e_2 {

        private final u retrofit;
        private final e_2 wrapped;

        RxCallAdapterWrapper(u retrofit, e_2 wrapped) {
            this.retrofit = retrofit;
            this.wrapped = wrapped;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object adapt(@NonNull h.d_2 call) {

            Object adaptedCall = wrapped.adapt(call);
            // For b_2 only errors are mapped. Emitted values are not checked for success.
            if (adaptedCall instanceof b_2) {

                return ((b_2) adaptedCall)
                        .i(throwable
                                -> b_2
                                .g(asRetrofitException(throwable, wrapped.responseType())));
            }


            // For the remaining types each emitted value goes through checkIsSuccessResponse
            // before the error mapping. An exception thrown there therefore reaches the mapper and
            // becomes an HTTP-kind RetrofitException.
            if (adaptedCall instanceof p) {

                return ((p) adaptedCall)
                        .f(response -> {
                            checkIsSuccessResponse(response);
                        })
                        .n(throwable
                                -> p.i(asRetrofitException((Throwable) throwable
                                , wrapped.responseType()))
                        );

            } else if (adaptedCall instanceof k) {

                return ((k) adaptedCall)
                        .n(response -> checkIsSuccessResponse(response))
                        .H(throwable
                                -> k.s(asRetrofitException((Throwable) throwable, wrapped.responseType()))
                        );

            } else if (adaptedCall instanceof f_2) {

                return ((f_2) adaptedCall)
                        .h(response -> {
                            checkIsSuccessResponse(response);
                        })
                        .z(throwable
                                -> f_2
                                .m(asRetrofitException((Throwable) throwable
                                        , wrapped.responseType()))
                        );

            } else if (adaptedCall instanceof i) {

                return ((i) adaptedCall)
                        .a((response) -> {
                            checkIsSuccessResponse(response);
                        }).b(throwable ->
                                k.s(asRetrofitException((Throwable) throwable, wrapped.responseType()))
                        );

            } else {

                // Any other adapted type fails when the call is adapted, not when it is
                // subscribed.
                throw new RuntimeException("Observable Type not supported");

            }
        }

        /**
         * Checks in this order: j becomes HTTP, IOException becomes NETWORK, and everything else
         * becomes UNEXPECTED.
         */
        @NonNull
        private RetrofitException asRetrofitException(Throwable throwable, Type successType) {
            // The server returned an unsuccessful http response
            if (throwable instanceof j) {

                t response = ((j) throwable).b();
                // The URL comes from the request that produced this response.
                return RetrofitException.httpError(response.g().request().url().toString(),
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

        private void checkIsSuccessResponse(Object response) {
            // Values that are not t pass without a check, so only adapters that emit t get the
            // success test.
            if (response instanceof t) {
                t castedResponse = (t) response;
                if (!castedResponse.e()) {
                    throw new j(castedResponse);
                }
            }
        }

        @Override
        public Type responseType() {

            // Delegating keeps the body type the wrapped adapter expects. The same type is handed
            // to RetrofitException for parsing the error body.
            return wrapped.responseType();

        }
    }
}
