/*
 * Holds one guide channel's name, image URL, numeric and string IDs and its list of events, and
 * links it to its neighbouring channels so the channel list can be walked in both directions. The
 * links are plain fields that EPGDataImplCustom sets; nothing in this class keeps them consistent.
 */
package com.zalvozo.apg.fragment.tvguide.domain;

import com.google.common.collect.Lists;

import java.util.List;

public class EPGChannels {

    private String name;
    private String imageURL;
    /**
     * Starts as an empty list, so addEvent and the other list methods work on a channel built by
     * either constructor.
     */
    private List<EPGEvent> events = Lists.newArrayList();
    /**
     * The channel before this one in the list, null for the first one
     */
    private EPGChannels previousChannel;
    /**
     * The channel after this one in the list
     */
    private EPGChannels nextChannel;

    private int channelID;

    private String channelOriginalID;

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public void setChannelOriginalID(String channelOriginalID) {
        this.channelOriginalID = channelOriginalID;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Stores the given list itself, so later addEvent or clearEvents calls and outside changes to
     * that list affect each other.
     */
    public void setEvents(List<EPGEvent> events) {
        this.events = events;
    }

    public EPGChannels() {

    }


    /**
     * Leaves events empty and both neighbour links null; callers fill those in separately.
     */
    public EPGChannels(String imageURL, String name, int channelID, String channelOriginalID) {
        this.imageURL = imageURL;
        this.name = name;
        this.channelID = channelID;
        this.channelOriginalID = channelOriginalID;
    }


    public int getChannelID() {
        return channelID;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * Returns the live list, so a caller that changes it changes this channel's events.
     */
    public List<EPGEvent> getEvents() {
        return events;
    }

    public EPGChannels getPreviousChannel() {
        return previousChannel;
    }

    public void setPreviousChannel(EPGChannels previousChannel) {
        this.previousChannel = previousChannel;
    }

    public EPGChannels getNextChannel() {
        return nextChannel;
    }


    public void setNextChannel(EPGChannels nextChannel) {
        this.nextChannel = nextChannel;
    }


    public EPGEvent addEvent(EPGEvent event) {
        //put at the end
        events.add(event);
        return event;
    }

    /**
     * Replaces all events with the given ones
     */
    public void addAllEvent(List<EPGEvent> event) {
        // For example, with events [a, b] and input [c] the result is [c], while addToOldEvents
        // would give [a, b, c].
        events.clear();
        events.addAll(event);
    }

    /**
     * Appends the given events to the existing ones
     */
    public void addToOldEvents(List<EPGEvent> event) {
        events.addAll(event);
    }

    public String getChannelOriginalID() {
        return channelOriginalID;
    }

    public void clearEvents() {
        events.clear();
    }
}
