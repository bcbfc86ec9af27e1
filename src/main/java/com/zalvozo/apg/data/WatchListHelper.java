/*
 * Keeps two in-memory lists of string ids in one shared instance. Movies and TV shows share the
 * IMDB list, and live TV uses the channel list. Callers choose a list by Type, then query, add or
 * remove an id. Any exception inside these calls is swallowed, so a failure shows up only as false
 * or as no change.
 */
package com.zalvozo.apg.data;

import com.zalvozo.api.data.Type;

import java.util.ArrayList;

public class WatchListHelper {
    /**
     * Created on the first getInstance call and returned to every later caller, so all callers
     * share the same two lists.
     */
    private static WatchListHelper mInstance;
    private ArrayList<String> mIMDBWatchListArray = new ArrayList<String>();
    private ArrayList<String> mChannelWatchListArray = new ArrayList<String>();

    private WatchListHelper() {
    }

    public static WatchListHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WatchListHelper();
        }

        return mInstance;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter the watch list directly.
     */
    public ArrayList<String> getmIMDBWatchListArray() {
        return mIMDBWatchListArray;
    }

    /**
     * Replaces the list reference, so later adds and removes act on the passed list itself. If
     * null is passed, later calls throw inside their try blocks and quietly return false or do
     * nothing.
     */
    public void setmIMDBWatchListArray(ArrayList<String> mIMDBWatchListArray) {
        this.mIMDBWatchListArray = mIMDBWatchListArray;
    }

    public ArrayList<String> getmChannelWatchListArray() {
        return mChannelWatchListArray;
    }

    public void setmChannelWatchListArray(ArrayList<String> mChannelWatchListArray) {
        this.mChannelWatchListArray = mChannelWatchListArray;
    }

    public boolean isAddedToWatchList(Type mType, String id) {
        boolean isPresent = false;
        try {
            // There is no default branch, so any other Type leaves isPresent false. A null mType
            // throws inside the switch, is caught, and also gives false.
            switch (mType) {
                case MOVIE:
                    isPresent = mIMDBWatchListArray.contains(id);
                    break;
                case TVSHOW:
                    isPresent = mIMDBWatchListArray.contains(id);
                    break;
                case LIVETV:
                    isPresent = mChannelWatchListArray.contains(id);
                    break;
            }
        } catch (Exception e) {
        }
        return isPresent;
    }

    public void addDataToWatchList(Type mType, String id) {
        try {
            switch (mType) {
                case MOVIE:
                    // The contains check keeps each id at most once. A MOVIE and a TVSHOW with the
                    // same id share one entry.
                    if (!mIMDBWatchListArray.contains(id)) {
                        mIMDBWatchListArray.add(id);
                    }
                    break;
                case TVSHOW:
                    if (!mIMDBWatchListArray.contains(id)) {
                        mIMDBWatchListArray.add(id);
                    }
                    break;
                case LIVETV:
                    if (!mChannelWatchListArray.contains(id)) {
                        mChannelWatchListArray.add(id);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void removeDataToWatchList(Type mType, String id) {
        try {
            switch (mType) {
                case MOVIE:
                    // remove(Object) drops only the first match and does nothing if the id is
                    // absent.
                    mIMDBWatchListArray.remove(id);
                    break;
                case TVSHOW:
                    mIMDBWatchListArray.remove(id);
                    break;
                case LIVETV:
                    mChannelWatchListArray.remove(id);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
