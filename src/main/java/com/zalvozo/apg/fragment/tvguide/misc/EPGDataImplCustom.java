/*
 * Guide data source that keeps channels in an ordered list built from the keys of the given map,
 * plus a map from each channel's original ID string to its channel for lookups. Positions index
 * the list. getOrCreateChannel looks up by original ID and falls back to addNewChannel, which
 * appends a new channel and links it to the current last one. addChannelsData swaps a replacement
 * into the position of a matching ID. Events are read from each channel object, not from the data
 * map, which is kept only to be returned by getEpgData.
 */
package com.zalvozo.apg.fragment.tvguide.misc;

import android.annotation.SuppressLint;

import com.zalvozo.apg.fragment.tvguide.domain.EPGChannels;
import com.zalvozo.apg.fragment.tvguide.domain.EPGDatas;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;
import com.zalvozo.api.util.LogUtil;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link EPGDatas} backed by a
 * {@link Map} with the keys being the channel each {@link EPGEvent}s belongs to. All the {@link EPGEvent}s are in a {@link List}.
 */
public class EPGDataImplCustom implements EPGDatas {

    private final String TAG = EPGDataImplCustom.class.getSimpleName();
    private Map<EPGChannels, List<EPGEvent>> data;
    private List<EPGChannels> channels;
    @SuppressLint("UseSparseArrays")
    private Map<String, EPGChannels> channelsByOriginalID = new HashMap<>();

    public EPGDataImplCustom(Map<EPGChannels, List<EPGEvent>> data) {
        LogUtil.e(TAG,"#EPGDataImplCustom#data :: "+data.size());
        this.data = data;
        // Channel order follows the key iteration order of the given map. Channels from the map
        // get no neighbour links here; only addNewChannel sets them.
        this.channels = Lists.newArrayList(data.keySet()); // all the keys of the data map
        indexChannels(); // index them all for constant access later
    }

    @Override
    public EPGChannels getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public EPGChannels getOrCreateChannel(EPGChannels sourceChannel) {
        EPGChannels channel = this.channelsByOriginalID.get(sourceChannel.getChannelOriginalID());
        if (channel == null) {
            channel = addNewChannel(sourceChannel);
        }
        return channel;
    }

    @Override
    public List<EPGEvent> getEvents(int channelPosition) {
        // Returns null for a position outside the list, for example -1 or the channel count.
        return (channelPosition >= 0 && channels.size() > channelPosition && channels.get(channelPosition) != null) ? channels.get(channelPosition).getEvents() : null;
    }

    @Override
    public EPGEvent getEvent(int channelPosition, int programPosition) {
        // Null when the channel has no events or programPosition is at or past its event count;
        // with 3 events, position 3 gives null.
        return (channelPosition < channels.size() && channels.get(channelPosition) != null && channels.get(channelPosition).getEvents().size() > 0 && programPosition < channels.get(channelPosition).getEvents().size()) ? channels.get(channelPosition).getEvents().get(programPosition) : null;
    }

    @Override
    public int getChannelCount() {
        return channels.size();
    }

    @Override
    public boolean hasData() {
        return !channels.isEmpty();
    }

    @Override
    public void addChannelsData(EPGChannels channel, String id) {
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                // The ID match here ignores case, while the index lookup in getOrCreateChannel is
                // case-sensitive. Because of the break only the first match is replaced, and no
                // match leaves everything unchanged.
                if (channels.get(i).getChannelOriginalID().equalsIgnoreCase(id)) {
                    // Replaced in place: same position, index entry and neighbours' links
                    EPGChannels old = channels.set(i, channel);
                    // The entry is keyed by the new channel's own original ID.
                    channelsByOriginalID.put(channel.getChannelOriginalID(), channel);
                    channel.setPreviousChannel(old.getPreviousChannel());
                    channel.setNextChannel(old.getNextChannel());
                    if (old.getPreviousChannel() != null)
                        old.getPreviousChannel().setNextChannel(channel);
                    if (old.getNextChannel() != null)
                        old.getNextChannel().setPreviousChannel(channel);
                    break;
                }
            }
        }
    }

    /**
     * adds a new channel to the end of the list
     */
    @Override
    public EPGChannels addNewChannel(EPGChannels sourceChannel) {
        // The numeric ID equals the new position: with 3 channels the new one gets ID 3 and index
        // 3, and the channel at index 2 becomes its previous channel. Only image URL, name and
        // original ID are copied, so the new channel starts with no events.
        int newChannelID = channels.size();
        EPGChannels newChannel = new EPGChannels("" + sourceChannel.getImageURL(), sourceChannel.getName(), newChannelID, sourceChannel.getChannelOriginalID());
        if (newChannelID > 0) {
            EPGChannels previousChannel = channels.get(newChannelID - 1);
            previousChannel.setNextChannel(newChannel);
            newChannel.setPreviousChannel(previousChannel);
        }
        channels.add(newChannel);
        channelsByOriginalID.put(newChannel.getChannelOriginalID(), newChannel);
        return newChannel;
    }

    /**
     * Creates an index of channel details for constant access
     */
    @SuppressLint("UseSparseArrays")
    private void indexChannels() {
        LogUtil.e(TAG,"#indexChannel");
        // Rebuilt from scratch, so any earlier entries are dropped.
        this.channelsByOriginalID = new HashMap<>();
        for (int j = 0; j < channels.size(); j++) {
            final EPGChannels channel = channels.get(j);
            channelsByOriginalID.put(channel.getChannelOriginalID(), channel);
        }
    }

    public Map<EPGChannels, List<EPGEvent>> getEpgData() {
        return this.data;
    }
}
