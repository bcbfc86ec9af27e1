/*
 * A Gson model of one live channel: id, name, logo, guide id and two guide strings under "epgNow"
 * and "epgNext". It is Serializable, and the tests read it back from the player's PlayItem and
 * from PlayerChannelList.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveTV implements Serializable {
    /**
     * A string id such as "102", which the tests use to pick channels.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("logo")
    @Expose
    private String logo;
    /**
     * The channel's guide id.
     */
    @SerializedName("epg")
    @Expose
    private String epg;
    /**
     * Taken from the "epgNow" key as plain text, and replaceable through setEpgNow.
     */
    @SerializedName("epgNow")
    @Expose
    private String epgNow;
    /**
     * Read-only after parsing; unlike epgNow it has no setter.
     */
    @SerializedName("epgNext")
    @Expose
    private String epgNext;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Read-only after parsing; unlike the other fields of the same kind, it has no setter.
     */
    public String getEpg() {
        return epg;
    }

    public String getEpgNow() {
        return epgNow;
    }

    public void setEpgNow(String epgNow) {
        this.epgNow = epgNow;
    }

    public String getEpgNext() {
        return epgNext;
    }
}
