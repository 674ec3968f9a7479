package com.drarato.compass.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b.b.b.f_2;

import h.t;
import h.u;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Converts and represents IOException, HttpException,
 * and unexpected Throwable to a RetrofitException
 * that can be received in onError method in Rx Observable subscriber.
 */
public class RetrofitException extends RuntimeException {

    private final String TAG = RetrofitException.class.getName();
    private final String url;
    private final t response;
    private final Type successType;
    private final Kind kind;
    private final u retrofit;
    private final f_2 gson;
    private Object errorBody;

    private RetrofitException(String message, String url, t response, Type successType, Kind kind, Throwable exception, u retrofit,
                              f_2 gson) {
        super(message, exception);
        this.url = url;
        this.response = response;
        this.successType = successType;
        this.kind = kind;
        this.retrofit = retrofit;
        this.gson = gson;
    }

    /**
     * Only this factory records a response, URL and target type, so getBody can return a value
     * only for HTTP errors.
     */
    @NonNull
    static RetrofitException httpError(String url, @NonNull t response, u retrofit,
                                       Type successType) {
        String message = response.b() + " " + response.f();
        return new RetrofitException(message, url, response, successType, Kind.HTTP, null, retrofit,
                new f_2());
    }

    @NonNull
    static RetrofitException networkError(@NonNull IOException exception) {
        // Network and unexpected errors carry no response, so getBody always returns null for
        // them.
        return new RetrofitException(exception.getMessage(), null, null, null, Kind.NETWORK, exception, null,
                new f_2());
    }

    @NonNull
    public static RetrofitException unexpectedError(@NonNull Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, null, Kind.UNEXPECTED, exception, null,
                new f_2());
    }

    @Nullable
    public Object getBody() {
        // The parsed body is cached because an OkHttp ResponseBody can be read only once. A null
        // parse result is not cached, so the next call reads the body again.
        if (this.errorBody == null) {
            if (this.response == null) {
                return null;
            }
            ResponseBody bodyError = this.response.d();
            if (bodyError == null) {
                return null;
            }
            // The error body is decoded as successType, the type the call expected on success, not
            // as a separate error type.
            this.errorBody = this.gson.i(bodyError.charStream(), this.successType);
        }
        return this.errorBody;
    }

    public Kind getKind() {
        return kind;
    }

    public t getResponse() {
        return response;
    }

    public u getRetrofit() {
        return retrofit;
    }

    public Type getSuccessType() {
        return successType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Identifies the event kind which triggered a {@link RetrofitException}.
     */
    public enum Kind {
        /**
         * An {@link IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * An exception was thrown while (de)serializing a body.
         */
        CONVERSION,
        /**
         * An unsuccessful HTTP response was received from the server.
         */
        HTTP,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }
}
