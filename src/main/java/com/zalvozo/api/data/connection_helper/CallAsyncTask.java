/*
 * Runs one HTTP request off the main thread and reports the outcome to an AsyncTaskUtil callback.
 * The constructor sets the request kind: GET by default, or POST when a form map or JSON object is
 * passed. doInBackground fetches through DataHelper and records the body and status code.
 * onPostExecute runs on the main thread and sends a success only for a non-null body with HTTP
 * 200; anything else becomes an ERROR_SERVER error.
 */
package com.zalvozo.api.data.connection_helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.util.Constants;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

class CallAsyncTask extends AsyncTask<String, String, String> {
    private String TAG = "CallAsyncTask";
    private final String REQUEST_GET = "get";
    private final String REQUEST_POST = "post";
    private AsyncTaskUtil.AsyncTaskCallBack mAsyncTaskCallBack;
    /**
     * The map and JSON constructors switch this to POST; the first constructor leaves it as GET.
     */
    private String mRequestType = REQUEST_GET;
    private String requestURL = "";
    private Context context;
    private HashMap<String, String> hashMap;
    private Type mType;
    private boolean isShowError = true;
    private PreferenceUtils preferenceUtils;
    /**
     * Stays -1 unless a response code is read. If reading the body throws, the code line is never
     * reached, so onPostExecute sees -1 and reports an error.
     */
    private int responseCode = -1;
    private boolean enableCache = false;
    private JSONObject json;


    CallAsyncTask(Context context, AsyncTaskUtil.AsyncTaskCallBack callBack, boolean enableCache) {
        this.mAsyncTaskCallBack = callBack;
        this.context = context;
        this.enableCache = enableCache;
        preferenceUtils = PreferenceUtils.instance(context);
    }

    CallAsyncTask(Context context, AsyncTaskUtil.AsyncTaskCallBack callBack, HashMap<String, String> param, boolean enableCache) {
        this.mAsyncTaskCallBack = callBack;
        this.context = context;
        this.mRequestType = REQUEST_POST;
        this.hashMap = param;
        this.enableCache = enableCache;
        preferenceUtils = PreferenceUtils.instance(context);
    }

    CallAsyncTask(Context context, AsyncTaskUtil.AsyncTaskCallBack callBack, JSONObject param, boolean enableCache) {
        this.mAsyncTaskCallBack = callBack;
        this.context = context;
        this.mRequestType = REQUEST_POST;
        this.json = param;
        this.enableCache = enableCache;
        preferenceUtils = PreferenceUtils.instance(context);
    }

    @Override
    protected String doInBackground(String... params) {
        String responseString = null;
        // Only the first URL argument is used.
        this.requestURL = params[0];
        String url = requestURL;

        Response response;
        if (mRequestType.equalsIgnoreCase(REQUEST_GET)) {
            response = DataHelper.getInstance().getResponseFromURL(context, url, enableCache);
            try {
                // The body is read before the code. On an IOException the body is replaced by
                // "-1", which onPostExecute then treats as an error because the code is still -1.
                responseString = response.body().string();
                responseCode = response.code();
            } catch (IOException e) {
                e.printStackTrace();
                responseString = "-1";
            }

        } else if (mRequestType.equalsIgnoreCase(REQUEST_POST)) {

            // Each constructor fills only one of json or hashMap, so this branch follows the
            // constructor used: the JSON constructor sends a JSON body, the map constructor sends
            // form fields.
            if (json != null)
                response = DataHelper.getInstance().getPostRequestResponse(context, url, json, enableCache);
            else
                response = DataHelper.getInstance().getPostRequestResponse(context, url, hashMap, enableCache);
            try {
                responseString = response.body().string();
                responseCode = response.code();
                LogUtil.e(TAG, " responsestring" + responseString);
            } catch (IOException e) {
                e.printStackTrace();
                responseString = "-1";
            } catch (Exception e) {
                e.printStackTrace();
                responseString = "-1";
            }
            LogUtil.e(TAG, " request map for post request" + hashMap);
        }
        return responseString;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtil.e(TAG, "response - " + result);
        // A non-null context must be an Activity for these casts to work. Once the context is
        // null, finishing or destroyed, a callback that is itself an Activity gets nothing. Any
        // other listener still gets the result under the same status rule.
        if (context == null || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            if (mAsyncTaskCallBack != null && !(mAsyncTaskCallBack instanceof Activity)) {
                // Only HTTP 200 counts as success. Any other code, for example 201 or 204, is
                // reported as ERROR_SERVER.
                if (result != null && responseCode == HttpURLConnection.HTTP_OK) {
                    mAsyncTaskCallBack.onResponseReceived(result);
                } else {
                    mAsyncTaskCallBack.onErrorReceived(new Error(Constants.ERROR_SERVER, Constants.ERROR_GENERIC_MESSAGE));
                }
            }
            return;
        }
        // Normal path, used while the Activity is alive: for example, a body with code 200 goes to
        // onResponseReceived, and a body with code 404 goes to onErrorReceived.
        if (mAsyncTaskCallBack != null) {
            if (result != null && responseCode == HttpURLConnection.HTTP_OK) {
                mAsyncTaskCallBack.onResponseReceived(result);
            } else {
                mAsyncTaskCallBack.onErrorReceived(new Error(Constants.ERROR_SERVER, Constants.ERROR_GENERIC_MESSAGE));
            }
        }


    }
}
