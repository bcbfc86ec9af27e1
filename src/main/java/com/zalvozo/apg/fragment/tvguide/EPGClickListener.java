package com.zalvozo.apg.fragment.tvguide;

import com.zalvozo.apg.fragment.tvguide.domain.EPGChannels;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;

public interface EPGClickListener {

    /**
     * Called when an event is clicked.
     * @param position the position of the channel the program is in
     * @param programPosition the position of the program in its channel
     * @param event the present EPG program
     */
    public void onEventClicked(int position, int programPosition, EPGEvent event);
     
    /**
     * Called when an event is selected either by clicking or by moving on the event using a DPAD
     * @param startTime the start time of the selected program
     * @param event the present EPG program
     */
    public void onEventSelected(long startTime, EPGEvent event);

    /**
     * Called when new data is requested
     */
    public void newDataRequested(final String channelId, final long focusTime, final EPGChannels lastChannel);
    /**
     * Called when a channel is clicked
     * @param position the position of the channel
     * @param channel the channel at the position
     */ 
    public void onChannelClicked(int position, EPGChannels channel);

    /**
     * Called when the reset button is clicked
     */
    public void onResetButtonClicked();

    /**
     * Called when the scroll on the channels view is updated
     * @param position the top most visible channel
     */
    public void updateScroll(int position);
}
