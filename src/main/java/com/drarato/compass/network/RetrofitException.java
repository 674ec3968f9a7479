package com.drarato.compass.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import retrofit2.Response;
import retrofit2.Retrofit;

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
    private final Response response;
    private final Type successType;
    private final Kind kind;
    private final Retrofit retrofit;
    private final Gson gson;
    private Object errorBody;

    private RetrofitException(String message, String url, Response response, Type successType, Kind kind, Throwable exception, Retrofit retrofit,
                              Gson gson) {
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
    static RetrofitException httpError(String url, @NonNull Response response, Retrofit retrofit,
                                       Type successType) {
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, successType, Kind.HTTP, null, retrofit,
                new Gson());
    }

    @NonNull
    static RetrofitException networkError(@NonNull IOException exception) {
        // Network and unexpected errors carry no response, so getBody always returns null for
        // them.
        return new RetrofitException(exception.getMessage(), null, null, null, Kind.NETWORK, exception, null,
                new Gson());
    }

    @NonNull
    public static RetrofitException unexpectedError(@NonNull Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, null, Kind.UNEXPECTED, exception, null,
                new Gson());
    }

    @Nullable
    public Object getBody() {
        // The parsed body is cached because an OkHttp ResponseBody can be read only once. A null
        // parse result is not cached, so the next call reads the body again.
        if (this.errorBody == null) {
            if (this.response == null) {
                return null;
            }
            ResponseBody bodyError = this.response.errorBody();
            if (bodyError == null) {
                return null;
            }
            // The error body is decoded as successType, the type the call expected on success, not
            // as a separate error type.
            this.errorBody = this.gson.fromJson(bodyError.charStream(), this.successType);
        }
        return this.errorBody;
    }

    public Kind getKind() {
        return kind;
    }

    public Response getResponse() {
        return response;
    }

    public Retrofit getRetrofit() {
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
