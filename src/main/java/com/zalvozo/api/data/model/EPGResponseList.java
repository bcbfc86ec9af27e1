/*
 * Plain holder for several EPGResponse entries. It starts empty, and the setter replaces the list
 * reference instead of copying it.
 */
package com.zalvozo.api.data.model;

import java.util.ArrayList;
import java.util.List;

public class EPGResponseList {
    private List<EPGResponse> epgResponseList = new ArrayList<>();

    public List<EPGResponse> getEpgResponseList() {
        return epgResponseList;
    }

    public void setEpgResponseList(List<EPGResponse> epgResponseList) {
        this.epgResponseList = epgResponseList;
    }
}
