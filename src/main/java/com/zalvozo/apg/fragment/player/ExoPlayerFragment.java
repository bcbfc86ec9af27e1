/*
 * Plays a stream in an ExoPlayer inside a fragment, taking the stream link from the PlayItem in
 * the hosting activity's intent. onActivityCreated stores that link in mPlayerBundle through
 * setupPlayer, and onStart or onResume then call initializePlayer, which builds the player, track
 * selector and event logger, attaches them to the view and prepares a media source chosen by
 * content type. The player is released in onPause on API M and below, or in onStop above M.
 * releasePlayer saves play-when-ready and the resume window and position into fields that the next
 * initializePlayer reads back. Public methods let the activity drive playback, switch streams and
 * merge in a SubRip subtitle track.
 */
package com.zalvozo.apg.fragment.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvozo.apg.MobileAppApplication;
import com.zalvozo.apg.R;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.TvShow;
import com.zalvozo.api.util.LogUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class ExoPlayerFragment extends Fragment {

    private static final String TAG = ExoPlayerFragment.class.getSimpleName();

    /**
     * Key in mPlayerBundle for the stream URL; the lifecycle callbacks call initializePlayer only
     * when this key is present.
     */
    public static final String PLAYER_URL = "playerurl";
    public static final String PREFER_EXTENSION_DECODERS_EXTRA = "prefer_extension_decoders";
    /**
     * Read by initializePlayer as the override extension for content-type inference; when absent,
     * getString yields null and the type is inferred from the URI alone.
     */
    public static final String EXTENSION_EXTRA = "extension";

    private String artWorkUrl = "";
    /**
     * One meter shared by every instance; it is given to the player builder and to data source
     * factories built with useBandwidthMeter set to true.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    private PlayerView simpleExoPlayerView;
    private Bundle mPlayerBundle;
    private PlayItem mPlayItem;

    /**
     * Starts true in onCreate, is overwritten from the player's play-when-ready flag in
     * releasePlayer, and is applied to the next player that gets built.
     */
    private boolean shouldAutoPlay;
    /**
     * Set true whenever a player is built and cleared after prepare; while a player exists and
     * this is false, initializePlayer does nothing.
     */
    private boolean playerNeedsSource;

    /**
     * Filled by releasePlayer and reset to 0 by setupPlayer, updatePlayer and the release error
     * path; initializePlayer seeks to this window and position.
     */
    private int resumeWindow;
    private long resumePosition;

    /**
     * The last main source built, kept so setSubtitle can merge a text track with it.
     */
    private MediaSource mediaSource;

    private Handler mainHandler;

    public ExoPlayerFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "#onCreate");
        shouldAutoPlay = true;
        // Needs an attached activity, because the factory comes from the application object; all
        // main, HLS, progressive and subtitle sources use this metered factory.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        // Installing only when a different handler is set means repeated fragment creation keeps
        // the one static manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "#onStart");
        super.onStart();
        // Above API M the player lives from onStart to onStop; onResume and onPause handle that
        // role at M and below.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (mPlayerBundle != null && mPlayerBundle.containsKey(ExoPlayerFragment.PLAYER_URL)) {
                initializePlayer(mPlayerBundle);
            }
        }
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "#onResume");
        super.onResume();
        // Above M this runs only if onStart left no player; even when called with an existing
        // player and no pending source, initializePlayer returns without changes.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            if (mPlayerBundle != null && mPlayerBundle.containsKey(ExoPlayerFragment.PLAYER_URL)) {
                initializePlayer(mPlayerBundle);
            }
        }
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "#onPause");
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "#onStop");
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtil.e(TAG, "#onCreateView");
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        simpleExoPlayerView = (PlayerView) view.findViewById(R.id.player_view);
        // Fixed-width mode keeps the view's width and sets the height from the video's aspect
        // ratio; the built-in controller is hidden and the screen is kept on.
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setKeepScreenOn(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LogUtil.e(TAG, "#onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // A fresh bundle is made each time, and the PlayItem comes from the intent extra
        // "key_data"; setupPlayer only records the URL, and the player itself is built later in
        // onStart or onResume.
        mPlayerBundle = new Bundle();
        mPlayItem = (PlayItem) getActivity().getIntent().getSerializableExtra("key_data");
        setupPlayer(mPlayItem);
    }

    /**
     * Does nothing if called before onCreateView has found the player view.
     */
    public void setTouchListener(View.OnTouchListener mTouchListener) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setOnTouchListener(mTouchListener);
        }
    }

    /**
     * Any exception, such as a null item or stream response, is caught and printed, which leaves
     * no URL in the bundle, so the lifecycle callbacks skip initialization.
     */
    private void setupPlayer(PlayItem playItem) {
        LogUtil.e(TAG, "#setupPlayer");
        try {
            releasePlayer();
            resumeWindow = 0;
            resumePosition = 0L;
            mPlayerBundle.putString(PLAYER_URL, playItem.getmStreamResponse().getLink());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing first forces initializePlayer to build a new player. Because the resume fields are
     * reset, the new stream starts at window 0, position 0. mPlayItem is not changed, so the
     * artwork still comes from the item read from the intent.
     */
    public void updatePlayer(PlayItem playItem) {
        LogUtil.e(TAG, "#updatePlayer");
        try {
            releasePlayer();
            resumeWindow = 0;
            resumePosition = 0L;
            mPlayerBundle.putString(PLAYER_URL, playItem.getmStreamResponse().getLink());
            initializePlayer(mPlayerBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Returns null until onCreateView has set the player view, or if the view has no subtitle
     * view.
     */
    public SubtitleView getSubtitleView() {
        if (simpleExoPlayerView != null && simpleExoPlayerView.getSubtitleView() != null) {
            return simpleExoPlayerView.getSubtitleView();
        }

        return null;
    }

    public void seekTo(long positionInMs) {
        if (player != null) {
            player.seekTo(positionInMs);
        }
    }

    /**
     * Unlike seekTo, these three getters use player directly, so callers must call them only while
     * a player exists, that is, between initialization and release.
     */
    public long getPlayerCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getPlayerDuration() {
        return player.getDuration();
    }

    public long getPlayerBufferedPosition() {
        return player.getBufferedPosition();
    }

    /**
     * Reports the play-when-ready flag, so it is also true while the player is buffering or not
     * yet prepared.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    /**
     * Setting true makes the next initializePlayer call rebuild the source and re-prepare the
     * existing player.
     */
    public void setPlayerNeedsSource(boolean playerNeedsSource) {
        this.playerNeedsSource = playerNeedsSource;
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Unlike releasePlayer, this does not record resume state and does not clear the player field;
     * any exception is swallowed.
     */
    public void stopPlayback() {
        LogUtil.e(TAG, "#stopPlayback");
        try {
            if (player != null) {
                player.stop();
                player.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs in two phases: it builds a player only when none exists, then prepares a source only
     * when playerNeedsSource is set, which is always true right after a build.
     */
    private void initializePlayer(Bundle mPlayerBundle) {
        LogUtil.e(TAG, "#initializePlayer");
        if (player == null) {
            // 1. Create a default TrackSelector
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

            // 2. Create the player
            mPlayerBundle.getBoolean(PREFER_EXTENSION_DECODERS_EXTRA, false);
            // EXTENSION_RENDERER_MODE_ON allows extension renderers, which are ordered after the
            // built-in renderers of the same type.
            int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
            DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(getActivity(), extensionRendererMode);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();

            trackSelector.setParameters(parametersBuilder.build());

            // Subtitles stay off until one is set via setSubtitle (renderer index 2)
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, true));

            player = new SimpleExoPlayer.Builder(getActivity(), renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(BANDWIDTH_METER).build();
            // The cast requires the host activity to be a PlayerActivity; any other host throws
            // ClassCastException here.
            player.addListener((PlayerActivity) getActivity());
            eventLogger = new EventLogger(trackSelector);
            player.addAnalyticsListener(eventLogger);

            // 3. Attach the player to the view
            simpleExoPlayerView.setPlayer(player);

            // 4. Instruct the player to start playing
            player.setPlayWhenReady(shouldAutoPlay);

            // showArtwork loads the image asynchronously and sets it as the view's default artwork
            // once it arrives.
            simpleExoPlayerView.setUseArtwork(true);
            showArtwork(mPlayItem);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            Uri uri = Uri.parse(mPlayerBundle.getString(PLAYER_URL));
            String extension = mPlayerBundle.getString(EXTENSION_EXTRA);
            mediaSource = buildMediaSource(uri, extension);
            // Every shown path leaves resumeWindow at 0 or at a real index, never C.INDEX_UNSET,
            // so this is true. Example: after a release at window 0 and 42000 ms, the player seeks
            // to (0, 42000) and prepare keeps that position. A resumePosition of C.TIME_UNSET
            // seeks to the window's default position.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }

            // The second argument resets position only when there is no resume point; the third
            // keeps existing state.
            player.prepare(mediaSource, !haveResumePosition, false);
            playerNeedsSource = false;
        }
    }

    private LoadControl getLoadControl() {
        DefaultAllocator mDefaultAllocator = new DefaultAllocator(true, 64 * 1024);
        return new DefaultLoadControl.Builder().setAllocator(mDefaultAllocator).setBufferDurationsMs(
                15 * 1000,
                120 * 1000,
                2500,
                10000).setTargetBufferBytes(
                -1).setPrioritizeTimeOverSizeThresholds(
                true).build();
    }

    /**
     * The language is the segment between the last two dots. Example: "film.en.srt" becomes
     * "film.en", then "en". For "subs.srt" the inner search finds no dot, so lang becomes "subs".
     * With no dot at all, substring throws, the exception is caught and lang stays "en".
     */
    public void setSubtitle(String subtitleURL) {
        if (getSubtitleView() != null) {
            getSubtitleView().setVisibility(View.VISIBLE);
        }
        String lang = "en";
        try {
            String subStr = subtitleURL.substring(0, subtitleURL.lastIndexOf("."));
            lang = subStr.substring(subStr.lastIndexOf(".") + 1);
            LogUtil.e(TAG, "#setSubtitle#lang :: " + lang);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-enables renderer 2, which initializePlayer disabled; this needs trackSelector, player
        // and mediaSource from a completed initializePlayer.
        trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, false));
        MediaSource textMediaSource = new SingleSampleMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
                Uri.parse(subtitleURL),
                Format.createTextSampleFormat(null, MimeTypes.APPLICATION_SUBRIP,
                        Format.NO_VALUE, lang), C.TIME_UNSET);

        // Re-preparing with resetPosition false keeps the current playback position while the
        // subtitle track is added alongside the main source.
        MediaSource mediaSourceWithText = new MergingMediaSource(mediaSource, textMediaSource);
        player.prepare(mediaSourceWithText, false, false);
    }

    /**
     * Uses fanart for movies and TV shows and the logo for live TV; a failed lookup is ignored,
     * and the empty URL is still passed to Glide.
     */
    private void showArtwork(PlayItem mPlayItem) {
        LogUtil.e(TAG, "#showArtwork");
        if (mPlayItem != null) {
            String artworkURL = "";
            try {
                switch (mPlayItem.getmItemType()) {
                    case MOVIE:
                        Movie movie = ((Movie) mPlayItem.getmPlayItem());
                        artworkURL = movie.getFanart();
                        break;
                    case TVSHOW:
                        TvShow tvShow = ((TvShow) mPlayItem.getmPlayItem());
                        artworkURL = tvShow.getFanart();
                        break;
                    case LIVETV:
                        LiveTV liveTV = ((LiveTV) mPlayItem.getmPlayItem());
                        artworkURL = liveTV.getLogo();
                        break;
                }
                LogUtil.e(TAG, "#showArtwork#artworkURL :: " + artworkURL);
            } catch (Exception e) {
            }

            Glide.with(getActivity())
                    .load(artworkURL)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            simpleExoPlayerView.setDefaultArtwork(new android.graphics.drawable.BitmapDrawable(getResources(), resource));
                        }
                    });
        }
    }

    /**
     * DASH and SmoothStreaming load their manifests through a second factory built without the
     * bandwidth meter; HLS and progressive media use the metered factory for everything. Any other
     * inferred type throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), buildDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Example: a seekable on-demand stream at 90 s in window 0 stores resumeWindow 0 and
     * resumePosition 90000. A dynamic window, such as a live stream, keeps the earlier
     * resumePosition, and a non-seekable one stores C.TIME_UNSET.
     */
    private void releasePlayer() {
        LogUtil.d(TAG, "#releasePlayer");
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            try {
                Timeline timeline = player.getCurrentTimeline();
                if (timeline != null) {
                    resumeWindow = player.getCurrentWindowIndex();
                    Timeline.Window window = timeline.getWindow(resumeWindow, new Timeline.Window());
                    if (!window.isDynamic) {
                        resumePosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
                    }
                }
            } catch (Exception e) {
                resumeWindow = 0;
                resumePosition = 0L;
                e.printStackTrace();
            }

            // Nulling these fields makes the next initializePlayer build a new player. Until then,
            // setSubtitle and the position getters cannot be used.
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * Casts the application to MobileAppApplication and needs the fragment to be attached to an
     * activity.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((MobileAppApplication) (getActivity().getApplication()))
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((MobileAppApplication) (getActivity().getApplication()))
                .buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
}
