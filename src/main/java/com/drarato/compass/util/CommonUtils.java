/*
 * Small helpers for counting substrings, stripping spaces and formatting numbers, plus
 * downloadFile. downloadFile fetches a URL with the session bearer token on its own background
 * thread and writes the body into a public external storage directory. Results go back to the
 * caller through the Handler, so the callback runs on that handler's thread.
 */
package com.drarato.compass.util;

import android.os.Environment;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarato.compass.application.AppSession;
import com.drarato.compass.ui.home.ResultCallback;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonUtils {

    /**
     * Removes every literal occurrence of sub and divides the lost length by sub's length. For
     * example, "a,b,,c" with "," gives (6 - 3) / 1 = 3. Matches do not overlap, so "aaa" with "aa"
     * gives 1. A null str returns -1. sub must be non-empty, because an empty sub gives 0 / 0 and
     * throws ArithmeticException.
     */
    public static int countOccurrences(@Nullable String str, @NonNull String sub) {
        if (str != null) {
            return (str.length() - str.replaceAll(Pattern.quote(sub), "").length()) / sub.length();
        } else {
            return -1;
        }
    }

    /***
     * Downloads the content at filePath, authorized with the session's bearer token, into the file fileName
     * inside the public external storage directory destinationFile. A server error (500) is reported to
     * the callback with the response's ProcessKey header.
     * @param destinationFile - Type of the public external storage directory
     * @param fileName - Name of the file written in that directory
     */
    public static void downloadFile(ResultCallback callback, Handler handler, String filePath, String destinationFile, String fileName) {
        OkHttpClient client = new OkHttpClient();
        File file = new File(Environment.getExternalStoragePublicDirectory(destinationFile), fileName);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + AppSession.getInstance().getAccessToken())
                .url(filePath)
                .build();
        // The method returns at once and the download runs later on this executor's single thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                InputStream fis = response.body().byteStream();
                // Only status 500 reaches the callback. Any other response body is copied into the
                // file, and the callback is not called on that path.
                if (response.code() == 500) {
                    String processKey = response.header("ProcessKey");
                    // Posting moves the callback onto the handler's thread instead of this worker
                    // thread.
                    handler.post(() -> callback.onResult(false, processKey));
                    return;
                }
                BufferedInputStream bfis = new BufferedInputStream(fis);
                // Passing false as the append flag makes each download replace any existing file
                // with the same name.
                try (FileOutputStream fos = new FileOutputStream(file, false)) {
                    int bufferSize;
                    int INITIAL_BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[INITIAL_BUFFER_SIZE];
                    // Copies up to 1024 bytes at a time until read returns -1 at the end of the
                    // body.
                    while ((bufferSize = bfis.read(buffer)) != -1) {
                        fos.write(buffer, 0, bufferSize);
                    }
                    fos.flush();
                }
                bfis.close();

            } catch (IOException e) {
                // I/O failures are only logged, and the callback is not told about them.
                CrashlyticsLogger.recordException(e);
            }
        });
        // shutdown lets the queued download finish and then stops the thread instead of cancelling
        // the task.
        executor.shutdown();
    }

    /**
     * Locale.US fixes the separators whatever the device locale is, so 1234.5f becomes "1,234.5".
     */
    public static String formatDecimal(float value){
        NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
        return decimalFormat.format(value);
    }

    /**
     * Only the plain space character is removed, so tabs and newlines stay, and null gives an
     * empty string.
     */
    public static String removeSpaces(@Nullable String s) {
        if (s != null) {
            return s.replaceAll(" ", "");
        }
        return "";
    }
}
