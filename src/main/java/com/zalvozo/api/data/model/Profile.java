/*
 * A read-only Gson model of the signed-in account's name, account text and expiry text.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {
    /**
     * Read from the "nicename" key exactly as spelled.
     */
    @SerializedName("nicename")
    @Expose
    private String nicename;
    @SerializedName("account")
    @Expose
    private String account;
    /**
     * Display text, not a timestamp.
     */
    @SerializedName("expire")
    @Expose
    private String expire;

    public String getNicename() {
        return nicename;
    }

    public String getAccount() {
        return account;
    }

    public String getExpire() {
        return expire;
    }
}
