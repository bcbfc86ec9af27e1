/*
 * A read-only Gson model of one adult catalogue title, with its poster and episode list; only Gson
 * fills it. It is Serializable, and so is AdultMovieEpisode, which lets the episode list be
 * serialized along with it.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdultMovie implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("poster")
    @Expose
    private String poster;
    /**
     * Null when the "episodes" key is missing from the JSON.
     */
    @SerializedName("episodes")
    @Expose
    private List<AdultMovieEpisode> episodes;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public List<AdultMovieEpisode> getEpisodes() {
        return episodes;
    }
}
