package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's MediaPlayer. The real engine is native Android code that cannot load on
 * the JVM; this one decodes nothing. It keeps the playing time by SystemClock.uptimeMillis (time
 * since play less pauses, shifted by setTime), ends after a fixed stand-in length, and reports
 * each state change as an Event on the main thread, where getPlayerState() already gives the new
 * state.
 */
public class MediaPlayer {

    // Player states as libVLC numbers them (Media.State).
    private static final int STATE_IDLE = 0, STATE_BUFFERING = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_STOPPED = 5, STATE_ENDED = 6;
    // Stand-in length of every media: 90 minutes.
    private static final long LENGTH = 90 * 60 * 1000L;

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Vout mVout = new Vout();
    private Media mMedia;
    private EventListener mEventListener;
    private int mState = STATE_IDLE;
    private boolean mRunning = false;
    // Clock time at which position 0 was (while running), or the position itself (otherwise).
    private long mStartedAt = 0, mPosition = 0;
    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            mRunning = false;
            mPosition = LENGTH;
            report(STATE_ENDED, Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void play() {
        if (mMedia == null || mRunning) return;
        if (mPosition >= LENGTH) mPosition = 0;
        mRunning = true;
        setTime(mPosition);
        report(STATE_BUFFERING, Event.Buffering);
        report(STATE_PLAYING, Event.Playing);
    }

    public void pause() {
        if (!mRunning) return;
        mPosition = getTime();
        mRunning = false;
        mHandler.removeCallbacks(mEndRunnable);
        report(STATE_PAUSED, Event.Paused);
    }

    public void stop() {
        mRunning = false;
        mPosition = 0;
        mHandler.removeCallbacks(mEndRunnable);
        report(STATE_STOPPED, Event.Stopped);
    }

    // Drops pending events; a released player reports nothing more.
    public void release() {
        mRunning = false;
        mEventListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return mRunning;
    }

    public int getPlayerState() {
        return mState;
    }

    public long getLength() {
        return mMedia == null ? 0 : LENGTH;
    }

    public long getTime() {
        return mRunning ? Math.min(SystemClock.uptimeMillis() - mStartedAt, LENGTH) : mPosition;
    }

    public void setTime(long time) {
        mPosition = Math.max(0, Math.min(time, LENGTH));
        if (mRunning) {
            mStartedAt = SystemClock.uptimeMillis() - mPosition;
            mHandler.removeCallbacks(mEndRunnable);
            mHandler.postDelayed(mEndRunnable, LENGTH - mPosition);
        }
    }

    // Posts the change so the listener runs on the main thread, in the order the changes came.
    private void report(final int state, final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mState = state;
                if (mEventListener != null) mEventListener.onEvent(new Event(type));
            }
        });
    }

    /**
     * The video output: once views are attached it reports a 1280x720 picture with square pixels
     * to its callbacks, on the main thread.
     */
    private class Vout implements IVLCVout {
        private final List<Callback> mCallbacks = new ArrayList<>();
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void attachViews() {
            mAttached = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : new ArrayList<>(mCallbacks)) {
                        if (!mAttached) return;
                        callback.onSurfacesCreated(Vout.this);
                        callback.onNewLayout(Vout.this, 1280, 720, 1280, 720, 1, 1);
                    }
                }
            });
        }

        @Override
        public void detachViews() {
            mAttached = false;
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }
    }
}
