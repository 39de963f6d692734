package http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.RequestParams;
import app.util.TaskExecutor;

/**
 * The app's one HTTP client: JSON bodies in and out, work on a background thread, answers on the
 * main thread. The URLs in the code name a placeholder host; the scheme and host of every request
 * are replaced by {@link #server} (system property "app.server" unless set), e.g.
 * "http://127.0.0.1:8080". With no server set, requests go to the URL as written.
 */
public class HttpClient {
    public static volatile String server = System.getProperty("app.server");
    private static HttpClient instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** POSTs the params as a JSON object and parses the answer into type. */
    public void post(String url, RequestParams params, Type type, HttpCallback callback) {
        send("POST", url, params.toString(), type, callback);
    }

    public void get(String url, Type type, HttpCallback callback) {
        send("GET", url, null, type, callback);
    }

    private void send(final String method, final String url, final String body, final Type type, final HttpCallback callback) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(method);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        throw new IOException("HTTP " + status + " from " + url);
                    }
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            text.write(buf, 0, n);
                        }
                    }
                    final Object result = gson.fromJson(text.toString("UTF-8"), type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(url, result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(url, e);
                        }
                    });
                }
            }
        });
    }

    static String resolve(String url) {
        String base = server;
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return base.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
