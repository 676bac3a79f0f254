/*
 * A small replacement for android.os.AsyncTask: execute runs doInBackground on a worker thread
 * and hands its result to onPostExecute on the main thread, unless the task was cancelled. A task
 * runs once; a second execute throws IllegalStateException.
 */
package com.dravetro.hubble.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class HubbleAsyncTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final HubbleAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        future = EXECUTOR.submit(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> {
                status = Status.FINISHED;
                if (!cancelled) {
                    onPostExecute(result);
                }
            });
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final Status getStatus() {
        return status;
    }
}
