package com.evdavan.pay.request;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An AsyncTask for server requests, with hooks around the AsyncTask steps:
 * onPreExecute runs onPreRequest, doInBackground runs runInBackground, onPostExecute runs
 * onResult. A subclass overrides either the hook or the AsyncTask step itself. A task marked
 * canceled (setCanceled(true) or cancel) delivers no result: if that happens before it starts,
 * it does not run at all.
 */
public abstract class AsyncRequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** Where start() runs tasks: in parallel with each other. */
    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    @Override
    protected void onPreExecute() {
        onPreRequest();
    }

    /** Runs on the main thread before the request; may mark the task canceled. */
    protected void onPreRequest() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result doInBackground(Params... params) {
        return (Result) runInBackground(params);
    }

    /** Makes the request off the main thread; its return value goes to onResult. */
    protected Object runInBackground(Object[] params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        onResult(result);
    }

    /** Gets the request's result on the main thread, unless the task was canceled. */
    protected void onResult(Object result) {
    }

    /** Marks the task canceled without interrupting a request that is already running. */
    public void setCanceled(boolean canceled) {
        if (canceled) {
            cancel(false);
        }
    }

    /** Starts the task on executor. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> start(Params... params) {
        return executeOnExecutor(executor, params);
    }

    /** Starts the task on SERIAL_EXECUTOR, after the tasks started there before it. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeSerially(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }
}
