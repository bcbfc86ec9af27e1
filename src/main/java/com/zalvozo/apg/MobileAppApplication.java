/*
 * Sets up the app-wide default font once at start-up and hands out player data source factories
 * that share one user agent and, when one is given, one bandwidth meter.
 */
package com.zalvozo.apg;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets Calligraphy's default font and builds the data source factories the player uses.
 */
public class MobileAppApplication extends Application {

    private String mUserAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once from the package name. A factory built before onCreate has run would get a
        // null user agent.
        mUserAgent = Util.getUserAgent(this, getPackageName());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.lato_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * The bandwidth meter, when not null, is told of every transfer.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Non-network URIs are read through DefaultDataSourceFactory's own sources, and network
        // ones through the HTTP factory built below. The same meter hears both.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSource.Factory().setUserAgent(mUserAgent).setTransferListener(bandwidthMeter);
    }
}
