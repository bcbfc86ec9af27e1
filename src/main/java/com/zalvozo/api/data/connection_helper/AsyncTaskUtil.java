/*
 * Keeps at most one CallAsyncTask in flight per instance. Each start method first calls end() to
 * cancel the previous task, then builds a new task and runs it on the shared thread pool with the
 * URL. The callback and the cache flag given at construction are passed to every task. Which start
 * method is called picks the request kind: plain start with no params makes a GET, the map
 * overload posts form parameters, and jsonstart posts a JSON body.
 */
package com.zalvozo.api.data.connection_helper;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvozo.api.data.model.Error;

import java.util.HashMap;

import org.json.JSONObject;

class AsyncTaskUtil {
    private static final String TAG = AsyncTaskUtil.class.getSimpleName();
    private CallAsyncTask callAsyncTask;
    private AsyncTaskCallBack mAsyncTaskCallBack;
    private Context context;
    /**
     * Stays false unless the three-argument constructor is used; it is passed to every task this
     * instance creates.
     */
    private boolean enableCache = false;

    AsyncTaskUtil(Context context, AsyncTaskCallBack asyncTaskCallBack) {
        this.context = context;
        this.mAsyncTaskCallBack = asyncTaskCallBack;
    }

    AsyncTaskUtil(Context context, AsyncTaskCallBack asyncTaskCallBack, boolean enableCache) {
        this.context = context;
        this.mAsyncTaskCallBack = asyncTaskCallBack;
        this.enableCache = enableCache;
    }

    interface AsyncTaskCallBack {
        void onResponseReceived(String response);

        void onErrorReceived(Error error);
    }

    void start(String url) {
        // Cancelling the old task first means a quick second call replaces the first request. A
        // cancelled AsyncTask skips onPostExecute, so the old callback is not fired.
        end();
        callAsyncTask = new CallAsyncTask(context, mAsyncTaskCallBack, enableCache);
        callAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    void start(HashMap<String, String> param, String url) {
        end();
        callAsyncTask = new CallAsyncTask(context, mAsyncTaskCallBack, param, enableCache);
        callAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    void jsonstart(JSONObject json, String url) {
        end();
        callAsyncTask = new CallAsyncTask(context, mAsyncTaskCallBack, json, enableCache);
        callAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * cancel(true) may interrupt the worker thread. Clearing the field makes repeated calls
     * harmless.
     */
    void end() {
        if (callAsyncTask != null) {
            callAsyncTask.cancel(true);
            callAsyncTask = null;
        }
    }
}
