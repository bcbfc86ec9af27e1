/*
 * A read-only Gson model of one film in a list. Every field is text, even year, votes and rating,
 * so callers convert numbers themselves. It is Serializable, and the tests read it back from the
 * "key_data" extra of the movie details screen.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Movie implements Serializable {
    /**
     * Holds the IMDb-style key, such as "tt9000001", that the tests use to tell which film a
     * details screen was opened for.
     */
    @SerializedName("imdb")
    @Expose
    private String imdb;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Text, not a number, so a missing year is null rather than 0.
     */
    @SerializedName("year")
    @Expose
    private String year;
    @SerializedName("poster")
    @Expose
    private String poster;
    @SerializedName("fanart")
    @Expose
    private String fanart;
    /**
     * Joined with "/", e.g. "Action/Comedy".
     */
    @SerializedName("genres")
    @Expose
    private String genres;
    /**
     * Epoch seconds as text, e.g. "1500000000".
     */
    @SerializedName("released")
    @Expose
    private String released;
    @SerializedName("votes")
    @Expose
    private String votes;
    @SerializedName("plot")
    @Expose
    private String plot;
    /**
     * Text as well, so callers parse it before any numeric comparison.
     */
    @SerializedName("rating")
    @Expose
    private String rating;

    public String getImdb() {
        return imdb;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getPoster() {
        return poster;
    }

    public String getFanart() {
        return fanart;
    }

    public String getGenres() {
        return genres;
    }

    public String getReleased() {
        return released;
    }

    public String getVotes() {
        return votes;
    }

    public String getPlot() {
        return plot;
    }

    public String getRating() {
        return rating;
    }
}
