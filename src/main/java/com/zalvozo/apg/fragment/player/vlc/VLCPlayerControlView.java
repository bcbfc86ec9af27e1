/*
 * Drives a libVLC MediaPlayer from an overlay. Play/pause goes straight to the player, the seek
 * bar sets its time in milliseconds, and the other buttons reach one listener as integer codes.
 * Two runnables on the view's queue share the visibility state: the hide runnable sets the view
 * GONE after HIDE_DELAY and stops refreshing, and the update runnable re-reads the player every
 * UPDATE_DELAY only while the view is visible. Any show, touch or key restarts both runnables.
 * mLive decides whether the seek widgets are refreshed at all.
 */
package com.zalvozo.apg.fragment.player.vlc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvozo.apg.R;
import com.zalvozo.api.util.LogUtil;

import org.videolan.libvlc.MediaPlayer;

import java.util.Locale;

/**
 * Controller drawn over the VOD player: title, play/pause, position and seeking (not for live
 * items), previous/next channel (live only), subtitles, minimise/restore. It hides itself after a
 * few seconds without touches or keys.
 */
public class VLCPlayerControlView extends FrameLayout {

    private static final String TAG = VLCPlayerControlView.class.getSimpleName();
    /**
     * Milliseconds the view stays visible after the last show, touch or key.
     */
    private static final int HIDE_DELAY = 5000;
    /**
     * Refresh period in milliseconds for the label, seek bar and time texts while the view is
     * visible.
     */
    private static final int UPDATE_DELAY = 500;

    public interface PlayerControlClickListener {
        // 1 subtitles, 2 next channel, 3 previous channel, 4 minimise, 5 restore the picture
        void onClicked(int itemClicked);
    }

    private PlayerControlClickListener mListener;
    private MediaPlayer mPlayer;
    /**
     * Set by isLiveContent; while it is true, update() leaves the seek bar and times alone.
     */
    private boolean mLive = false;
    /**
     * Flips on each size click, starting false. Turning true sends code 4 and turning false sends
     * code 5, so two clicks send 4 and then 5.
     */
    private boolean mMinimized = false;
    private final TextView mTitle, mPosition, mLength;
    private final Button mPlayPause, mPrevious, mNext, mSubtitle, mSize;
    private final SeekBar mSeekBar;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            // Stops refreshing while hidden; the update runnable would also end its loop on its
            // next run, since it checks visibility.
            removeCallbacks(mUpdateRunnable);
        }
    };

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            // Clears any other queued copy, such as one posted by a show() in between, so exactly
            // one refresh stays scheduled.
            removeCallbacks(mUpdateRunnable);
            // The loop ends by itself once the view is hidden, and show() starts it again.
            if (isVisible()) postDelayed(mUpdateRunnable, UPDATE_DELAY);
        }
    };

    public VLCPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr,
                                AttributeSet playbackAttrs) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.vlc_player_control_view, this);
        mTitle = findViewById(R.id.vlc_control_title);
        mPosition = findViewById(R.id.vlc_control_position);
        mLength = findViewById(R.id.vlc_control_length);
        mSeekBar = findViewById(R.id.vlc_control_seek);
        mPlayPause = findViewById(R.id.vlc_control_play);
        mPrevious = findViewById(R.id.vlc_control_previous);
        mNext = findViewById(R.id.vlc_control_next);
        mSubtitle = findViewById(R.id.vlc_control_subtitle);
        mSize = findViewById(R.id.vlc_control_size);
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mPlayPause) {
                    // Pauses when playing, otherwise plays; with no player nothing changes except
                    // the label refresh below.
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else if (mPlayer != null) {
                        mPlayer.play();
                    }
                    // Refreshes the label now instead of waiting for the next periodic update.
                    update();
                } else if (mListener != null) {
                    // Starts at 1, the subtitle code, and is overwritten for next, previous and
                    // size.
                    int item = 1;
                    if (v == mNext) item = 2;
                    if (v == mPrevious) item = 3;
                    // The toggle and its label change only with a listener set, because this
                    // branch sits under the listener check.
                    if (v == mSize) {
                        mMinimized = !mMinimized;
                        item = mMinimized ? 4 : 5;
                        mSize.setText(mMinimized ? R.string.vlc_control_restore : R.string.vlc_control_minimise);
                        mSize.setSelected(mMinimized);
                    }
                    LogUtil.e(TAG, "#onClick :: " + item);
                    mListener.onClicked(item);
                }
            }
        };
        mPlayPause.setOnClickListener(clickListener);
        mPrevious.setOnClickListener(clickListener);
        mNext.setOnClickListener(clickListener);
        mSubtitle.setOnClickListener(clickListener);
        mSize.setOnClickListener(clickListener);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls in update() also fire this callback,
                // with fromUser false, and must not move the player.
                if (fromUser && mPlayer != null) {
                    // Progress is in milliseconds because update() sets the seek bar's max to the
                    // media length in milliseconds.
                    mPlayer.setTime(progress);
                    mPosition.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts as non-live with subtitles hidden, then shows itself, which starts both the
        // refresh and the hide timers.
        isLiveContent(false);
        enableSubtitle(false);
        show();
    }

    public void setPlayerControlClickListener(PlayerControlClickListener listener) {
        mListener = listener;
    }

    public void setPlayer(MediaPlayer player) {
        // No listener is registered, so the view learns of player changes only through update()
        // calls; with a null player it shows play and keeps the old times.
        mPlayer = player;
        update();
    }

    public void isLiveContent(boolean live) {
        // Live hides position, seek bar and length and shows previous/next; non-live does the
        // reverse.
        mLive = live;
        final int seekVisibility = live ? GONE : VISIBLE;
        mPosition.setVisibility(seekVisibility);
        mSeekBar.setVisibility(seekVisibility);
        mLength.setVisibility(seekVisibility);
        mPrevious.setVisibility(live ? VISIBLE : GONE);
        mNext.setVisibility(live ? VISIBLE : GONE);
    }

    public void setPlayItemTitle(String title) {
        mTitle.setText(title);
    }

    public void enableSubtitle(boolean enable) {
        mSubtitle.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Queues an immediate refresh, which then reschedules itself every UPDATE_DELAY while the
        // view stays visible.
        post(mUpdateRunnable);
        // Removing first restarts the countdown instead of adding a second hide.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        show();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events restart the timers too, so navigating with keys keeps the controller on
        // screen.
        show();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both runnables are removed so none stays queued after the view leaves the window.
        removeCallbacks(mHideRunnable);
        removeCallbacks(mUpdateRunnable);
    }

    private void update() {
        final boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPlayPause.setText(playing ? R.string.vlc_control_pause : R.string.vlc_control_play);
        mPlayPause.setSelected(playing);
        // A missing player or live content stops here, after the play/pause label has been set.
        if (mPlayer == null || mLive) return;
        final long length = mPlayer.getLength();
        final long time = mPlayer.getTime();
        // A negative length becomes a max of 0.
        mSeekBar.setMax((int) Math.max(length, 0));
        mSeekBar.setProgress((int) time);
        mPosition.setText(format(time));
        mLength.setText(format(length));
    }

    // For example, 3,723,000 ms gives "1:02:03" and 65,000 ms gives "01:05".
    private static String format(long millis) {
        // Negative times show as 00:00, and partial seconds are dropped, so 1,999 ms shows 00:01.
        final long seconds = Math.max(millis, 0) / 1000;
        // Hours appear only from one hour on; below that, minutes take two digits, for example
        // 3,599,000 ms gives 59:59.
        if (seconds >= 3600) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
