/*
 * Lazily created single shared holder for the LiveTV channel list, so every caller reads and
 * writes the same list.
 */
package com.zalvozo.api.data.model;

import java.util.ArrayList;
import java.util.List;

public class PlayerChannelList {
    private static PlayerChannelList instance;
    private List<LiveTV> liveTVList = new ArrayList<>();

    private PlayerChannelList() {
    }

    public static PlayerChannelList getInstance() {
        if (instance == null) {

            instance = new PlayerChannelList();
        }
        return instance;
    }

    public List<LiveTV> getLiveTVList() {
        return liveTVList;
    }

    /**
     * Copies into the existing list, so references taken earlier from getLiveTVList see the new
     * contents. Passing that same list empties it, because clear runs before addAll.
     */
    public void setLiveTVList(List<LiveTV> liveTVList) {
        this.liveTVList.clear();
        this.liveTVList.addAll(liveTVList);
    }
}
