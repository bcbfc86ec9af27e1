/*
 * Maps time to x through mTimeLowerBoundary and mMillisPerPixel, and channels to rows of fixed
 * height, with mOffsetX and mOffsetY as the scroll position in content pixels. Drawing, hit
 * testing and scrolling all use these same conversions, so setEPGData must run before any of them
 * for the boundaries to match the data. The key, tap and programmatic paths share one selected
 * event and one focus time. Every selection goes through select(), which reports to the click and
 * programme-info listeners. Reaching past the last channel by key or drag asks the click listener
 * for more channels, guarded by two flags that stay set until their setters clear them.
 */
package com.zalvozo.apg.fragment.tvguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.tvguide.domain.EPGChannels;
import com.zalvozo.apg.fragment.tvguide.domain.EPGDatas;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;
import com.zalvozo.apg.fragment.tvguide.misc.EPGUtil;
import com.zalvozo.api.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TV guide grid: the channels down the side, a time bar along the top, each channel's
 * programmes as boxes sized by their times, the selected one marked and a line at the current
 * time, and a reset button fixed at the bottom right that brings the grid back to now. Scrolls
 * both ways by touch; the D-pad keys come in through onKeyUp from EPGFragment.
 */
public class EPG extends View {

    private final String TAG = EPG.class.getSimpleName();

    // Sizes in dp
    private static final int CHANNEL_WIDTH = 160;
    private static final int ROW_HEIGHT = 56;
    private static final int TIME_BAR_HEIGHT = 32;
    private static final int PADDING = 8;
    private static final int GAP = 2;
    private static final int TEXT_SIZE = 14;
    private static final int RESET_BUTTON_WIDTH = 72;
    private static final int RESET_BUTTON_HEIGHT = 40;
    /**
     * Horizontal scale: an hour is 240 dp, so at density 2 a half-hour label slot is 240 px wide.
     */
    private static final float DP_PER_MINUTE = 4f;
    /**
     * Half an hour in milliseconds, the spacing of the time bar labels and the unit the first
     * label is aligned to.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000;

    private static final int COLOR_BACKGROUND = 0xFF121212;
    private static final int COLOR_CHANNEL = 0xFF1E1E1E;
    private static final int COLOR_EVENT = 0xFF2C2C2C;
    private static final int COLOR_EVENT_NOW = 0xFF37474F;
    private static final int COLOR_SELECTED = 0xFF00897B;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TIME_TEXT = 0xFFB0B0B0;
    private static final int COLOR_NOW_LINE = 0xFFE53935;
    private static final int COLOR_RESET_BUTTON = 0xFF1565C0;

    private final float mDensity;
    private final float mMillisPerPixel;
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mRect = new Rect();
    private final Rect mResetButtonRect = new Rect();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Map<String, Bitmap> mChannelImageCache = new HashMap<>();
    /**
     * A key here means a load has been started, so each URL is fetched once until
     * clearEPGImageCache empties both maps.
     */
    private final Map<String, SimpleTarget<Bitmap>> mChannelImageTargets = new HashMap<>();

