package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sign-in answer. "json" is the host prefix of the list URLs, "expire" is in epoch seconds.
 */
public class Token {
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("json")
    @Expose
    private String json;
    @SerializedName("adult")
    @Expose
    private int adult;
    @SerializedName("expire")
    @Expose
    private long expire;

    public String getToken() {
        return token;
    }

    public String getJson() {
        return json;
    }

    /**
     * 1 allows adult content.
     */
    public int getAdult() {
        return adult;
    }

    public long getExpire() {
        return expire;
    }
}
