/*
 * A Gson model of one episode within a season. Season and episode numbers are text, not ints.
 * Season, episode and imdb have setters, while title, released, plot and screenshot are set only
 * by Gson.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SeasonEpisode implements Serializable {
    /**
     * Text such as "2", so numeric order has to be parsed out by callers, since "10" sorts before
     * "2" as text.
     */
    @SerializedName("season")
    @Expose
    private String season;
    @SerializedName("episode")
    @Expose
    private String episode;
    @SerializedName("imdb")
    @Expose
    private String imdb;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Epoch seconds as text, e.g. "1500000000".
     */
    @SerializedName("released")
    @Expose
    private String released;
    @SerializedName("plot")
    @Expose
    private String plot;
    /**
     * Null when the "screenshot" key is missing from the JSON.
     */
    @SerializedName("screenshot")
    @Expose
    private String screenshot;

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getImdb() {
        return imdb;
    }

    /**
     * Replaces the value parsed from the "imdb" key.
     */
    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public String getTitle() {
        return title;
    }

    public String getReleased() {
        return released;
    }

    public String getPlot() {
        return plot;
    }

    public String getScreenshot() {
        return screenshot;
    }
}
