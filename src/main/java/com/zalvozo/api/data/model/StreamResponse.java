/*
 * A Gson model of the server's answer for a stream: just the playable link, which the tests read
 * through PlayItem.getmStreamResponse().
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamResponse implements Serializable {
    @SerializedName("link")
    @Expose
    private String link;

    public String getLink() {
        return link;
    }
}
