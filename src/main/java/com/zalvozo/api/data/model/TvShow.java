/*
 * A read-only Gson model of one series in a list, with poster, art, rating, release time and a
 * Seasons value. Every scalar is text. The list cells in the tests show the year, season count and
 * rating together, as in "2008-2 Seasons - 9.3".
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TvShow {
    @SerializedName("imdb")
    @Expose
    private String imdb;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * Text, such as "2008".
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
     * Text, such as "9.3".
     */
    @SerializedName("rating")
    @Expose
    private String rating;
    /**
     * Epoch seconds as text, e.g. "1500000000".
     */
    @SerializedName("released")
    @Expose
    private String released;
    /**
     * In lists this holds only the "last" and "next" episodes.
     */
    @SerializedName("seasons")
    @Expose
    private Seasons seasons;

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

    public String getRating() {
        return rating;
    }

    public String getReleased() {
        return released;
    }

    /**
     * Null when the "seasons" key is missing from the JSON.
     */
    public Seasons getSeasons() {
        return seasons;
    }
}
