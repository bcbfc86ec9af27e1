/*
 * Gson maps a response's "result" array to the movie list, which stays null when "result" is
 * absent.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovieListResponse {
    @SerializedName("result")
    @Expose
    private List<Movie> movieList = null;

    public List<Movie> getMovieList() {
        return movieList;
    }
}
