/*
 * Runs a full-screen landscape video player on LibVLC for a PlayItem passed in the launching
 * intent. onCreate sets up the window and calls initPlayerActivity, which reads the item, puts the
 * control view in place and then creates the LibVLC player in initPlayer; onStart attaches the
 * video views, sets the stream and starts playback, and onStop stops it again. onNewLayout and
 * layout changes both feed updateVideoSurfaces, which sizes the video view and its frame from the
 * stored video geometry. Subtitles are chosen in a dialog, downloaded, read line by line from a
 * cache file and shown by a runnable that polls the playback time. For live TV, next and previous
 * switch channels through ConnectionHelper, with apiInProgress blocking overlapping requests.
 */
package com.zalvozo.apg.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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
import com.zalvozo.apg.fragment.player.vlc.VLCPlayerControlView;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Receives video layout reports from the LibVLC video output through IVLCVout.Callback, and
 * receives integer click codes from VLCPlayerControlView through onClicked.
 */
public class VLCPlayerActivity extends AppCompatActivity implements IVLCVout.Callback,
        VLCPlayerControlView.PlayerControlClickListener {

    private final static String TAG = VLCPlayerActivity.class.getSimpleName();
    private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private TextureView mVideoTexture = null;
    /**
     * Points at the inflated SurfaceView; this is the view that updateVideoSurfaces and the
     * minimize and restore actions resize inside mVideoSurfaceFrame.
     */
    private View mVideoView = null;
    /**
     * Main-thread handler used to merge bursts of layout changes into a single updateVideoSurfaces
     * call.
     */
    private final Handler mHandler = new Handler();
    /**
     * Created lazily in onStart and removed and nulled in onStop, so each start adds exactly one
     * listener to the frame.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Video geometry from onNewLayout; it stays zero until the first report, and while it is zero
     * updateVideoSurfaces falls back to match-parent sizing.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;
    /**
     * Scale modes handled by the switch in updateVideoSurfaces; CURRENT_SIZE picks the active one.
     */
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private VLCPlayerControlView controller;
    private PlayItem playItem;
    private Type type;
    /**
     * Set by the minimize (4) and restore (5) actions; while true, the layout-change runnable
     * skips updateVideoSurfaces so the reduced height is not recomputed away.
     */
    private boolean isMinimized = false;
    /**
     * Static, so it is shared by every instance of the activity; in this code it is only read,
     * never reassigned.
     */
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;
    private ProgressBar progressBar;
    /**
     * Radio id of the chosen subtitle: 0 means none, and id n means entry n-1 of subTitleUrlList
     * and subTitleLangList.
     */
    private int subtitleIndex = 0;
    /**
     * Parallel lists filled as the dialog builds its buttons, so the URL and the language at the
     * same index belong to the same button.
     */
    private List<String> subTitleUrlList = new ArrayList<>();
    private List<String> subTitleLangList = new ArrayList<>();
    private TextView mPlayerSubtitle;
    /**
     * Copy of the live TV channel list used for next and previous; playItemIndex is the position
     * of the channel now playing.
     */
    private final List<LiveTV> channelList = new ArrayList<>();
    private int playItemIndex = -1;
    /**
     * True from the moment a channel switch starts until its stream URL request succeeds or fails
     * with a code other than 6.
     */
    private boolean apiInProgress = false;
    /**
     * Tells the subtitle runnable whether to reschedule itself after an exception.
     */
    private boolean subtitleSelected = false;


    /**
     * Must run after setContentView, since it looks up views, and before onStart, which relies on
     * the player that initPlayer creates.
     */
    private void initPlayerActivity() {
        LogUtil.d(TAG, "#initPlayerActivity");
        progressBar = findViewById(R.id.progressBar);
        mPlayerSubtitle = findViewById(R.id.player_subtitle);
        // Only a positive stored size is applied; zero or less keeps the size from the layout.
        // setTextSize(float) reads the value as sp.
        final int playerSubFont = PreferenceUtils.instance(this).getIntPreference("pref_key_subtitle_font_size");
        if (playerSubFont > 0) {
            mPlayerSubtitle.setTextSize(playerSubFont);
        }
        // The controller takes over the placeholder's layout params and its child index, so it
        // sits at the same place and drawing order in the parent.
        final View controllerPlaceholder = findViewById(R.id.controller_placeholder);
        controller = new VLCPlayerControlView(this, null, 0, null);
        controller.setLayoutParams(controllerPlaceholder.getLayoutParams());
        final ViewGroup parent = (ViewGroup) controllerPlaceholder.getParent();
        final int controllerIndex = parent.indexOfChild(controllerPlaceholder);
        parent.removeView(controllerPlaceholder);
        parent.addView(controller, controllerIndex);
        controller.setPlayerControlClickListener(this);
        try {
            // Any failure here sets playItem to null, which shows a toast and closes the player.
            // Failures include missing extras, a value of another type, or a null item type.
            playItem = (PlayItem) getIntent().getExtras().getSerializable("key_data");
            type = playItem.getmItemType();
            controller.isLiveContent(type.equals(Type.LIVETV));
            controller.setPlayItemTitle(playItem.getPlayTitle());
            controller.enableSubtitle(!playItem.getSubtitles().isEmpty());
            // For live TV the current channel's position is found by id, ignoring case, so that
            // next and previous step from it.
            if (type.equals(Type.LIVETV)) {
                try {
                    final PlayerChannelList mPlayerChannelList = PlayerChannelList.getInstance();
                    if (mPlayerChannelList != null) {
                        channelList.addAll(mPlayerChannelList.getLiveTVList());
                        LiveTV mLiveTvPlayItem = (LiveTV) playItem.getmPlayItem();
                        // The index is raised before each comparison, so a match on the first
                        // channel gives 0 and a match on the second gives 1. With no match it ends
                        // at size-1, and with an empty list it stays -1.
                        for (LiveTV mLiveTV : channelList) {
                            playItemIndex++;
                            if (mLiveTV.getId().equalsIgnoreCase(mLiveTvPlayItem.getId())) {
                                break;
                            }
                        }
                        if (playItemIndex >= channelList.size()) {
                            playItemIndex = 0;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            playItem = null;
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
        // initPlayer runs only for a readable item; otherwise the user sees a toast and the
        // activity finishes.
        if (playItem != null) {
            initPlayer();
        } else {
            Toast.makeText(this, getString(R.string.video_error_unknown_error), Toast
                    .LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Creates the LibVLC instance and the MediaPlayer, gives the player to the controller,
     * registers eventListener and inflates the video surface from the stub.
     */
    private void initPlayer() {
        LogUtil.d(TAG, "#initPlayer");
        mLibVLC = new LibVLC();
        mMediaPlayer = new MediaPlayer(mLibVLC);
        controller.setPlayer(getPlayer());
        mMediaPlayer.setEventListener(eventListener);
        mVideoSurfaceFrame = findViewById(R.id.video_surface_frame);
        // set up video output
        final ViewStub stub = findViewById(R.id.surface_stub);
        // The stub is expected to inflate to a SurfaceView; onStart hands this view to the video
        // output.
        mVideoSurface = (SurfaceView) stub.inflate();
        mVideoView = mVideoSurface;
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is acted on, and it shows the controller if it is hidden;
                // returning true consumes every event so the view keeps receiving the rest of the
                // gesture.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!controller.isVisible()) {
                            controller.show();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "#onStart");
        super.onStart();
        // Views are attached and the callback is added before play() so output has a surface and
        // onNewLayout reports reach this activity.
        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        if (mVideoSurface != null) {
            vlcVout.setVideoView(mVideoSurface);
        } else {
            vlcVout.setVideoView(mVideoTexture);
        }
        vlcVout.addCallback(this);
        vlcVout.attachViews();
        try {
            // The Media is built from the current playItem's stream link. After a channel switch
            // that is the new channel, so a restart after onStop plays it again. The local
            // reference is released once the player holds the media, since libVLC media objects
            // are reference counted.
            final Media media = new Media(mLibVLC, Uri.parse(playItem.getmStreamResponse().getLink()));
            mMediaPlayer.setMedia(media);
            media.release();
        } catch (Exception e) {
            // Any failure while building or setting the media is rethrown as a RuntimeException.
            throw new RuntimeException("Invalid asset folder");
        }
        mMediaPlayer.play();

        if (mOnLayoutChangeListener == null) {
            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isMinimized) updateVideoSurfaces();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of the frame bounds triggers work. Removing before
                    // posting keeps at most one pending update however many changes arrive before
                    // it runs.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.post(mRunnable);
                    }
                }
            };
        }
        mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From API 27 on, the requested orientation switches to sensor portrait while paused, and
        // onResume restores sensor landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is removed first so no queued resize runs against a stopped player; stop
        // and detach failures are only printed. The MediaPlayer itself stays alive for the next
        // onStart.
        try {
            if (mOnLayoutChangeListener != null) {
                mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                mOnLayoutChangeListener = null;
            }
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        LogUtil.d(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        // Landscape orientation and the fullscreen flags are set before the content view is
        // inflated and the player is set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_vlcplayer);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        initPlayerActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the LibVLC instance it was created from.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mLibVLC.release();
        }
        // Pending subtitle runs are removed so the runnable does not touch the subtitle view after
        // destruction.
        mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
        progressBar.setVisibility(View.GONE);
    }

    private MediaPlayer getPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void onClicked(int itemClicked) {
        if (itemClicked == 1) {
            final Dialog mDialog = new Dialog(this, R.style.style_custom_dialog_full_screen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.setContentView(R.layout.dialog_single_selction);
            final TextView dialogHeading = mDialog.findViewById(R.id.dialog_heading);
            dialogHeading.setText("Subtitle");
            final ScrollView scrollView = mDialog.findViewById(R.id.scrollView);
            final RadioGroup mRadioGroup = mDialog.findViewById(R.id.radio_group);
            final Button actionCancel = mDialog.findViewById(R.id.action_cancel);
            final Button actionConfirm = mDialog.findViewById(R.id.action_confirm);

            try {
                // The subtitles string is parsed as a JSON object mapping language keys to URLs.
                // If parsing fails, the dialog is dismissed, a toast is shown and the method
                // returns without showing the dialog.
                final JSONObject subtitlesObject = new JSONObject(playItem.getSubtitles());
                if (subtitlesObject.length() > 0) {
                    final Iterator<String> subTitleLanguage = subtitlesObject.keys();
                    // With more than two languages the scroll view gets a fixed height from
                    // subtitle_height, so the list scrolls instead of growing.
                    if (subtitlesObject.length() > 2) {
                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                                .MATCH_PARENT, (int) getResources().getDimension(R.dimen.subtitle_height)));
                    }
                    // Radio ids double as subtitle indexes: "No Subtitles" gets 0 and languages
                    // get 1, 2, … in key order. For keys en and fr, fr gets id 2, and choosing it
                    // sets subtitleIndex to 2 and reads list entry 1.
                    int RADIO_BTN_ID = 0;
                    final RadioButton mRadioButtonNone = new RadioButton(this);
                    mRadioButtonNone.setText("No Subtitles");
                    mRadioButtonNone.setId(RADIO_BTN_ID++);
                    mRadioButtonNone.setTextColor(getResources().getColor(R.color.white));
                    mRadioButtonNone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_6));
                    final RadioGroup.LayoutParams mRadioButtonImmediateLayoutParams = new RadioGroup
                            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    mRadioButtonNone.setLayoutParams(mRadioButtonImmediateLayoutParams);
                    mRadioButtonNone.setPadding((int) getResources().getDimension(R.dimen.padding_5),
                            (int) getResources().getDimension(R.dimen.padding_5), (int) getResources()
                                    .getDimension(R.dimen.padding_5), (int) getResources().getDimension(R
                            .dimen.padding_5));
                    mRadioGroup.addView(mRadioButtonNone);
                    // The current choice is pre-checked, so the dialog opens showing what is
                    // active.
                    if (subtitleIndex == 0) {
                        mRadioButtonNone.setChecked(true);
                    }
                    while (subTitleLanguage.hasNext()) {
                        final String lang = subTitleLanguage.next();
                        final String url = subtitlesObject.getString(lang);
                        subTitleUrlList.add(url);
                        subTitleLangList.add(lang);

                        final RadioButton mRadioButton = new RadioButton(this);
                        if (subtitleIndex == RADIO_BTN_ID) {
                            mRadioButton.setChecked(true);
                        } else {
                            mRadioButton.setChecked(false);
                        }
                        mRadioButton.setText(lang);
                        mRadioButton.setId(RADIO_BTN_ID++);
                        mRadioButton.setTextColor(getResources().getColor(R.color.white));
                        mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_6));
                        final RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams
                                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                                        .WRAP_CONTENT);
                        mRadioButton.setLayoutParams(mLayoutParams);
                        mRadioButton.setPadding((int) getResources().getDimension(R.dimen.padding_5)
                                , (int) getResources().getDimension(R.dimen.padding_5),
                                (int) getResources().getDimension(R.dimen.padding_5), (int) getResources()
                                        .getDimension(R.dimen.padding_5));
                        mRadioGroup.addView(mRadioButton);
                    }
                    // For an empty object no buttons are added and the group's visibility is left
                    // as the layout has it.
                    mRadioGroup.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                mDialog.dismiss();
                Toast.makeText(this, "No Subtitles!!", Toast.LENGTH_SHORT).show();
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
                        // Confirming the choice that is already active only dismisses the dialog.
                        if (subtitleIndex != mRadioGroup.getCheckedRadioButtonId()) {
                            subtitleIndex = mRadioGroup.getCheckedRadioButtonId();
                            // Choosing none stops the polling runnable and clears the displayed
                            // text.
                            if (subtitleIndex == 0) {
                                subtitleSelected = false;
                                mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
                                mPlayerSubtitle.setText("");
                            } else {
                                subtitleSelected = true;
                                // Pending subtitle runs and old text are cleared before the new
                                // file is fetched, so lines from the previous language are not
                                // shown.
                                mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
                                mPlayerSubtitle.setText("");
                                // The text direction is chosen from the language key itself:
                                // "hebrew", in any case, gives right-to-left and every other key
                                // gives left-to-right.
                                if (subTitleLangList.get(subtitleIndex - 1).equalsIgnoreCase("hebrew")) {
                                    SUB_TITLE_DIRECTION = View.TEXT_DIRECTION_RTL;
                                } else {
                                    SUB_TITLE_DIRECTION = View.TEXT_DIRECTION_LTR;
                                }
                                setTextDirection();
                                // The selected URL is downloaded, and on completion
                                // openSubtitleFile reads the fixed cache file and restarts
                                // polling.
                                new DownloadTask(VLCPlayerActivity.this, subTitleUrlList.get(subtitleIndex - 1), new DownloadTask.DownloadHelperListener() {
                                    @Override
                                    public void onDownloadCompleted() {
                                        VLCPlayerActivity.this.openSubtitleFile();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // subtitles are off after a failed switch, so the same choice can be retried
                        subtitleIndex = 0;
                        subtitleSelected = false;
                    }
                    // The dialog closes after both success and failure.
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        } else if (itemClicked == 3) {
            playPreviousChannel();
        } else if (itemClicked == 2) {
            playNextChannel();
        } else if (itemClicked == 5) {
            // Restores both the video view and its frame to match parent; clearing isMinimized
            // lets layout-change updates resize the video again.
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            isMinimized = false;
        } else if (itemClicked == 4) {
            // The shrunk height is the decor height minus padding_80. For example, with a 1080 px
            // decor and a 160 px dimension, both the view and the frame get 920 px.
            final int newHeight = getWindow().getDecorView().getHeight() - getResources()
                    .getDimensionPixelOffset(R.dimen.padding_80);
            LogUtil.e(TAG, "#onClick#PlayerHeight :: " + newHeight);
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = newHeight;
            mVideoView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = newHeight;
            mVideoSurfaceFrame.setLayoutParams(lp);
            isMinimized = true;
        }
    }

    /**
     * Posts to the UI thread; it centers the text, pins the view to the bottom of its FrameLayout
     * parent and applies the layout direction from SUB_TITLE_DIRECTION.
     */
    private void setTextDirection() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPlayerSubtitle.getLayoutParams();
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

    /**
     * Stores the new video layout reported by the video output and resizes the surfaces.
     */
    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        LogUtil.d(TAG, "#onNewLayout");
        // The geometry is kept so later layout changes can recompute sizes without waiting for a
        // new report.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        updateVideoSurfaces();
    }

    /**
     * Nothing needs to happen when the video output creates or destroys its surfaces.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * Computes a display box dw x dh from the decor size, the video aspect and CURRENT_SIZE. The
     * frame is set to that box, and the video view is scaled so its visible part fills the box;
     * any extra decoded area is cropped by the frame.
     */
    private void updateVideoSurfaces() {
        final int sw = getWindow().getDecorView().getWidth();
        final int sh = getWindow().getDecorView().getHeight();
        LogUtil.e(TAG, "#updateVideoSurfaces#sw :: " + sw);
        LogUtil.e(TAG, "#updateVideoSurfaces#sh :: " + sh);

        // A zero width or height, as before the first layout pass, makes the method return without
        // changing anything.
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        mMediaPlayer.getVLCVout().setWindowSize(sw, sh);
        LogUtil.e(TAG, "#updateVideoSurfaces#mVideoWidth :: " + mVideoWidth);
        LogUtil.e(TAG, "#updateVideoSurfaces#mVideoHeight :: " + mVideoHeight);
        LogUtil.e(TAG, "#updateVideoSurfaces#mVideoWidth :: " + mVideoWidth);
        LogUtil.e(TAG, "#updateVideoSurfaces#mVideoHeight :: " + mVideoHeight);
        double dw = sw, dh = sh;
        boolean isPortrait;

        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Width and height are swapped when they disagree with the configured orientation. For
        // example, a portrait configuration with a 1920x1080 decor gives dw 1080 and dh 1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // sanity check
        if (mVideoWidth * mVideoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            return;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal numerator and denominator mean square pixels. Otherwise the width is stretched by
        // the ratio: a visible width of 720 with 16:15 gives vw 768, and with a height of 576 that
        // gives ar 1.333.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // On a 1920x1080 display (dar 1.778) with ar 1.333: best fit makes dw 1440 and keeps dh
        // 1080, which leaves side bars. Fit screen makes dh 1440 and keeps dw 1920, which fills
        // the screen and crops. Fill keeps the screen box, 16:9 and 4:3 force ar, and original
        // uses vw by the visible height.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }
        LogUtil.e(TAG, "#updateVideoSurfaces#dh :: " + dh);
        LogUtil.e(TAG, "#updateVideoSurfaces#dw :: " + dw);
        // set display size
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mVideoView.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mVideoSurfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);

        // Forces a redraw with the new size.
        mVideoView.invalidate();
    }

    /**
     * Reads every line of the cache file into subTitleArrayList and restarts the polling runnable.
     * If opening the file fails, the exception is swallowed before the list is cleared, so earlier
     * lines stay.
     */
    private void openSubtitleFile() {
        final File subtitleFile = new File(getCacheDir(), "Subtitle.str");
        try {
            final BufferedReader br = new BufferedReader(new FileReader(subtitleFile));
            subTitleArrayList.clear();
            String line;
            while ((line = br.readLine()) != null) {
                subTitleArrayList.add(line);
            }
            br.close();
            mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
            mSubtitleHandler.post(mSubtitleRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Set when a subtitle is confirmed; setTextDirection and the runnable's RTL punctuation
     * handling read it.
     */
    private int SUB_TITLE_DIRECTION = View.TEXT_DIRECTION_LTR;
    /**
     * The subtitle file's raw lines in file order; the runnable searches them by line index.
     */
    private final List<String> subTitleArrayList = new ArrayList<>();
    /**
     * Separate handler for subtitle ticks, so removing its callbacks never affects the layout
     * runnable.
     */
    private Handler mSubtitleHandler = new Handler();
    // Binary-searches the loaded subtitle lines for the cue covering the current playback time
    private Runnable mSubtitleRunnable = new Runnable() {

        @Override
        public void run() {
            // A pending run is removed first, so each run ends with at most the runs it schedules
            // itself.
            mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
            try {
                String gotSubTitle = "";
                if (getPlayer() != null) {
                    final int playerCurrentPosition = (int) getPlayer().getTime();
                    // The search covers line indexes from 0 to size, starting from the middle
                    // line.
                    int start = 0, end = subTitleArrayList.size(), mid = (start + end) / 2;
                    // Only hours, minutes and seconds are compared, since the part after the comma
                    // is cut off: "00:01:05,500" becomes "00:01:05", which is 65000 ms.
                    final Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");
                    while (start <= end) {
                        final String subtitleText = subTitleArrayList.get(mid);
                        if (subtitleText.contains("-->")) {
                            String[] subtitleTime = subtitleText.split("-->");
                            String timeRangeStart = subtitleTime[0].trim();
                            // A timing part without a comma, or one that does not match HH:MM:SS,
                            // clears the text and stops polling.
                            if (!timeRangeStart.contains(",")) {
                                mPlayerSubtitle.setText("");
                                return;
                            }
                            timeRangeStart = timeRangeStart.split(",")[0];
                            LogUtil.e(TAG, "#timeRangeStart :: " + timeRangeStart);
                            Matcher matcher = pattern.matcher(timeRangeStart);
                            int subRangeStartTimeInMilli = 0, subRangeEndTimeInMilli = 0;
                            if (matcher.matches()) {
                                subRangeStartTimeInMilli = (int) ((Long.parseLong(matcher.group(1)) * 3600000) +
                                        (Long.parseLong(matcher.group(2)) * 60000) +
                                        (Long.parseLong(matcher.group(3)) * 1000));
                            } else {
                                mPlayerSubtitle.setText("");
                                return;
                            }
                            // The playback position is at or after this cue's start, so the end
                            // time decides whether this cue is the match or the search must move
                            // later.
                            if (playerCurrentPosition >= subRangeStartTimeInMilli) {
                                String timeRangeEnd = subtitleTime[1].trim();
                                LogUtil.e(TAG, "#timeRangeEnd :: " + timeRangeEnd);
                                if (!timeRangeEnd.contains(",")) {
                                    mPlayerSubtitle.setText("");
                                    return;
                                }
                                timeRangeEnd = timeRangeEnd.split(",")[0];
                                matcher = pattern.matcher(timeRangeEnd);
                                if (matcher.matches()) {
                                    subRangeEndTimeInMilli = (int) ((Long.parseLong(matcher.group(1)) * 3600000) +
                                            (Long.parseLong(matcher.group(2)) * 60000) +
                                            (Long.parseLong(matcher.group(3)) * 1000));
                                    if (playerCurrentPosition <= subRangeEndTimeInMilli) {
                                        mid = mid + 1;
                                        // The cue's text is every line after the timing line up to
                                        // the next empty line, each followed by a newline. If the
                                        // list ends first, get throws and the catch block below
                                        // handles it.
                                        while (!subTitleArrayList.get(mid).isEmpty()) {
                                            gotSubTitle = gotSubTitle + subTitleArrayList.get(mid) + "\n";
                                            mid = mid + 1;
                                        }
                                        // For right-to-left text, a leading ',' '!' '?' or '.' on
                                        // each line is moved to the end, so "?hello" becomes
                                        // "hello?"; lines are joined again with newlines.
                                        if (SUB_TITLE_DIRECTION == View.TEXT_DIRECTION_RTL) {
                                            String[] subArray = gotSubTitle.split("\n");
                                            gotSubTitle = "";
                                            for (String sub : subArray) {
                                                LogUtil.e(TAG, "#gotSubTitle#sub :: " + sub);
                                                char firstChar = sub.charAt(0);
                                                LogUtil.e(TAG, "#gotSubTitle#firstChar :: " + firstChar);
                                                if (firstChar == ',' || firstChar == '!' || firstChar == '?' || firstChar == '.') {
                                                    if (gotSubTitle.isEmpty()) {
                                                        gotSubTitle = gotSubTitle + sub.substring(1) + firstChar;
                                                    } else {
                                                        gotSubTitle = gotSubTitle + "\n" + sub.substring(1) + firstChar;
                                                    }
                                                } else {
                                                    if (gotSubTitle.isEmpty()) {
                                                        gotSubTitle = gotSubTitle + sub;
                                                    } else {
                                                        gotSubTitle = gotSubTitle + "\n" + sub;
                                                    }
                                                }
                                            }
                                        }
                                        mPlayerSubtitle.setText(gotSubTitle);
                                        LogUtil.e(TAG, "#gotSubTitle :: " + gotSubTitle);
                                        // A match is shown and checked again one second later.
                                        mSubtitleHandler.postDelayed(mSubtitleRunnable, 1000);
                                        return;
                                    } else {
                                        // The position is past this cue's end, so the search moves
                                        // to the upper half.
                                        start = mid;
                                        mid = (start + end) / 2;
                                    }
                                } else {
                                    mPlayerSubtitle.setText("");
                                    return;
                                }
                            } else {
                                // The position is before this cue's start, so the search moves to
                                // the lower half.
                                end = mid;
                                mid = (start + end) / 2;
                            }
                        } else {
                            mid = mid - 1;
                            if (mid < 0) {
                                mPlayerSubtitle.setText("");
                                return;
                            }
                        }
                        // When mid reaches a bound, no cue covers the current time: the text is
                        // cleared and the search repeats in one second. Otherwise a one-second run
                        // is queued and the loop continues.
                        if (mid == start || mid == end) {
                            mPlayerSubtitle.setText("");
                            mSubtitleHandler.postDelayed(mSubtitleRunnable, 1000);
                            return;
                        } else {
                            mSubtitleHandler.postDelayed(mSubtitleRunnable, 1000);
                        }
                    }
                }
            } catch (Exception e) {
                // After any exception, polling resumes in two seconds only while a subtitle is
                // selected; choosing none ends it.
                mSubtitleHandler.removeCallbacks(mSubtitleRunnable);
                if (subtitleSelected) {
                    mSubtitleHandler.postDelayed(mSubtitleRunnable, 2000);
                }
            }
        }
    };

    /**
     * The current player state is read on every event, whatever the event type.
     */
    private MediaPlayer.EventListener eventListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            LogUtil.d(TAG, "#eventListener#mMediaPlayer.getPlayerState() :: " + mMediaPlayer.getPlayerState());
            // player states: 2 = buffering, 3 = playing, 6 = ended
            switch (mMediaPlayer.getPlayerState()) {
                case 2:
                    showProgressBar();
                    break;
                // When playback ends, the player is released and the activity closes.
                case 6:
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    VLCPlayerActivity.this.finish();
                    break;
                case 3:
                    // When playing, hardware decoding is enabled on the current media and the
                    // progress bar is hidden.
                    mMediaPlayer.getMedia().setHWDecoderEnabled(true, true);
                    hideProgressBar();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Guarded by apiInProgress and a non-empty list. It stops playback and advances with
     * wrap-around, so with 5 channels index 4 goes to 0, then asks for the stream URL of that
     * channel.
     */
    private void playNextChannel() {
        if (!apiInProgress && !channelList.isEmpty()) {
            LogUtil.e(TAG, "#playNextChannel");
            apiInProgress = true;
            showProgressBar();
            stopPlayback();
            playItemIndex++;
            if (playItemIndex >= channelList.size()) {
                playItemIndex = 0;
            }
            ConnectionHelper.getmInstance().getStreamURL(type, channelList.get(playItemIndex),
                    new ResponseListener<PlayItem>() {
                        @Override
                        public void onSuccess(PlayItem success) {
                            // Results that arrive after the activity is destroyed are ignored.
                            if (!isDestroyed()) {
                                LogUtil.e(TAG, "#playNextChannel#onSuccess");
                                updatePlayer(success);
                                controller.setPlayer(getPlayer());
                                controller.setPlayItemTitle(success.getPlayTitle());
                                hideProgressBar();
                                apiInProgress = false;
                            }
                        }

                        @Override
                        public void onFailure(com.zalvozo.api.data.model.Error error) {
                            // Error code 6 opens the login screen and leaves apiInProgress set.
                            // Any other failure clears the flag and moves on to the following
                            // channel, so repeated failures keep stepping through the list.
                            if (error.getCode() == 6) {
                                NavigationUtil.instance(VLCPlayerActivity.this).navigateToLogIn();
                            } else {
                                apiInProgress = false;
                                playNextChannel();
                            }
                        }
                    });
        }
    }

    /**
     * Mirror of playNextChannel moving backwards: index 0 wraps to size-1, and failures other than
     * code 6 keep stepping back.
     */
    private void playPreviousChannel() {
        if (!apiInProgress && !channelList.isEmpty()) {
            LogUtil.e(TAG, "#playPreviousChannel");
            apiInProgress = true;
            showProgressBar();
            stopPlayback();
            playItemIndex--;
            if (playItemIndex < 0) {
                playItemIndex = channelList.size() - 1;
            }
            ConnectionHelper.getmInstance().getStreamURL(type, channelList.get(playItemIndex),
                    new ResponseListener<PlayItem>() {
                        @Override
                        public void onSuccess(PlayItem success) {
                            if (!isDestroyed()) {
                                LogUtil.e(TAG, "#playPreviousChannel#onSuccess");
                                updatePlayer(success);
                                controller.setPlayer(getPlayer());
                                controller.setPlayItemTitle(success.getPlayTitle());
                                hideProgressBar();
                                apiInProgress = false;
                            }
                        }

                        @Override
                        public void onFailure(com.zalvozo.api.data.model.Error error) {
                            if (error.getCode() == 6) {
                                NavigationUtil.instance(VLCPlayerActivity.this).navigateToLogIn();
                            } else {
                                apiInProgress = false;
                                playPreviousChannel();
                            }
                        }
                    });
        }
    }

    private void stopPlayback() {
        // Null-checked, since a switch can begin after the ended state has released the player.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Swaps in the new item, then sets and plays its stream on the existing player. Because
     * playItem changes, a later onStart plays this channel again. Media failures are rethrown like
     * in onStart.
     */
    private void updatePlayer(PlayItem newPlayItem) {
        try {
            mMediaPlayer.stop();
            playItem = newPlayItem;
            final Media media = new Media(mLibVLC, Uri.parse(playItem.getmStreamResponse().getLink()));
            mMediaPlayer.setMedia(media);
            media.release();
        } catch (Exception e) {
            throw new RuntimeException("Invalid asset folder");
        }
        mMediaPlayer.play();
    }

    /**
     * Called from player state events and after a successful channel switch.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
