/*
 * Gson model for one channel's program guide. It holds the channel id and the "epgEvent" array as
 * EPGProgram items. The LiveTV channel has no JSON annotations and is attached with setChannel.
 * The program list starts empty, so a missing "epgEvent" key leaves an empty list rather than
 * null.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGResponse {

    @SerializedName("channelId")
    @Expose
    private String channelId;
    @SerializedName("epgEvent")
    @Expose
    private List<EPGProgram> epgs = new ArrayList<>();

    /**
     * Has no Expose annotation, so a Gson set to require Expose ignores it.
     */
    private LiveTV channel;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<EPGProgram> getEpgs() {
        return epgs;
    }

    public void setEpgs(List<EPGProgram> epgs) {
        this.epgs = epgs;
    }

    public LiveTV getChannel() {
        return channel;
    }

    public void setChannel(LiveTV channel) {
        this.channel = channel;
    }
}
