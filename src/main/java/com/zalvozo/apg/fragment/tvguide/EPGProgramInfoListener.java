package com.zalvozo.apg.fragment.tvguide;

import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;

public interface EPGProgramInfoListener {
    /**
     * Gets events related to a particular program to display in the event info view
     * @param event selected program
     */
    void loadProgramInfo(EPGEvent event);
}
