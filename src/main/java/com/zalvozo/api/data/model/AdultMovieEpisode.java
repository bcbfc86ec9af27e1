/*
 * A Gson model of one episode of an AdultMovie. Only mainId can be changed after parsing, so the
 * episode can carry its parent's id on its own.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdultMovieEpisode implements Serializable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Id of the parent AdultMovie, set by the app before playing.
     */
    @SerializedName("mainId")
    @Expose
    private String mainId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMainId() {
        return mainId;
    }

    /**
     * Overwrites any "mainId" value that came from the JSON.
     */
    public void setMainId(String mainId) {
        this.mainId = mainId;
    }
}
