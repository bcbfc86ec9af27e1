package com.zalvozo.apg.fragment.tvguide;

import com.zalvozo.apg.fragment.tvguide.domain.EPGChannels;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;

import java.util.List;

/**
 * Interface for a data source. An adapter should implement this
 */
public interface EPGData {

    /**
     * Gets the {@link EPGChannels} for the position supplied.
     * @param position 	the position of the channel
     * @return			the {@link EPGChannels} for the position
     */
    public EPGChannels getChannel(int position);

    public EPGChannels getOrCreateChannel(EPGChannels sourceChannel);

    public EPGChannels addNewChannel(EPGChannels sourceChannel);

    public void addChannelsData(EPGChannels channel, int backChannel);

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
