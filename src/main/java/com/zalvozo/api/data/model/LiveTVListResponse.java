/*
 * Gson model that reads the JSON "result" array into a list of LiveTV. The list stays null if the
 * key is missing.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveTVListResponse {
    @SerializedName("result")
    @Expose
    private List<LiveTV> liveTVList = null;

    public List<LiveTV> getLiveTVList() {
        return liveTVList;
    }

    public void setLiveTVList(List<LiveTV> liveTVList) {
        this.liveTVList = liveTVList;
    }
}
