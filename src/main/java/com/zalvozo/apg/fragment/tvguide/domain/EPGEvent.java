/*
 * A mutable bean for one guide entry: its channel, a time span in epoch milliseconds, title,
 * description and links to the entries before and after it. With those links, callers can walk a
 * channel's events as a doubly linked chain. Each setter changes only its own side of a link, so
 * linking two events needs setNextEvent on the first and setPreviousEvent on the second. isCurrent
 * holds the only logic, testing the span against the device clock.
 */
package com.zalvozo.apg.fragment.tvguide.domain;

/**
 * One programme (or a "No Info Available" placeholder) of a channel in the guide.
 */
public class EPGEvent {

    /**
     * Stays 0 unless setId is called, since the five-argument constructor does not take it.
     */
    private int id;
    private EPGChannels channel;
    /**
     * Compared against System.currentTimeMillis() in isCurrent, so this and end are epoch
     * milliseconds.
     */
    private long start;
    private long end;
    private String title;
    private String description;
    private EPGEvent previousEvent;
    private EPGEvent nextEvent;

    public EPGEvent() {
    }

    /**
     * Leaves id at 0 and both neighbour links null.
     */
    public EPGEvent(EPGChannels channel, long start, long end, String title, String description) {
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public EPGChannels getChannel() {
        return channel;
    }

    public void setChannel(EPGChannels channel) {
        this.channel = channel;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EPGEvent getPreviousEvent() {
        return previousEvent;
    }

    public void setPreviousEvent(EPGEvent previousEvent) {
        this.previousEvent = previousEvent;
    }

    public EPGEvent getNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(EPGEvent nextEvent) {
        this.nextEvent = nextEvent;
    }

    /**
     * Whether the programme is on now
     */
    public boolean isCurrent() {
        long now = System.currentTimeMillis();
        // The span is half-open. At now == end this returns false, so an event ending at 12:00 and
        // the next one starting at 12:00 are never both current.
        return now >= start && now < end;
    }
}
