package com.zalvozo.apg.fragment.tvguide;

import com.zalvozo.apg.fragment.tvguide.domain.EPGChannel;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;

import java.util.List;

/**
 * Interface for a data source. An adapter should implement this
 */
public interface EPGData {

    /**
     * Gets the {@link EPGChannel} for the position supplied.
     * @param position 	the position of the channel
     * @return			the {@link EPGChannel} for the position
     */
    public EPGChannel getChannel(int position);

    public EPGChannel getOrCreateChannel(EPGChannel channelID);

    public EPGChannel addNewChannel(EPGChannel channelID);

    public void addChannelsData(EPGChannel channel, int backChannel);

    /**
     * Gets the {@link EPGEvent}s for the channel at position supplied.
     * @param position	the position of the channel
     * @return			the list of {@link EPGEvent}s for the channel
     */
    public List<EPGEvent> getEvents(int position);

    /**
     * Gets the {@link EPGEvent} that is at position atPosition in the channel
     * at position channelPosition. 
     * @param channelPosition	the position of the channel
     * @param atPosition		the position of the program
     * @return					the program
     */
    public EPGEvent getEvent(int channelPosition, int atPosition);

    /**
     * Returns the number of channels
     * @return the number of channels
     */
    public int getChannelCount();

    /**
     * Whether or not the data source has data in it
     * @return true, if the data source has data, false otherwise
     */
    public boolean hasData();
}
