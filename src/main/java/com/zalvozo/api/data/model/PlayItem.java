/*
 * Carries what a player needs for one item: its Type, the item object, a display title, the
 * StreamResponse, and an optional subtitles string. Subtitles are not set by the constructor and
 * stay null until setSubtitles is called. The title can only be set through the constructor.
 */
package com.zalvozo.api.data.model;

import com.zalvozo.api.data.Type;

import java.io.Serializable;

public class PlayItem implements Serializable {
    /**
     * Declared as Object, so serializing a PlayItem throws NotSerializableException at runtime if
     * this value or the StreamResponse is not Serializable.
     */
    private Object mPlayItem;
    private StreamResponse mStreamResponse;
    private Type mItemType;
    private String mPlayTitle;
    private String mSubtitlesObject;

    public PlayItem(Type itemType, Object playItem, String playTitle, StreamResponse streamResponse) {
        mItemType = itemType;
        mPlayItem = playItem;
        mPlayTitle = playTitle;
        mStreamResponse = streamResponse;
    }

    public Type getmItemType() {
        return mItemType;
    }

    public void setmItemType(Type mItemType) {
        this.mItemType = mItemType;
    }

    public Object getmPlayItem() {
        return mPlayItem;
    }

    public String getPlayTitle() {
        return mPlayTitle;
    }

    public void setmPlayItem(Object mPlayItem) {
        this.mPlayItem = mPlayItem;
    }

    public StreamResponse getmStreamResponse() {
        return mStreamResponse;
    }

    public void setmStreamResponse(StreamResponse mStreamResponse) {
        this.mStreamResponse = mStreamResponse;
    }

    public String getSubtitles() {
        return mSubtitlesObject;
    }

    public void setSubtitles(String mSubtitlesObject) {
        this.mSubtitlesObject = mSubtitlesObject;
    }
}
