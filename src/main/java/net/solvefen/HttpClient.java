package net.solvefen;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * OkHttp client and main-thread handler used for the update requests.
 */
public final class HttpClient {
    @SuppressWarnings("deprecation")
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public OkHttpClient client;
    public final Handler mainHandler;

    public HttpClient() {
        // Bound to the main looper so results from OkHttp's threads are delivered on the UI
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        final OkHttpClient base = new OkHttpClient();
        this.client = base;
        final OkHttpClient.Builder builder = base.newBuilder();
        // The configured client replaces the default instance in {@code client}.
        this.client = builder
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();
    }
}
