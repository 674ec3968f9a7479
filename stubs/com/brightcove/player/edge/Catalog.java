// Stand-in for the Brightcove Android player SDK (not served): reads a playlist from the Playback
// API over HTTP, GET {base}/accounts/{account}/playlists/{id} with the policy key in the Accept
// header. The system property brightcove.baseUrl, when set, replaces the base URL (for example to
// point at a server on this machine).
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Playlist;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Catalog {

    public static final String BASE_URL_PROPERTY = "brightcove.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://edge.api.brightcove.com/playback/v1";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final EventEmitter eventEmitter;
    private final String account;
    private final String policy;
    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Catalog(EventEmitter eventEmitter, String account, String policy, String baseUrl) {
        this.eventEmitter = eventEmitter;
        this.account = account;
        this.policy = policy;
        this.baseUrl = baseUrl;
    }

    public void findPlaylistByID(String playlistId, PlaylistListener listener) {
        HttpUrl base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, baseUrl));
        if (base == null) {
            fail(listener, "Invalid base URL");
            return;
        }
        HttpUrl url = base.newBuilder().addPathSegment("accounts").addPathSegment(account)
                .addPathSegment("playlists").addPathSegment(playlistId).build();
        Request.Builder request = new Request.Builder().url(url);
        if (policy != null) {
            request.header("Accept", "application/json;pk=" + policy);
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                fail(listener, e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (response.isSuccessful()) {
                        Playlist playlist = parsePlaylist(text);
                        deliver(() -> listener.onPlaylist(playlist));
                    } else {
                        List<CatalogError> errors = parseErrors(text, response.code());
                        deliver(() -> listener.onError(errors));
                    }
                } catch (IOException | JSONException e) {
                    fail(listener, e.toString());
                }
            }
        });
    }

    private void fail(PlaylistListener listener, String message) {
        deliver(() -> listener.onError(Collections.singletonList(new CatalogError(message))));
    }

    /** Runs the callback on the main thread, unless the emitter was disabled meanwhile. */
    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (eventEmitter.isEnabled()) {
                callback.run();
            }
        });
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Playlist parsePlaylist(String text) throws JSONException {
        JSONArray items = new JSONObject(text).optJSONArray("videos");
        List<Video> videos = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            videos.add(new Video(text(item, "name"), text(item, "description"), text(item, "thumbnail")));
        }
        return new Playlist(videos);
    }

    /** The API answers errors with [{"error_code": ..., "message": ...}]. */
    private static List<CatalogError> parseErrors(String text, int code) {
        List<CatalogError> errors = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(text);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String message = text(item, "message");
                errors.add(new CatalogError(message != null ? message : text(item, "error_code")));
            }
        } catch (JSONException e) {
            // not the API's error format
        }
        if (errors.isEmpty()) {
            errors.add(new CatalogError("HTTP " + code));
        }
        return errors;
    }

    public static class Builder {
        private final EventEmitter eventEmitter;
        private final String account;
        private String policy;
        private String baseUrl = DEFAULT_BASE_URL;

        public Builder(EventEmitter eventEmitter, String account) {
            this.eventEmitter = eventEmitter;
            this.account = account;
        }

        public Builder setPolicy(String policy) {
            this.policy = policy;
            return this;
        }

        public Builder setBaseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Catalog build() {
            return new Catalog(eventEmitter, account, policy, baseUrl);
        }
    }
}
