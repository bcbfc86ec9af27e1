/*
 * Gson model for a show's "last" and "next" episodes. Either one stays null when its key is
 * missing from the JSON.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Seasons {
    @SerializedName("last")
    @Expose
    private SeasonEpisode lastEpisode;
    @SerializedName("next")
    @Expose
    private SeasonEpisode nextEpisode;

    public SeasonEpisode getLastEpisode() {
        return lastEpisode;
    }

    public void setLastEpisode(SeasonEpisode lastEpisode) {
        this.lastEpisode = lastEpisode;
    }

    public SeasonEpisode getNextEpisode() {
        return nextEpisode;
    }

    public void setNextEpisode(SeasonEpisode nextEpisode) {
        this.nextEpisode = nextEpisode;
    }
}