    private EPGDatas mEpgData;
    private EPGClickListener mClickListener;
    private EPGProgramInfoListener mProgramInfoListener;
    private KeyClickStateListener mKeyClickStateListener;
    private Context mActivityContext;
    private EPGEvent mSelectedEvent;
    // The time up/down keep when moving to the neighbouring channel
    private long mFocusTime = System.currentTimeMillis();
    /**
     * Content x 0 is this time; every x position is measured from it.
     */
    private long mTimeLowerBoundary;
    /**
     * Sets how far right the grid can scroll.
     */
    private long mTimeUpperBoundary;
    /**
     * Scroll position in pixels from the content origin; scrollGuideTo keeps both offsets within 0
     * and their maximum.
     */
    private int mOffsetX;
    private int mOffsetY;
    /**
     * This flag and mIsPagingLoading must both be false for requestNextChannels to ask again.
     */
    private boolean mEPGRequested = false;
    private boolean mIsPagingLoading = false;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // Milliseconds per screen pixel; at density 2 this is 60,000 / 8 = 7,500 ms.
        mMillisPerPixel = 60 * 1000 / (DP_PER_MINUTE * mDensity);
        mPaint.setTextSize(TEXT_SIZE * mDensity);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
    }

    public void setEPGData(EPGDatas epgData) {
        mEpgData = epgData;
        // The time span runs from the earliest programme to the latest, and always holds now
        mTimeLowerBoundary = mTimeUpperBoundary = System.currentTimeMillis();
        for (int i = 0; i < epgData.getChannelCount(); i++) {
            List<EPGEvent> events = epgData.getEvents(i);
            if (events != null && events.size() > 0) {
                // Only the first and last event of each channel are read, so each list must be
                // ordered by time for the span to be right. Empty or null channels are skipped.
                mTimeLowerBoundary = Math.min(mTimeLowerBoundary, events.get(0).getStart());
                mTimeUpperBoundary = Math.max(mTimeUpperBoundary, events.get(events.size() - 1).getEnd());
            }
        }
    }

    public EPGDatas getEpgData() {
        return mEpgData;
    }

    /**
     * Selects the given event (or, when the data does not hold it, the same time on the first
     * channel) and scrolls to it. With scrollToNow the current time comes into view first, and
     * without an event the programme on now is selected.
     */
    public void recalculateAndRedraw(EPGEvent selectedEvent, boolean scrollToNow) {
        if (mEpgData == null || !mEpgData.hasData())
            return;
        // Recomputes the span from the current contents, which may have grown since the data was
        // set.
        setEPGData(mEpgData);
        if (scrollToNow) {
            // Only when no event is given does the focus jump to now; a given event keeps the old
            // focus time for resolve's fallback.
            if (selectedEvent == null)
                mFocusTime = System.currentTimeMillis();
            scrollToNow();
        }
        // Uses the given event when there is one or when scrolling to now, and otherwise
        // re-selects the current selection. Either way, anything not on a held channel becomes the
        // event at mFocusTime on channel 0, and select ignores null.
        select(resolve(selectedEvent != null || scrollToNow ? selectedEvent : mSelectedEvent), false, true);
    }

    public void redraw() {
        invalidate();
    }

    /**
     * Brings the current time into view; with selectNow also selects the programme on now of the
     * selected channel.
     */
    public void goLive(boolean selectNow) {
        if (mEpgData == null || !mEpgData.hasData())
            return;
        // Moving the focus to now makes later up/down keys stay at the live time.
        mFocusTime = System.currentTimeMillis();
        scrollToNow();
        // With no selection the position is -1, so the max falls back to channel 0.
        if (selectNow)
            select(getEventAt(Math.max(0, getSelectedChannelPosition()), mFocusTime), false, true);
    }

    public void selectEvent(EPGEvent event, boolean withScroll) {
        if (mEpgData != null && mEpgData.hasData())
            select(resolve(event), false, withScroll);
    }

    public EPGEvent getSelectedEvent() {
        return mSelectedEvent;
    }

    public void setEPGClickListener(EPGClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setProgramInfoListener(EPGProgramInfoListener programInfoListener) {
        mProgramInfoListener = programInfoListener;
    }

    public void setEPGCallBack(KeyClickStateListener keyClickStateListener) {
        mKeyClickStateListener = keyClickStateListener;
    }

    public void setEPGRequested(boolean requested) {
        mEPGRequested = requested;
    }

    public void setIsPagingLoading(boolean isPagingLoading) {
        mIsPagingLoading = isPagingLoading;
    }

    public void setActivityContext(Context activityContext) {
        mActivityContext = activityContext;
    }

    public void clearEPGImageCache() {
        // Clearing the targets as well lets getChannelLogo request each logo again on the next
        // draw. A load still in flight may refill the bitmap cache afterwards.
        mChannelImageCache.clear();
        mChannelImageTargets.clear();
    }

    /**
     * Handles the key-down events EPGFragment passes on: left/right previous/next programme,
     * up/down the same time on the neighbouring channel, select clicks the selected programme.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With no selection the position is -1 and the keys go to View, so a programme must be
        // selected before keys move it.
        int channel = getSelectedChannelPosition();
        if (event.getAction() != KeyEvent.ACTION_DOWN || channel < 0)
            return super.onKeyUp(keyCode, event);
        List<EPGEvent> events = mEpgData.getEvents(channel);
        // indexOf gives -1 when the selection is not in this list; then left selects nothing,
        // while right picks index 0 of a non-empty list.
        int position = events.indexOf(mSelectedEvent);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right set a new focus time from the chosen programme. Up and down keep
                // it, so moving through channels stays at one moment.
                if (position > 0)
                    select(events.get(position - 1), true, true);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (position < events.size() - 1)
                    select(events.get(position + 1), true, true);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (channel > 0)
                    select(getEventAt(channel - 1, mFocusTime), false, true);
                else if (mKeyClickStateListener != null)
                    mKeyClickStateListener.upReached();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // On the last channel the down key asks for the next channels instead.
                if (channel < mEpgData.getChannelCount() - 1)
                    select(getEventAt(channel + 1, mFocusTime), false, true);
                else
                    requestNextChannels();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mClickListener != null)
                    mClickListener.onEventClicked(channel, position, mSelectedEvent);
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector claims every gesture from its first touch.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame applies the scroller's position; the invalidate in
        // scrollGuideTo leads to the next computeScroll.
        if (mScroller.computeScrollOffset())
            scrollGuideTo(mScroller.getCurrX(), mScroller.getCurrY());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The button is inset by PADDING from the bottom-right corner. On a 1920×1080 view at
        // density 2 it spans x 1760 to 1904 and y 984 to 1064.
        mResetButtonRect.set(w - dp(PADDING + RESET_BUTTON_WIDTH), h - dp(PADDING + RESET_BUTTON_HEIGHT), w - dp(PADDING), h - dp(PADDING));
        // A new size changes the visible area, so the selection is scrolled back into view.
        if (mSelectedEvent != null && getSelectedChannelPosition() >= 0)
            scrollToSelected();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(COLOR_BACKGROUND);
        if (mEpgData == null || !mEpgData.hasData())
            return;
        int channelWidth = dp(CHANNEL_WIDTH), rowHeight = dp(ROW_HEIGHT), timeBarHeight = dp(TIME_BAR_HEIGHT);
        int padding = dp(PADDING), gap = dp(GAP), logoSize = rowHeight - 2 * padding;
        // Times at the grid's left and right edges; programmes outside them are skipped.
        long start = getTimeFrom(channelWidth), end = getTimeFrom(getWidth());
        // Draws from the first to the last partly visible row, capped at the last channel. At
        // density 2 with a height of 1080 and an offset of 200, that is rows 200/112 = 1 to
        // 1216/112 = 10.
        int last = Math.min(mEpgData.getChannelCount() - 1, (mOffsetY + getHeight() - timeBarHeight) / rowHeight);
        for (int i = mOffsetY / rowHeight; i <= last; i++) {
            // Row top in view coordinates. Row 1 at offset 200 gives 64 + 112 − 200 = −24, partly
            // under the time bar, which is drawn later over it.
            int top = timeBarHeight + i * rowHeight - mOffsetY;
            // Programmes, clipped to the area right of the channels
            canvas.save();
            canvas.clipRect(channelWidth, timeBarHeight, getWidth(), getHeight());
            for (EPGEvent event : mEpgData.getEvents(i)) {
                // Programmes of zero or negative length are skipped; the rest only need to overlap
                // the visible time span.
                if (event.getEnd() > start && event.getStart() < end && event.getEnd() > event.getStart()) {
                    mRect.set(getXFrom(event.getStart()) + gap, top + gap, getXFrom(event.getEnd()) - gap, top + rowHeight - gap);
                    mPaint.setColor(event == mSelectedEvent ? COLOR_SELECTED : event.isCurrent() ? COLOR_EVENT_NOW : COLOR_EVENT);
                    canvas.drawRect(mRect, mPaint);
                    // Text starts at the box start or at the channel column edge, whichever is
                    // further right, so a programme that began off screen keeps its title visible.
                    drawText(canvas, event.getTitle(), Math.max(mRect.left, channelWidth) + padding, mRect.right - padding, top + rowHeight / 2, COLOR_TEXT);
                }
            }
            canvas.restore();
            // Channel logo and name
            EPGChannels channel = mEpgData.getChannel(i);
            mPaint.setColor(COLOR_CHANNEL);
            // The gap is left out below each channel cell as a row separator.
            canvas.drawRect(0, top, channelWidth, top + rowHeight - gap, mPaint);
            // May be null on early draws; the load callback redraws once the bitmap arrives.
            Bitmap logo = getChannelLogo(channel.getImageURL());
            if (logo != null) {
                mRect.set(padding, top + padding, padding + logoSize, top + padding + logoSize);
                canvas.drawBitmap(logo, null, mRect, null);
            }
            drawText(canvas, channel.getName(), 2 * padding + logoSize, channelWidth - padding, top + rowHeight / 2, COLOR_TEXT);
        }
        // Time bar, a label every half hour
        mPaint.setColor(COLOR_BACKGROUND);
        canvas.drawRect(0, 0, getWidth(), timeBarHeight, mPaint);
        // Starts at the half-hour boundary on or before the left-edge time. A first label that
        // falls under the channel column is skipped.
        for (long time = start / HALF_HOUR * HALF_HOUR; time < end; time += HALF_HOUR) {
            int x = getXFrom(time);
            if (x >= channelWidth)
                drawText(canvas, EPGUtil.getShortTime(time), x + padding, getXFrom(time + HALF_HOUR) - padding, timeBarHeight / 2, COLOR_TIME_TEXT);
        }
        // Line at the current time
        int now = getXFrom(System.currentTimeMillis());
        if (now >= channelWidth) {
            mPaint.setColor(COLOR_NOW_LINE);
            canvas.drawRect(now - dp(1), 0, now + dp(1), getHeight(), mPaint);
        }
        // Reset button, over the grid at a fixed place
        mPaint.setColor(COLOR_RESET_BUTTON);
        canvas.drawRect(mResetButtonRect, mPaint);
        String reset = getResources().getString(R.string.action_now);
        // Centres the label by starting it half its width left of the button centre, with the
        // button's right edge as the ellipsize limit.
        drawText(canvas, reset, mResetButtonRect.centerX() - (int) mPaint.measureText(reset) / 2, mResetButtonRect.right, mResetButtonRect.centerY(), COLOR_TEXT);
    }

    private void drawText(Canvas canvas, String text, int left, int right, int centerY, int color) {
        // Nothing is drawn for null text or when there is no room, such as a box narrower than
        // twice the padding.
        if (text == null || right <= left)
            return;
        mPaint.setColor(color);
        CharSequence shown = TextUtils.ellipsize(text, mPaint, right - left, TextUtils.TruncateAt.END);
        // Shifts the baseline by half of descent plus ascent, which is negative, so the glyphs
        // centre vertically on centerY.
        canvas.drawText(shown, 0, shown.length(), left, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    /**
     * The logo bitmap of a channel, loaded once and kept until clearEPGImageCache.
     */
    private Bitmap getChannelLogo(final String url) {
        // A URL is requested only on its first draw. Later draws read the cache and get null until
        // the load finishes.
        if (!mChannelImageTargets.containsKey(url)) {
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mChannelImageCache.put(url, resource);
                    redraw();
                }
            };
            mChannelImageTargets.put(url, target);
            // Same size as the logo square drawn in onDraw, the row height minus both paddings.
            int size = dp(ROW_HEIGHT - 2 * PADDING);
            // No default image: the target only takes the loaded bitmap, the name shows meanwhile
            EPGUtil.loadImageInto(mActivityContext != null ? mActivityContext : getContext(), url, size, size, target, 0);
        }
        return mChannelImageCache.get(url);
    }

    private void select(EPGEvent event, boolean newFocusTime, boolean withScroll) {
        if (event == null)
            return;
        mSelectedEvent = event;
        // Clamps the focus into the programme, from start to end − 1. For a programme running
        // 1,000 to 5,000 ms with now at 3,000 the focus is 3,000; a later programme gives its
        // start and a finished one gives 4,999.
        if (newFocusTime)
            mFocusTime = Math.max(event.getStart(), Math.min(System.currentTimeMillis(), event.getEnd() - 1));
        if (withScroll)
            scrollToSelected();
        LogUtil.e(TAG, "#select :: " + event.getTitle());
        // Listeners hear every selection, including those made by keys and by code, not only taps.
        if (mClickListener != null)
            mClickListener.onEventSelected(event.getStart(), event);
        if (mProgramInfoListener != null)
            mProgramInfoListener.loadProgramInfo(event);
        invalidate();
    }

    /**
     * The event itself when the data holds its channel, else the one at the focus time on the
     * first channel.
     */
    private EPGEvent resolve(EPGEvent event) {
        // Channels match by identity, so an event whose channel object is no longer held falls
        // back to channel 0.
        if (event != null && getChannelPosition(event.getChannel()) >= 0)
            return event;
        return getEventAt(0, mFocusTime);
    }

    /**
     * The programme on at the given time, or the last one starting before it (else the first).
     */
    private EPGEvent getEventAt(int channel, long time) {
        EPGEvent found = null;
        for (EPGEvent event : mEpgData.getEvents(channel)) {
            // Keeps the last event starting at or before the time, and the first event only when
            // every event starts later. This needs sorted lists: with starts 10, 20 and 30, time
            // 25 gives the one at 20, time 5 gives the one at 10, and an empty channel gives null.
            if (found == null || event.getStart() <= time)
                found = event;
        }
        return found;
    }

    private int getChannelPosition(EPGChannels channel) {
        for (int i = 0; i < mEpgData.getChannelCount(); i++) {
            // A reference comparison, so channels must be the same instances the data holds.
            if (mEpgData.getChannel(i) == channel)
                return i;
        }
        return -1;
    }

    private int getSelectedChannelPosition() {
        return mEpgData == null || mSelectedEvent == null ? -1 : getChannelPosition(mSelectedEvent.getChannel());
    }

    private void requestNextChannels() {
        // Asks only when a listener can answer and no earlier request is still marked as pending.
        if (mClickListener != null && !mEPGRequested && !mIsPagingLoading) {
            mEPGRequested = true;
            mIsPagingLoading = true;
            EPGChannels lastChannel = mEpgData.getChannel(mEpgData.getChannelCount() - 1);
            mClickListener.newDataRequested(lastChannel.getChannelOriginalID(), mFocusTime, lastChannel);
        }
    }

    private void scrollToNow() {
        // Puts now a quarter of the grid width in from its left edge; a 1600 px grid shows it 400
        // px right of the channel column, subject to clamping.
        scrollGuideTo(getContentX(System.currentTimeMillis()) - (getWidth() - dp(CHANNEL_WIDTH)) / 4, mOffsetY);
    }

    /**
     * Scrolls the least needed to show the selected programme, its start first.
     */
    private void scrollToSelected() {
        int x = mOffsetX, y = mOffsetY;
        // Row top in content pixels, the same space as mOffsetY.
        int top = getSelectedChannelPosition() * dp(ROW_HEIGHT);
        int width = getWidth() - dp(CHANNEL_WIDTH), height = getHeight() - dp(TIME_BAR_HEIGHT);
        // Scrolls right just far enough to show the end.
        if (getContentX(mSelectedEvent.getEnd()) > x + width)
            x = getContentX(mSelectedEvent.getEnd()) - width;
        // This runs after the end check, so a programme wider than the grid shows its start.
        if (getContentX(mSelectedEvent.getStart()) < x)
            x = getContentX(mSelectedEvent.getStart());
        // The vertical checks work the same way: the bottom first, then the top wins.
        if (top + dp(ROW_HEIGHT) > y + height)
            y = top + dp(ROW_HEIGHT) - height;
        if (top < y)
            y = top;
        scrollGuideTo(x, y);
    }

    private void scrollGuideTo(int x, int y) {
        // Clamping here means callers may pass any value, including negative ones.
        mOffsetX = Math.max(0, Math.min(x, getMaxOffsetX()));
        mOffsetY = Math.max(0, Math.min(y, getMaxOffsetY()));
        invalidate();
    }

    private int getMaxOffsetX() {
        // The scrollable width ends at the latest programme end; content narrower than the grid
        // cannot scroll sideways.
        return Math.max(0, getContentX(mTimeUpperBoundary) - (getWidth() - dp(CHANNEL_WIDTH)));
    }

    private int getMaxOffsetY() {
        int count = mEpgData == null ? 0 : mEpgData.getChannelCount();
        return Math.max(0, count * dp(ROW_HEIGHT) - (getHeight() - dp(TIME_BAR_HEIGHT)));
    }

    private int getContentX(long time) {
        // Truncated to whole pixels; 30 minutes after the lower boundary at 7,500 ms per pixel is
        // 240 px.
        return (int) ((time - mTimeLowerBoundary) / mMillisPerPixel);
    }

    private int getXFrom(long time) {
        // Inverse of getTimeFrom, up to rounding.
        return dp(CHANNEL_WIDTH) + getContentX(time) - mOffsetX;
    }

    private long getTimeFrom(float x) {
        return mTimeLowerBoundary + (long) ((x - dp(CHANNEL_WIDTH) + mOffsetX) * mMillisPerPixel);
    }

    private int dp(int value) {
        // Truncates, so dp(1) at density 1.5 is 1 px.
        return (int) (value * mDensity);
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Pulling on down past the last channel asks for the next channels
            if (distanceY > 0 && mEpgData != null && mOffsetY >= getMaxOffsetY())
                requestNextChannels();
            // The distances are the previous position minus the current one, so adding them moves
            // the content with the finger.
            scrollGuideTo(mOffsetX + (int) distanceX, mOffsetY + (int) distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocities are negated because offsets grow opposite to finger movement; the
            // bounds keep the fling inside the scroll range.
            mScroller.fling(mOffsetX, mOffsetY, (int) -velocityX, (int) -velocityY, 0, getMaxOffsetX(), 0, getMaxOffsetY());
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The button is drawn on top of the grid, so it is tested first.
            if (mResetButtonRect.contains((int) e.getX(), (int) e.getY())) {
                if (mClickListener != null)
                    mClickListener.onResetButtonClicked();
                return true;
            }
            // Row from y in content space. At density 2, y 300 with offset 200 gives (300 − 64 +
            // 200) / 112 = 3.
            int channel = (int) (e.getY() - dp(TIME_BAR_HEIGHT) + mOffsetY) / dp(ROW_HEIGHT);
            // Taps on the time bar or below the last row are not consumed.
            if (mEpgData == null || e.getY() < dp(TIME_BAR_HEIGHT) || channel >= mEpgData.getChannelCount())
                return false;
            if (e.getX() < dp(CHANNEL_WIDTH)) {
                if (mClickListener != null)
                    mClickListener.onChannelClicked(channel, mEpgData.getChannel(channel));
                return true;
            }
            long time = getTimeFrom(e.getX());
            EPGEvent event = getEventAt(channel, time);
            // getEventAt can return a programme that ends before the tapped time or starts after
            // it, so the tap must fall inside it. A gap selects nothing but still consumes the
            // tap.
            if (event != null && event.getStart() <= time && time < event.getEnd()) {
                // A tap sets a new focus time but does not scroll.
                select(event, true, false);
                if (mClickListener != null)
                    mClickListener.onEventClicked(channel, mEpgData.getEvents(channel).indexOf(event), event);
            }
            return true;
        }
    }
}
