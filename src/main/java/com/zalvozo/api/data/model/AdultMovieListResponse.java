/*
 * Gson model that reads the JSON "result" array into a list of AdultMovie. The list stays null
 * when the key is missing, so callers must check for null before using it.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdultMovieListResponse {
    @SerializedName("result")
    @Expose
    private List<AdultMovie> adultMovieList = null;

    public List<AdultMovie> getAdultMovieList() {
        return adultMovieList;
    }

    public void setAdultMovieList(List<AdultMovie> adultMovieList) {
        this.adultMovieList = adultMovieList;
    }
}
