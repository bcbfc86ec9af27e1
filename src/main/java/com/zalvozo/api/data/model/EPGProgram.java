/*
 * A Gson model of one guide programme as the server sends it. Times stay as text and are not
 * parsed here, and every field except channel has both a getter and a setter.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EPGProgram {
    /**
     * XMLTV time, "yyyyMMddHHmmss +zzzz".
     */
    @SerializedName("start")
    @Expose
    private String start;
    /**
     * Uses the same text form as start.
     */
    @SerializedName("stop")
    @Expose
    private String stop;
    /**
     * Set through setChannel or by Gson; there is no getter.
     */
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("desc")
    @Expose
    private String description;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
