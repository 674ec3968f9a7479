/*
 * Helpers that turn network responses, bundled assets and URLs into strings or objects. Failures
 * while reading or parsing are recorded with CrashlyticsLogger and turned into null or a fallback
 * message rather than thrown, so callers must handle null results.
 */
package com.drarato.compass.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import com.drarato.compass.network.RetrofitException;
import com.drarato.compass.network.response.CompassResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;

public class DataUtils
{
    /**
     * Only the error body is parsed. A successful response, a response whose errorBody() is null,
     * or an unreadable body yields null. Reading the body with string() consumes it.
     */
    public static < T > T fromJson( @NonNull Response response, Class< T > tClass )
    {
        try
        {
            if( response.errorBody() != null )
            {
                return new Gson().fromJson( response.errorBody().string(), tClass );
            }
        }
        catch( IOException exception )
        {
            CrashlyticsLogger.recordException(
                    new Exception( "Invalid JSON file: " + exception ) );
        }

        return null;
    }


    /**
     * Reads the asset named name plus .json as UTF-8 text, so callers pass the bare name. Returns
     * null if the asset cannot be opened or read.
     */
    public static String loadJsonAsset( Context context, String name )
    {
        try
        {
            InputStream is = context.getAssets().open( name + ".json" );
            byte[] buffer = new byte[is.available()];
            is.read( buffer );
            is.close();
            return new String( buffer, StandardCharsets.UTF_8 );
        }
        catch( IOException exception )
        {
            CrashlyticsLogger.recordException(
                    new Exception( "Error loading JSON from asset: " + exception ) );
        }
        return null;
    }


    @Nullable
    public static String getErrorMessage( @NonNull RetrofitException retrofitException )
    {
        // NETWORK maps to a fixed key string and HTTP builds a message from the parsed body. Any
        // other kind falls through to the exception's own message, as does an HTTP error with no
        // raw body or no headers.
        switch( retrofitException.getKind() )
        {
            case NETWORK:
                return "network_error";

            case HTTP:
                Response response = retrofitException.getResponse();
                if( response == null || response.raw() == null ||
                        response.raw().body() == null || response.raw().headers() == null ||
                        response.raw().headers().size() == 0 )
                {
                    retrofitException.printStackTrace();
                    break;
                }

                try
                {
                    // A body that is not a CompassResponse throws ClassCastException here, which
                    // the catch turns into the exception message. With a ProcessKey header of ABC
                    // and a return message of Denied, the result is Process Key: ABC, then a
                    // newline, then Denied.
                    CompassResponse compassResponse =
                            ( CompassResponse ) retrofitException.getBody();

                    String processKey =
                            response.raw().headers().get( "ProcessKey" );

                    if( compassResponse != null )
                    {
                        return processKey == null ? compassResponse.getReturnMessage() :
                                "Process Key: " + processKey + "\n" +
                                        compassResponse.getReturnMessage();
                    }
                    return null;
                }
                catch( Exception e )
                {
                    CrashlyticsLogger.recordException(
                            new Exception( "Retrofit exception message error: " + e ) );
                    return retrofitException.getMessage();
                }
        }
        return retrofitException.getMessage();
    }


    @Nullable
    public static String extractHost( @NonNull String siteUrl )
    {
        // URI.getHost() is null when the string has no authority part, such as a domain with no
        // scheme, which parses as a relative path. A syntax error also yields null.
        try
        {
            URI uri = new URI( siteUrl );
            return uri.getHost();
        }
        catch( URISyntaxException exception )
        {
            CrashlyticsLogger.recordException(
                    new Exception( "Invalid domain name: " + exception ) );
            return null;
        }
    }
}
