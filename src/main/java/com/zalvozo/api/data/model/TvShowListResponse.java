/*
 * Gson model that reads the JSON "result" array into a list of TvShow. The list is null when the
 * key is missing.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TvShowListResponse {
    @Expose
    @SerializedName("result")
    private List<TvShow> tvShowList = null;

    public List<TvShow> getTVShow() {
        return tvShowList;
    }

    public void setTVShow(List<TvShow> tvShowList) {
        this.tvShowList = tvShowList;
    }
}
