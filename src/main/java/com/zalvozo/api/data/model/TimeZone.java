/*
 * A Gson model of a time zone id, its display name and a numeric offset. toString writes the model
 * back out with a fresh Gson, so parsing that text restores the same three fields.
 */
package com.zalvozo.api.data.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Parses from the myip.php answer. toString gives the JSON that is stored and parsed back.
 */
public class TimeZone {
    @SerializedName("timeZone")
    @Expose
    private String timeZone;
    @SerializedName("timeZoneDisplayName")
    @Expose
    private String timeZoneDisplayName;
    /**
     * The key and field are both spelled "offest", and the stored JSON uses that same key.
     * Renaming either side would leave the value at 0.0 on parse. The field has a setter but no
     * getter.
     */
    @SerializedName("offest")
    @Expose
    private double offest;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZoneDisplayName() {
        return timeZoneDisplayName;
    }

    public void setTimeZoneDisplayName(String timeZoneDisplayName) {
        this.timeZoneDisplayName = timeZoneDisplayName;
    }

    public void setOffest(double offest) {
        this.offest = offest;
    }

    @Override
    public String toString() {
        // By default Gson leaves null fields out, so a null timeZone is missing from this text and
        // comes back as null. The offset is always written, even when it is 0.0.
        return new Gson().toJson(this);
    }
}
