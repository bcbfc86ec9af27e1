/*
 * A Gson model of the category list for a section's tab strip: a "result" array of id and name
 * pairs.
 */
package com.zalvozo.api.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopMenu {
    /**
     * Filled from the "result" array of categories.
     */
    @SerializedName("result")
    @Expose
    private List<Menu> menuList = null;

    /**
     * Null when the "result" key is missing, because the field starts as null.
     */
    public List<Menu> getMenuList() {
        return menuList;
    }

    /**
     * Static, so a Menu needs no enclosing TopMenu. Both fields have setters, so the app can also
     * build entries itself.
     */
    public static class Menu {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("name")
        @Expose
        private String name;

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
    }
}
