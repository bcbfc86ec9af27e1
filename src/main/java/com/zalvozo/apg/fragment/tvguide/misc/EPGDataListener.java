package com.zalvozo.apg.fragment.tvguide.misc;

import com.zalvozo.apg.fragment.tvguide.EPG;
import com.zalvozo.apg.fragment.tvguide.domain.EPGDatas;

public class EPGDataListener {
    private EPG epg;

    public EPGDataListener(EPG epg) {
        this.epg = epg;
    }

    /*
    * Sets the data and redraws the guide
    * */
    public void processData(EPGDatas data) {
        epg.setEPGData(data);
        epg.recalculateAndRedraw(null, false);
    }

    /*
    * Sets the data, keeps the selected event
    * and clears the pending request flag
    * */
    public void processDataNewPage(EPGDatas data) {
        epg.setEPGData(data);
        epg.selectEvent(epg.getSelectedEvent(), false);
        epg.setEPGRequested(false);
    }


}
