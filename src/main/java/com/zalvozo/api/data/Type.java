/*
 * Maps string keys to enum constants. The static block runs once, after every constant exists, and
 * fills a lookup map from each constant's value. getType turns a string back into its constant.
 * Most constants use their own name as the value; MOVIE, TVSHOW, ADULT_TVSHOW and LIVETV use
 * different strings.
 */
package com.zalvozo.api.data;

import java.util.HashMap;
import java.util.Map;

public enum Type {

    nav_movies("nav_movies"),

    nav_tv_shows("nav_tv_shows"),
    nav_live_tv("nav_live_tv"),
    nav_watch_list("nav_watch_list"),
    nav_profile("nav_profile"),
    nav_tv_guide("nav_tv_guide"),
    nav_adult("nav_adult"),
    nav_log_out("nav_log_out"),
    nav_log_in("nav_log_in"),
    nav_search("nav_search"),


    nav_movie_details("nav_movie_details"),
    nav_show_details("nav_show_details"),
    nav_adult_show_details("nav_adult_show_details"),
    nav_channel_details("nav_channel_details"),
    MOVIE("movie"),
    TVSHOW("tvShow"),
    ADULT_TVSHOW("adult_tvShow"),
    LIVETV("livetv");
    /**
     * Keyed by value, not by constant name, so getType("tvShow") gives TVSHOW, while
     * getType("TVSHOW") gives null.
     */
    private static Map<String,Type> map = new HashMap<String, Type>();
    private String value="";
    static {
        for (Type type : Type.values()) {
            map.put(type.getValue(), type);
        }
    }

    Type(String value) {
        this.value = value;
    }

    /**
     * The lookup is exact and case-sensitive. It returns null for an unknown string or for null,
     * so callers must check the result.
     */
    public static Type getType(String value) {
        return map.get(value);
    }


    public  String getValue(){
        return value;
    }
}
