/*
 * Shows the live player's title and channel name, a play/pause button and optional previous/next
 * and subtitle buttons over the video. Play/pause acts directly on the attached ExoPlayer, while
 * the other buttons reach one listener as integer codes. A listener registered on the player keeps
 * the play/pause label in step with playWhenReady. Every show, click and touch re-posts a single
 * hide runnable on the view's queue, so the most recent call sets when the view disappears.
 */
package com.zalvozo.apg.fragment.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.zalvozo.apg.R;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.util.LogUtil;

/**
 * The live player's controller: title and channel name, play/pause, previous/next channel for live
 * content and a subtitle button. It hides itself after a few seconds without touches.
 */
public class PlayerControlView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = PlayerControlView.class.getSimpleName();
    /**
     * Milliseconds the view stays up after the last show, click or touch before mHideAction runs.
     */
    private static final int SHOW_TIMEOUT_MS = 5000;

    // Click codes: 1 subtitles, 2 next channel, 3 previous channel
    public interface PlayerControlClickListener {
        void onClicked(int itemClicked);
    }

    private final TextView mTitle;
    private final TextView mChannel;
    private final Button mPrevious;
    private final Button mPlayPause;
    private final Button mNext;
    private final Button mSubtitles;
    private ExoPlayer mPlayer;
    private PlayerControlClickListener mClickListener;

    /**
     * Registered on at most one player at a time by setPlayer. Any state change refreshes the
     * label, including changes made outside this view.
     */
    private final Player.EventListener mPlayerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPause();
        }
    };

    /**
     * GONE rather than INVISIBLE, so the hidden controller takes no layout space; show() brings it
     * back.
     */
    private final Runnable mHideAction = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr, AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.player_control_view, this);
        mTitle = (TextView) findViewById(R.id.player_control_title);
        mChannel = (TextView) findViewById(R.id.player_control_channel);
        mPrevious = (Button) findViewById(R.id.player_control_previous);
        mPlayPause = (Button) findViewById(R.id.player_control_play_pause);
        mNext = (Button) findViewById(R.id.player_control_next);
        mSubtitles = (Button) findViewById(R.id.player_control_subtitles);
        mPrevious.setOnClickListener(this);
        mPlayPause.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mSubtitles.setOnClickListener(this);
        // Both optional button groups start hidden until the caller turns them on, and the view
        // starts visible with its hide timer running.
        enableSubtitle(false);
        isLiveContent(false);
        show();
    }

    public void setPlayerControlClickListener(PlayerControlClickListener listener) {
        mClickListener = listener;
    }

    public void setPlayer(ExoPlayer player) {
        // Returning early for the same player keeps its listener from being added twice.
        if (mPlayer == player)
            return;
        // The old player's listener is removed first, so a replaced player no longer updates this
        // view.
        if (mPlayer != null)
            mPlayer.removeListener(mPlayerListener);
        mPlayer = player;
        if (mPlayer != null)
            mPlayer.addListener(mPlayerListener);
        // With a null player the label falls back to play.
        updatePlayPause();
    }

    public void setPlayItem(PlayItem playItem) {
        // A null item clears the title and leaves the channel line as it was.
        mTitle.setText(playItem != null ? playItem.getPlayTitle() : null);
    }

    /**
     * Live content has no seeking; it steps through the channels with previous/next instead.
     */
    public void isLiveContent(boolean live) {
        mPrevious.setVisibility(live ? VISIBLE : GONE);
        mNext.setVisibility(live ? VISIBLE : GONE);
    }

    public void setPlayItemTitle(String title, String channelName) {
        mTitle.setText(title);
        mChannel.setText(channelName);
        // The channel line collapses for null or empty names; for example a channelName of ""
        // shows the title alone.
        mChannel.setVisibility(channelName == null || channelName.isEmpty() ? GONE : VISIBLE);
    }

    public void enableSubtitle(boolean enable) {
        mSubtitles.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        updatePlayPause();
        // Focus goes to play/pause, so key input lands on it as soon as the controller appears.
        mPlayPause.requestFocus();
        scheduleHide();
    }

    @Override
    public void onClick(View view) {
        LogUtil.e(TAG, "#onClick :: " + view.getId());
        // Clicks restart the timer as well because a click made with a key never passes through
        // dispatchTouchEvent.
        scheduleHide();
        if (view == mPlayPause) {
            // Without a player the click only refreshes the label, which then reads play.
            if (mPlayer != null)
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
            updatePlayPause();
        } else if (mClickListener != null) {
            // Only the previous button can reach this branch besides subtitles and next, so every
            // remaining view gets code 3.
            mClickListener.onClicked(view == mSubtitles ? 1 : view == mNext ? 2 : 3);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the controller restarts the hide timer.
        scheduleHide();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide so nothing stays queued for a view that has left the window.
        removeCallbacks(mHideAction);
    }

    private void scheduleHide() {
        // Removing first keeps at most one hide pending, so repeated calls push the deadline out
        // instead of stacking hides.
        removeCallbacks(mHideAction);
        postDelayed(mHideAction, SHOW_TIMEOUT_MS);
    }

    private void updatePlayPause() {
        // The label follows playWhenReady rather than the playback state, so a player that wants
        // to play but is buffering still shows pause.
        boolean playing = mPlayer != null && mPlayer.getPlayWhenReady();
        mPlayPause.setText(playing ? R.string.player_control_pause : R.string.player_control_play);
    }
}
