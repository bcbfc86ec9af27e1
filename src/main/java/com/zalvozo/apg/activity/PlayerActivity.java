/*
 * Runs a full-screen landscape video screen around an ExoPlayerFragment, with a PlayerControlView
 * swapped in for a layout placeholder that reports its buttons back through onClicked. The
 * PlayItem comes from the launching intent. For live TV the shared channel list is copied, and the
 * previous and next buttons fetch a new stream URL through ConnectionHelper, one request at a
 * time, before updating the fragment and controller. Player callbacks drive the progress bar, the
 * first-time controller setup, finishing at end of media, and error toasts. Subtitles are picked
 * in a dialog built from the item's language-to-URL JSON and fetched by DownloadTask. They are
 * then read from a cache file into a list of lines and shown by a Handler runnable that, each
 * second, searches those lines for the cue covering the player position.
 */
package com.zalvozo.apg.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.player.ExoPlayerFragment;
import com.zalvozo.apg.fragment.player.PlayerControlView;
import com.zalvozo.apg.utils.DownloadTask;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.PlayerChannelList;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as player event listener, view click listener and control-bar listener; the control view
 * reports item codes 1, 2 and 3 to onClicked.
 */
public class PlayerActivity extends FragmentActivity implements
        Player.EventListener,
        View.OnClickListener,
        PlayerControlView.PlayerControlClickListener {

    private final String TAG = PlayerActivity.class.getSimpleName();
    private ExoPlayerFragment playerFragment;
    private ProgressBar progressBar;
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    private PlayerControlView controller;
    private boolean isInitPlayer = true;
    /**
     * Radio button id of the chosen subtitle: 0 means none, n means the nth language key read from
     * the item's subtitle JSON, so the URL and language lists are read at n - 1.
     */
    private int subtitleIndex = 0;
    private List<String> subTitleUrlList = new ArrayList<>();
    private List<String> subTitleLangList = new ArrayList<>();
    private final List<LiveTV> channelList = new ArrayList<>();
    /**
     * Position of the current channel in channelList; it stays -1 until a live item is located,
     * and it wraps at both ends when switching.
     */
    private int playItemIndex = -1;
    private PlayItem playItem;
    private Type type;
    /**
     * Set while a stream URL request for a channel switch is pending, so further previous or next
     * presses are ignored until a response arrives.
     */
    private boolean apiInProgress = false;
    /**
     * True while a language other than none is chosen; the subtitle runnable's error handler
     * retries only while it is set.
     */
    private boolean subtitleSelected = false;
    private TextView mPlayerSubtitle;
    /**
     * Holds a View text direction constant; RTL makes setTextDirection flip the layout and makes
     * the subtitle runnable move leading punctuation to the end of each line.
     */
    private int SUB_TITLE_DIRECTION = View.TEXT_DIRECTION_LTR;
    /**
     * Raw lines of the subtitle file, searched by the subtitle runnable for timing lines.
     */
    private final List<String> subTitleArrayList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        // Stop the periodic subtitle runnable first, so it no longer reads the player or updates
        // the subtitle view once the activity is going away.
        mSubtitleHandler.removeCallbacks(mSubtitleRunnable);

        progressBar.setVisibility(View.GONE);
        // stopPlayback calls the fragment's onStop directly when the fragment exists.
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onClicked(int itemClicked) {
        // Code 1 opens the subtitle picker; code 2 switches to the next live channel and code 3 to
        // the previous one.
        if (itemClicked == 1) {
            final Dialog mDialog = new Dialog(PlayerActivity.this, R.style.style_custom_dialog_full_screen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.setContentView(R.layout.dialog_single_selction);
            TextView dialogHeading = mDialog.findViewById(R.id.dialog_heading);
            dialogHeading.setText("Subtitle");

            ScrollView scrollView = mDialog.findViewById(R.id.scrollView);
            final RadioGroup mRadioGroup = mDialog.findViewById(R.id.radio_group);
            Button actionCancel = mDialog.findViewById(R.id.action_cancel);
            Button actionConfirm = mDialog.findViewById(R.id.action_confirm);

            try {
                // Subtitles are a JSON object mapping language name to URL; a parse failure goes
                // to the catch, which shows a toast and returns before the dialog is ever shown.
                JSONObject subtitlesObject = new JSONObject(playItem.getSubtitles());
                if (subtitlesObject.length() > 0) {
                    Iterator<String> subTitleLanguage = subtitlesObject.keys();
                    // With more than two languages the scroll view gets a fixed height from
                    // resources, so the list scrolls instead of growing.
                    if (subtitlesObject.length() > 2) {
                        scrollView.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        (int) getResources().getDimension(R.dimen.subtitle_height)
                                )
                        );
                    }
                    // Ids are handed out in order: 0 for No Subtitles, then 1, 2 and so on for
                    // each language in key iteration order; for example keys en and hebrew get ids
                    // 1 and 2.
                    int RADIO_BTN_ID = 0;
                    RadioButton mRadioButtonNone = new RadioButton(this);
                    mRadioButtonNone.setText("No Subtitles");
                    mRadioButtonNone.setId(RADIO_BTN_ID++);
                    mRadioButtonNone.setTextColor(getResources().getColor(R.color.white));
                    mRadioButtonNone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_6));
                    RadioGroup.LayoutParams mRadioButtonImmediateLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    mRadioButtonNone.setLayoutParams(mRadioButtonImmediateLayoutParams);
                    mRadioButtonNone.setPadding((int) getResources().getDimension(R.dimen.padding_5), (int) getResources().getDimension(R.dimen.padding_5), (int) getResources().getDimension(R.dimen.padding_5), (int) getResources().getDimension(R.dimen.padding_5));
                    mRadioGroup.addView(mRadioButtonNone);
                    // Pre-check the entry matching the current choice so that reopening the dialog
                    // shows it.
                    if (subtitleIndex == 0)
                        mRadioButtonNone.setChecked(true);

                    // the lists are indexed by radio button id - 1, so rebuild them for the current item
                    subTitleUrlList.clear();
                    subTitleLangList.clear();
                    while (subTitleLanguage.hasNext()) {
                        String lang = subTitleLanguage.next();
                        String url = subtitlesObject.getString(lang);
                        subTitleUrlList.add(url);
                        subTitleLangList.add(lang);

                        RadioButton mRadioButton = new RadioButton(this);
                        // RADIO_BTN_ID is still the id this button is about to receive, because
                        // the increment happens in setId below, after the comparison.
                        if (subtitleIndex == RADIO_BTN_ID)
                            mRadioButton.setChecked(true);
                        else
                            mRadioButton.setChecked(false);
                        mRadioButton.setText(lang);
                        mRadioButton.setId(RADIO_BTN_ID++);
                        mRadioButton.setTextColor(getResources().getColor(R.color.white));
                        mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_6));
                        RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        mRadioButton.setLayoutParams(mLayoutParams);
                        mRadioButton.setPadding((int) getResources().getDimension(R.dimen.padding_5), (int) getResources().getDimension(R.dimen.padding_5), (int) getResources().getDimension(R.dimen.padding_5), (int) getResources().getDimension(R.dimen.padding_5));
                        mRadioGroup.addView(mRadioButton);
                    }
                    mRadioGroup.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                mDialog.dismiss();
                Toast.makeText(PlayerActivity.this, "No Subtitles!!", Toast.LENGTH_SHORT).show();
                return;
            }
            actionCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            actionConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LogUtil.e(TAG, "#onClick :: " + mRadioGroup.getCheckedRadioButtonId());
                        // Nothing changes when the checked id equals the current choice. If no
                        // button is checked the id is -1, the list lookup at -2 throws, and the
                        // catch turns subtitles off.
                        if (subtitleIndex != mRadioGroup.getCheckedRadioButtonId()) {
                            subtitleIndex = mRadioGroup.getCheckedRadioButtonId();
                            // Id 0 turns subtitles off: polling stops and the shown text is
                            // cleared.
                            if (subtitleIndex == 0) {
                                subtitleSelected = false;
                                mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
                                mPlayerSubtitle.setText("");
                            } else {
                                subtitleSelected = true;
                                // Polling stops and old text is cleared before the new language
                                // loads, so cues from the previous file are not shown over the new
                                // choice.
                                mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
                                mPlayerSubtitle.setText("");
                                // Only a language key equal to hebrew, ignoring case, is shown
                                // right to left; every other key uses left to right.
                                if (subTitleLangList.get(subtitleIndex - 1).equalsIgnoreCase("hebrew")) {
                                    SUB_TITLE_DIRECTION = View.TEXT_DIRECTION_RTL;
                                } else {
                                    SUB_TITLE_DIRECTION = View.TEXT_DIRECTION_LTR;
                                }
                                setTextDirection();
                                LogUtil.e(TAG, "##onClicked#SUB_TITLE_DIRECTION :: " + SUB_TITLE_DIRECTION);
                                // The download gets the URL at subtitleIndex - 1, and its
                                // completion callback calls openSubtitleFile to load the lines and
                                // restart polling.
                                new DownloadTask(PlayerActivity.this, subTitleUrlList.get(subtitleIndex - 1), new DownloadTask.DownloadHelperListener() {
                                    @Override
                                    public void onDownloadCompleted() {
                                        openSubtitleFile();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // subtitles are off after a failed switch, so the same choice can be retried
                        subtitleIndex = 0;
                        subtitleSelected = false;
                    }
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        } else if (itemClicked == 3) {
            playPreviousChannel();
        } else if (itemClicked == 2) {
            playNextChannel();
        }
    }

    /**
     * Posts to the UI thread: centers the subtitle text, pins the view to the bottom of its parent
     * and sets the layout direction from SUB_TITLE_DIRECTION. The view's layout params must be
     * FrameLayout.LayoutParams for the cast to succeed.
     */
    private void setTextDirection() {
        PlayerActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPlayerSubtitle.getLayoutParams();
                mPlayerSubtitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                layoutParams.gravity = Gravity.BOTTOM;
                mPlayerSubtitle.setLayoutParams(layoutParams);
                if (SUB_TITLE_DIRECTION == View.TEXT_DIRECTION_RTL) {
                    mPlayerSubtitle.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    mPlayerSubtitle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
        });
    }

    public enum LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    @Override
    public void onVisibleBehindCanceled() {
        super.onVisibleBehindCanceled();
    }

    private void stopPlayback() {
        if (playerFragment != null)
            playerFragment.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        // Landscape follows the sensor; on O_MR1 and later, onPause and onResume switch this
        // request between portrait and landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_player);

        // Clears the force-not-fullscreen flag before setting FLAG_FULLSCREEN, so the window runs
        // without the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // All wiring happens after setContentView, because initPlayerActivity looks up views and
        // the player fragment from this layout.
        initPlayerActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On O_MR1 and later the orientation request turns to portrait while paused, and onResume
        // restores landscape.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Wires the progress bar, fragment, subtitle view, controller and intent data. If reading the
     * item fails, the outer catch leaves playItem null and hides the progress bar.
     */
    private void initPlayerActivity() {
        LogUtil.d(TAG, "#initPlayerActivity");

        progressBar = findViewById(R.id.progressBar);
        playerFragment = (ExoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.playerFragment);
        // Every touch on the player is consumed; a finger-down while the controller is hidden
        // brings it back.
        playerFragment.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !controller.isVisible())
                    controller.show();
                return true;
            }
        });


        mPlayerSubtitle = findViewById(R.id.player_subtitle);
        // Only a stored size above zero replaces the layout's text size; setTextSize(float) reads
        // it as scaled pixels.
        int playerSubFont = PreferenceUtils.instance(this).getIntPreference("pref_key_subtitle_font_size");
        if (playerSubFont > 0) {
            mPlayerSubtitle.setTextSize(playerSubFont);
        }

        // The custom control view takes the placeholder's layout params and child index, so it
        // sits exactly where the placeholder was.
        View controllerPlaceholder = findViewById(R.id.exo_controller_placeholder);
        controller = new PlayerControlView(PlayerActivity.this, null, 0, null);
        controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
        ViewGroup parent = (ViewGroup) controllerPlaceholder.getParent();

        int controllerIndex = parent.indexOfChild(controllerPlaceholder);
        parent.removeView(controllerPlaceholder);
        parent.addView(controller, controllerIndex);
        controller.setPlayerControlClickListener(this);
        // The player is attached here, again on the first STATE_READY, and again after each
        // channel switch.
        controller.setPlayer(playerFragment.getPlayer());
        try {
            // The item arrives as a Serializable extra under key_data; missing extras or a wrong
            // type throw into the outer catch.
            playItem = (PlayItem) getIntent().getExtras().getSerializable("key_data");
            type = playItem.getmItemType();
            controller.setPlayItem(playItem);
            controller.isLiveContent(type.equals(Type.LIVETV));
            String channelName = null;
            // The channel name is looked up only for live TV; a failed cast leaves it null.
            try {
                if (type.equals(Type.LIVETV))
                    channelName = ((LiveTV) playItem.getmPlayItem()).getName();
            } catch (Exception e) {
            }
            controller.setPlayItemTitle(playItem.getPlayTitle(), channelName);
            // Non-live items stop here, leaving channelList empty, so previous and next requests
            // are ignored.
            if (!type.equals(Type.LIVETV))
                return;

            try {
                // Copy the shared channel list and find the current channel by case-insensitive
                // id. The index is bumped before each compare, so a match at position 2 leaves 2,
                // and no match leaves size - 1.
                PlayerChannelList mPlayerChannelList = PlayerChannelList.getInstance();
                if (mPlayerChannelList != null) {
                    channelList.addAll(mPlayerChannelList.getLiveTVList());
                    LiveTV mLiveTvPlayItem = (LiveTV) playItem.getmPlayItem();
                    for (LiveTV mLiveTV : channelList) {
                        playItemIndex++;
                        if (mLiveTV.getId().equalsIgnoreCase(mLiveTvPlayItem.getId()))
                            break;
                    }
                    if (playItemIndex >= channelList.size())
                        playItemIndex = 0;
                }
            } catch (Exception e) {
            }


        } catch (Exception e) {
            playItem = null;
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, "#onClick");
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Drives the progress bar from the player state and finishes the activity when playback
        // ends; the idle state only logs.
        switch (playbackState) {
            case Player.STATE_IDLE: {
                LogUtil.d(TAG, "#onPlayerStateChanged::IDLE");
                break;
            }
            case Player.STATE_BUFFERING: {
                LogUtil.d(TAG, "#onPlayerStateChanged::BUFFERING");
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case Player.STATE_READY: {
                LogUtil.d(TAG, "#onPlayerStateChanged::STATE_READY");
                hideProgressBar();
                // First ready state only: attach the player, enable the subtitle button when the
                // item's subtitles string is non-empty, and mark live content.
                if (isInitPlayer) {
                    controller.setPlayer(playerFragment.getPlayer());
                    controller.enableSubtitle(!playItem.getSubtitles().isEmpty());
                    controller.isLiveContent(type.equals(Type.LIVETV));
                    isInitPlayer = false;
                }
                break;
            }
            case Player.STATE_ENDED: {
                LogUtil.d(TAG, "#onPlayerStateChanged::END");
                // Reaching the end of the media closes the player screen.
                finish();
                break;
            }
        }

    }


    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }


    /**
     * Moves one channel back, wrapping from the first channel to the last; with 5 channels, index
     * 0 becomes 4. It does nothing while a request is pending or when no channel list was loaded.
     */
    private void playPreviousChannel() {
        if (!apiInProgress && !channelList.isEmpty()) {
            LogUtil.e(TAG, "#playPreviousChannel");
            apiInProgress = true;
            showProgressBar();
            // The current stream stops and progress shows before the server is asked for the new
            // channel's URL.
            playerFragment.stopPlayback();

            playItemIndex--;
            if (playItemIndex < 0)
                playItemIndex = channelList.size() - 1;

            // ConnectionHelper resolves the channel to a PlayItem asynchronously; both callbacks
            // do nothing if the activity has been destroyed by then.
            ConnectionHelper.getmInstance().getStreamURL(type, channelList.get(playItemIndex), new ResponseListener<PlayItem>() {
                @Override
                public void onSuccess(PlayItem success) {
                    if (!isDestroyed()) {
                        LogUtil.e(TAG, "#playPreviousChannel#onSuccess");
                        // Replace the current item, hand it to the fragment and controller, and
                        // re-attach whatever player the fragment holds after the update.
                        playItem = success;
                        playerFragment.updatePlayer(success);
                        controller.setPlayItem(success);
                        controller.setPlayer(getPlayer());
                        String channelName = null;
                        try {
                            if (type.equals(Type.LIVETV))
                                channelName = ((LiveTV) playItem.getmPlayItem()).getName();
                        } catch (Exception e) {
                        }
                        controller.setPlayItemTitle(success.getPlayTitle(), channelName);
                        hideProgressBar();
                        apiInProgress = false;
                    }
                }

                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                    if (!isDestroyed()) {
                        // Error code 6 navigates to login; any other error clears the request
                        // gate, shows the server message and closes the player.
                        if (error.getCode() == 6)
                            NavigationUtil.instance(PlayerActivity.this).navigateToLogIn();
                        else {
                            apiInProgress = false;
                            hideProgressBar();
                            Toast.makeText(PlayerActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as playPreviousChannel, moving forward and wrapping from the last channel to the
     * first; with 5 channels, index 4 becomes 0.
     */
    private void playNextChannel() {
        if (!apiInProgress && !channelList.isEmpty()) {
            LogUtil.e(TAG, "#playNextChannel");
            apiInProgress = true;
            showProgressBar();
            playerFragment.stopPlayback();

            playItemIndex++;
            if (playItemIndex >= channelList.size())
                playItemIndex = 0;

            ConnectionHelper.getmInstance().getStreamURL(type, channelList.get(playItemIndex), new ResponseListener<PlayItem>() {
                @Override
                public void onSuccess(PlayItem success) {
                    if (!isDestroyed()) {
                        LogUtil.e(TAG, "#playNextChannel#onSuccess");
                        playItem = success;
                        playerFragment.updatePlayer(success);
                        controller.setPlayItem(success);
                        controller.setPlayer(getPlayer());
                        String channelName = null;
                        try {
                            if (type.equals(Type.LIVETV))
                                channelName = ((LiveTV) playItem.getmPlayItem()).getName();
                        } catch (Exception e) {
                        }
                        controller.setPlayItemTitle(success.getPlayTitle(), channelName);
                        hideProgressBar();
                        apiInProgress = false;
                    }
                }

                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                    if (!isDestroyed()) {
                        // Same error routing as the previous-channel callback: code 6 goes to
                        // login, anything else shows the message and finishes.
                        if (error.getCode() == 6)
                            NavigationUtil.instance(PlayerActivity.this).navigateToLogIn();
                        else {
                            apiInProgress = false;
                            hideProgressBar();
                            Toast.makeText(PlayerActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    /**
     * After each track change, reads the track selector's mapping and shows one toast each for
     * video and for audio when no renderer supports those tracks.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = playerFragment.getTrackSelector().getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast(R.string.error_unsupported_video);
            }
            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToast(R.string.error_unsupported_audio);
            }
        }
    }

    /**
     * Maps the failure to a user message by exception type, then flags the fragment as needing a
     * new media source.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString = null;
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                Exception cause = error.getSourceException();
                // Invalid HTTP response codes put the exception message into the text; other HTTP
                // failures show the internet error string.
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    errorString = getString(R.string.video_error_unknown_error) + " due to Invalid " + cause.getMessage() + ". Try Again!";
                } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                    errorString = getString(R.string.errorInternet);
                } else if (cause instanceof ParserException) {
                    errorString = getString(R.string.error_generic);
                } else if (cause instanceof FileDataSource.FileDataSourceException) {
                    errorString = getString(R.string.error_generic);
                } else {
                    errorString = getString(R.string.error_generic);
                }
                break;
            // Decoder setup failures separate no codec found (query error, no secure decoder, or
            // no decoder for the MIME type) from a named codec that failed to start. Other
            // renderer causes leave errorString null, so no toast is shown.
            case ExoPlaybackException.TYPE_RENDERER:
                cause = error.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                errorString = getString(R.string.error_generic);
                break;
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // Runs for every error type, even when no message was shown.
        playerFragment.setPlayerNeedsSource(true);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Progress bar toggles used by the channel switching and by the player state changes.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns whatever player the fragment currently holds; the subtitle runnable checks it for
     * null before use.
     */
    public ExoPlayer getPlayer() {
        return playerFragment.getPlayer();
    }

    private void showToast(int messageId) {
        Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reads Subtitle.str from the cache directory line by line into subTitleArrayList, then starts
     * the subtitle runnable at once. Any read failure is ignored and the runnable is not posted.
     */
    private void openSubtitleFile() {
        File subtitleFile = new File(getCacheDir(), "Subtitle.str");
        try {
            BufferedReader br = new BufferedReader(new FileReader(subtitleFile));
            String line;
            subTitleArrayList.clear();
            while ((line = br.readLine()) != null) {
                subTitleArrayList.add(line);
            }
            br.close();
            // Remove before posting, so only one pending copy of the runnable exists.
            mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
            mSubtitleHandler.post(mSubtitleRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it uses that
     * thread's looper and runs the runnable on the UI thread alongside view updates.
     */
    private Handler mSubtitleHandler = new Handler();
    /**
     * Each run finds the cue covering the player position, shows its text, and reposts itself
     * after one second.
     */
    private Runnable mSubtitleRunnable = new Runnable() {
        public void run() {
            // Drop any pending copy before searching, so this run decides when the next one
            // happens.
            mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
            try {
                if (getPlayer() != null) {
                    int playerCurrentPosition = (int) getPlayer().getCurrentPosition();
                    // Binary search over file lines between start and end. Mid lands on arbitrary
                    // lines, so it is stepped back until it reaches a timing line containing -->.
                    int start = 0;
                    int end = subTitleArrayList.size();
                    int mid = (start + end) / 2;

                    // Matches the hh:mm:ss part of a subtitle timestamp
                    Pattern p = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
                    while (start <= end) {
                        String subtitleText = subTitleArrayList.get(mid);
                        if (subtitleText.contains("-->")) {
                            String[] subtitleTime = subtitleText.split("-->");
                            Matcher m, m2;

                            //get timeRangeStart
                            String timeRangeStart = subtitleTime[0].trim();
                            // Only the part before the comma is used, so cue times have one-second
                            // resolution. A start with no comma clears the text and ends this run
                            // without reposting.
                            if (timeRangeStart.contains(",")) {
                                timeRangeStart = timeRangeStart.split(",")[0];
                            } else {
                                mPlayerSubtitle.setText("");
                                break;
                            }
                            LogUtil.e(TAG, "#timeRangeStart :: " + timeRangeStart);
                            m = p.matcher(timeRangeStart);
                            if (m.matches()) {
                                // For example, 01:02:03,500 becomes 1*3600000 + 2*60000 + 3*1000 =
                                // 3723000 ms; the 500 ms part was already dropped.
                                int subRangeStartTimeInMilli = (int) ((Long.parseLong(m.group(1)) * 3600000) +
                                        (Long.parseLong(m.group(2)) * 60000) +
                                        (Long.parseLong(m.group(3)) * 1000));

                                // The cue starts at or before the position, so its end is checked
                                // next; otherwise the search moves to the lower half.
                                if (playerCurrentPosition >= subRangeStartTimeInMilli) {
                                    //get timeRangeEnd
                                    String timeRangeEnd = subtitleTime[1].trim();
                                    LogUtil.e(TAG, "#timeRangeEnd :: " + timeRangeEnd);
                                    if (timeRangeEnd.contains(",")) {
                                        timeRangeEnd = timeRangeEnd.split(",")[0];
                                    } else {
                                        mPlayerSubtitle.setText("");
                                        break;
                                    }
                                    m2 = p.matcher(timeRangeEnd);

                                    if (m2.matches()) {
                                        int subRangeEndTimeInMilli = (int) ((Long.parseLong(m2.group(1)) * 3600000) +
                                                (Long.parseLong(m2.group(2)) * 60000) +
                                                (Long.parseLong(m2.group(3)) * 1000));

                                        // The position lies inside the cue: collect the text lines
                                        // after the timing line up to the next blank line. Running
                                        // past the last line throws, which the catch below
                                        // handles.
                                        if (playerCurrentPosition <= subRangeEndTimeInMilli) {
                                            String gotSubTitle = "";
                                            mid++;
                                            while (!subTitleArrayList.get(mid).isEmpty()) {
                                                gotSubTitle += (subTitleArrayList.get(mid) + "\n");
                                                mid++;
                                            }
                                            LogUtil.e(TAG, "#gotSubTitle :: " + gotSubTitle);
                                            // For right-to-left text, a line starting with a
                                            // comma, exclamation mark, question mark or full stop
                                            // has that mark moved to its end, so .Hello becomes
                                            // Hello., and the lines are rejoined with newlines.
                                            if (SUB_TITLE_DIRECTION == View.TEXT_DIRECTION_RTL) {
                                                String[] subArray = gotSubTitle.split("\n");
                                                gotSubTitle = "";
                                                for (String sub : subArray) {
                                                    LogUtil.e(TAG, "#gotSubTitle#sub :: " + sub);
                                                    char firstChar = sub.charAt(0);
                                                    LogUtil.e(TAG, "#gotSubTitle#firstChar :: " + firstChar);
                                                    if (firstChar == ',' || firstChar == '!' || firstChar == '?' || firstChar == '.') {
                                                        if (gotSubTitle.isEmpty())
                                                            gotSubTitle = gotSubTitle + sub.substring(1) + firstChar;
                                                        else
                                                            gotSubTitle = gotSubTitle + "\n" + sub.substring(1) + firstChar;
                                                    } else {
                                                        if (gotSubTitle.isEmpty())
                                                            gotSubTitle = gotSubTitle + sub;
                                                        else
                                                            gotSubTitle = gotSubTitle + "\n" + sub;
                                                    }
                                                }
                                            }
                                            mPlayerSubtitle.setText(gotSubTitle);
                                            LogUtil.e(TAG, "#gotSubTitle :: " + gotSubTitle);
                                            // A cue was found: show it and poll again in one
                                            // second.
                                            mSubtitleHandler.postDelayed(mSubtitleRunnable, 1000);
                                            break;
                                        } else {
                                            // The cue ended before the position, so search the
                                            // upper half starting from mid.
                                            start = mid;
                                            mid = (start + end) / 2;
                                        }
                                    } else {
                                        mPlayerSubtitle.setText("");
                                        break;
                                    }
                                } else {
                                    // The cue starts after the position, so search the lower half
                                    // ending at mid.
                                    end = mid;
                                    mid = (start + end) / 2;
                                }
                            } else {
                                mPlayerSubtitle.setText("");
                                break;
                            }
                        } else {
                            // Not a timing line: step back one line; stepping below zero clears
                            // the text and ends the run.
                            mid--;
                            if (mid < 0) {
                                mPlayerSubtitle.setText("");
                                break;
                            }
                        }
                        // When mid collapses onto a bound, no cue covers the position: clear the
                        // text and poll again in a second.
                        if (mid == start || mid == end) {
                            mPlayerSubtitle.setText("");
                            mSubtitleHandler.postDelayed(mSubtitleRunnable, 1000);
                            break;
                        }
                        // Otherwise queue the next run and keep searching within this one.
                        mSubtitleHandler.postDelayed(mSubtitleRunnable, 1000);
                    }
                }

            } catch (Exception e) {
                // On any error the runnable is retried after two seconds, but only while a
                // language is selected.
                mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
                if (subtitleSelected)
                    mSubtitleHandler.postDelayed(mSubtitleRunnable, 2000);
            }
        }
    };


}
