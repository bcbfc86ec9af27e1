/*
 * A process-wide singleton that runs blocking OkHttp calls and turns org.json values into Gson
 * models. getClient lazily builds a plain client with 30-second timeouts. The first cached call
 * also derives a second client from it, with a disk cache. GET and both POST forms build a
 * Request, pick a client and call execute(), which blocks the calling thread until the answer
 * arrives. Bad URLs and I/O failures become a synthetic Response from getErrorResponse. The JSON
 * helpers share one Gson instance, turning each JSONObject into text and parsing that text into
 * the target class.
 */
package com.zalvozo.api.data.connection_helper;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvozo.api.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the HTTP calls and turns JSON into models. A failed call still returns a Response, with
 * code 503 and an empty body, so callers can read code() and body() without a null check.
 */
public class DataHelper {
    private static final String TAG = DataHelper.class.getSimpleName();
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static DataHelper mInstance;
    private final Gson mGson = new Gson();
    private OkHttpClient mClient;
    /**
     * Built from mClient.newBuilder(), so it keeps the same timeouts and adds only the cache.
     */
    private OkHttpClient mCachedClient;

    private DataHelper() {
    }

    public static synchronized DataHelper getInstance() {
        if (mInstance == null)
            mInstance = new DataHelper();
        return mInstance;
    }

    /**
     * Synchronized so that two threads can't each build a client, or open two Cache instances on
     * the same directory. If enableCache is true but context is null, the plain client is returned
     * and the call goes uncached.
     */
    private synchronized OkHttpClient getClient(Context context, boolean enableCache) {
        if (mClient == null)
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        if (!enableCache || context == null)
            return mClient;
        if (mCachedClient == null)
            mCachedClient = mClient.newBuilder()
                    .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                    .build();
        return mCachedClient;
    }

    public Response getResponseFromURL(Context context, String url, boolean enableCache) {
        // without the query, which can hold a password
        LogUtil.e(TAG, "#getResponseFromURL :: " + url.split("\\?")[0]);
        // Declared outside the try so the catch can hand it to getErrorResponse. It is still null
        // there when Request.Builder.url rejected a malformed URL.
        Request request = null;
        try {
            request = new Request.Builder().url(url).get().build();
            return getClient(context, enableCache).newCall(request).execute();
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e(TAG, "#getResponseFromURL :: " + e);
            return getErrorResponse(request, e);
        }
    }

    public Response getPostRequestResponse(Context context, String url, HashMap<String, String> map, boolean enableCache) {
        FormBody.Builder form = new FormBody.Builder();
        // A null map gives an empty form body. A null value is sent as an empty field, so {"a":
        // null} posts "a=". The field order follows HashMap iteration, which is unspecified.
        if (map != null)
            for (Map.Entry<String, String> entry : map.entrySet())
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        return post(context, url, form.build(), enableCache);
    }

    /** The JSON form: the object is the request body. */
    public Response getPostRequestResponse(Context context, String url, JSONObject json, boolean enableCache) {
        // The body is the object's compact JSON text, sent with a UTF-8 JSON media type.
        return post(context, url, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString()), enableCache);
    }

    private Response post(Context context, String url, RequestBody body, boolean enableCache) {
        LogUtil.e(TAG, "#getPostRequestResponse :: " + url);
        Request request = null;
        try {
            request = new Request.Builder().url(url).post(body).build();
            return getClient(context, enableCache).newCall(request).execute();
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e(TAG, "#getPostRequestResponse :: " + e);
            return getErrorResponse(request, e);
        }
    }

    /**
     * Stands in for a response that never came: code 503, empty body.
     */
    private Response getErrorResponse(Request request, Exception e) {
        // Response.Builder needs a request, so a placeholder localhost request is attached when
        // the real one was never built.
        if (request == null)
            request = new Request.Builder().url("http://localhost/").build();
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(HttpURLConnection.HTTP_UNAVAILABLE)
                .message(String.valueOf(e.getMessage()))
                .body(ResponseBody.create(null, ""))
                .build();
    }

    public <T> T getDataFromJSONObject(JSONObject jsonObject, Class<T> type) {
        // Keys missing from the JSON leave the target's fields at their Java defaults.
        return mGson.fromJson(jsonObject.toString(), type);
    }

    public <T> ArrayList<T> getDataFromArray(JSONArray jsonArray, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and those are skipped. So
            // [{"id":"1"}, 5, {"id":"2"}] yields two items.
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null)
                list.add(getDataFromJSONObject(item, type));
        }
        return list;
    }
}
