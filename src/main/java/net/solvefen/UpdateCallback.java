/*
 * Turns OkHttp results into UpdateTask runnables posted on the owner's main-thread handler, so the
 * listener is handled on the main thread. A successful response posts its body text with kind 0. A
 * transport failure or non-success status posts its message with kind 1. Nothing is posted when
 * the listener is null.
 */
package net.solvefen;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import task.UpdateCheckTask;

import util.UpdateLog;

/**
 * OkHttp callback that posts the outcome of a request to the main thread.
 */
public final class UpdateCallback implements Callback {
    public final HttpClient owner;
    public final UpdateCheckTask listener;

    public UpdateCallback(final HttpClient owner, final UpdateCheckTask listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        UpdateLog.logError("onFailure:" + call.toString());
        e.printStackTrace();
        // The exception message may be null; it is passed on unchanged.
        final String message = e.getMessage();
        final UpdateCheckTask l = this.listener;
        if (l != null) {
            this.owner.mainHandler.post(new UpdateTask(l, message, 1));
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            final String body = response.body().string();
            UpdateLog.logInfo("onResponse:" + body);
            if (this.listener != null) {
                this.owner.mainHandler.post(new UpdateTask(this.listener, body, 0));
            }
            return;
        }
        final String message = response.message();
        // Only the status message is kept, so the failed response is closed before posting.
        response.close();
        final UpdateCheckTask l = this.listener;
        if (l != null) {
            this.owner.mainHandler.post(new UpdateTask(l, message, 1));
        }
    }
}
