/*
 * Shows one live TV channel passed in through the launching intent and lets the user play it or
 * add it to or remove it from the watchlist. onCreate reads the channel, then initActivity binds
 * the views, picks which watchlist button to show from the local WatchListHelper record, fills in
 * the title, programme guide text and logo, and wires one shared click listener. Play, add and
 * remove each start an asynchronous ConnectionHelper request guarded by the apiCallInProgress
 * flag, while the progress bar and a not-touchable window flag cover the screen. Every callback
 * clears the flag and hides the bar, and certain failure codes send the user to the login screen.
 */
package com.zalvozo.apg.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvozo.apg.R;
import com.zalvozo.apg.data.WatchListHelper;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.util.PreferenceUtils;
import com.zalvozo.api.util.Utils;

public class LiveDetailsActivity extends AppCompatActivity {

    private final String TAG = LiveDetailsActivity.class.getSimpleName();

    private Toolbar mToolbar;

    private LinearLayout mActionLayout;

    private LinearLayout mActionPlay;

    private LinearLayout mActionAddToWatchlist;

    private LinearLayout mActionRemoveFromWatchlist;

    private AppCompatImageView mChannelIconBig;

    private AppCompatImageView mChannelIconSmall;

    private AppCompatTextView mChannelTitle;

    private AppCompatTextView mEPGLiveNow;

    private AppCompatTextView mEPGLiveNext;

    /**
     * Channel deserialized from the "key_data" extra; it stays null when the extra is absent or
     * reading it throws, and then setUpData fills nothing and leaves the action row in its
     * layout-default visibility.
     */
    private LiveTV mLiveChannel;

    private WatchListHelper mWatchListHelper;

    /**
     * Shared by all three actions, so a pending watchlist request also ignores taps on play and
     * the reverse; it is set before each request starts and cleared in both the success and
     * failure callbacks.
     */
    private boolean apiCallInProgress = false;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_details);
        // Singleton holding the locally known watchlisted ids; initActivity reads it to choose the
        // button state, and the click handlers update it only after the server confirms a change.
        mWatchListHelper = WatchListHelper.getInstance();
        try {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.containsKey("key_data")) {
                mLiveChannel = (LiveTV) mBundle.getSerializable("key_data");
            }
        } catch (Exception e) {
        }
        // Must run after mLiveChannel is read, because both the watchlist check and setUpData
        // depend on it.
        initActivity();
    }

    private void initActivity() {
        progressBar = findViewById(R.id.progressBar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.live_tv));
        try {
            setSupportActionBar(mToolbar);
            // Enables the up arrow, which onOptionsItemSelected handles by finishing the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mChannelTitle = findViewById(R.id.channel_title);
        mChannelIconBig = findViewById(R.id.channel_icon);
        mChannelIconSmall = findViewById(R.id.channel_icon_small);
        mEPGLiveNow = findViewById(R.id.live_now);
        mEPGLiveNext = findViewById(R.id.live_next);

        mActionLayout = findViewById(R.id.action_layout);
        mActionPlay = findViewById(R.id.action_play);
        mActionAddToWatchlist = findViewById(R.id.action_add_to_watchlist);
        mActionRemoveFromWatchlist = findViewById(R.id.action_remove_from_watchlist);

        // Only a channel already on the local watchlist swaps to the remove button; otherwise the
        // add and remove buttons keep the visibility set in the layout.
        if (mWatchListHelper != null && mLiveChannel != null
                && mWatchListHelper.isAddedToWatchList(Type.LIVETV, mLiveChannel.getId())) {
            mActionAddToWatchlist.setVisibility(View.GONE);
            mActionRemoveFromWatchlist.setVisibility(View.VISIBLE);
        }

        setUpData();
        setUpClickListener();
    }

    private void setUpData() {
        if (mLiveChannel != null) {
            try {
                mChannelTitle.setText("Live TV / " + mLiveChannel.getName());
                // Loads the logo as a Bitmap into a SimpleTarget so one decoded image fills both
                // the big and small icon views; the image arrives asynchronously, after setUpData
                // has returned.
                Glide.with(LiveDetailsActivity.this).load(mLiveChannel.getLogo()).asBitmap().crossFade().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mChannelIconBig.setImageBitmap(resource);
                        mChannelIconSmall.setImageBitmap(resource);
                    }
                });
                mEPGLiveNow.setText("Live Now: " + mLiveChannel.getEpgNow());
                mEPGLiveNext.setText("Live Next: " + mLiveChannel.getEpgNext());
                // The action row is revealed, and play gets initial focus, only once channel data
                // has been filled in.
                mActionLayout.setVisibility(View.VISIBLE);
                mActionPlay.requestFocus();
            } catch (Exception e) {
            }
        }
        // Runs whether or not a channel was found, so the progress bar starts hidden and the
        // window accepts touches.
        hideProgressBar();
    }

    private void setUpClickListener() {
        mActionPlay.setOnClickListener(mOnClickListener);
        mActionAddToWatchlist.setOnClickListener(mOnClickListener);
        mActionRemoveFromWatchlist.setOnClickListener(mOnClickListener);
    }

    /**
     * One listener serves all three buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_play:
                    requestStream();
                    break;
                case R.id.action_add_to_watchlist:
                    // Ignores the tap while any request is pending, so repeated taps cannot send
                    // duplicate add requests.
                    if (!apiCallInProgress) {
                        apiCallInProgress = true;
                        showProgressBar();
                        ConnectionHelper.getmInstance().addChannelToWatchList(mLiveChannel.getId(), new ResponseListener<String>() {
                            @Override
                            public void onSuccess(String success) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(LiveDetailsActivity.this, getString(R.string.added_to_watchlist), Toast.LENGTH_SHORT).show();
                                // The add button is hidden, so focus is moved to the remove button
                                // that replaces it.
                                mActionAddToWatchlist.setVisibility(View.GONE);
                                mActionRemoveFromWatchlist.setVisibility(View.VISIBLE);
                                mActionRemoveFromWatchlist.requestFocus();
                                if (mWatchListHelper != null) {
                                    // The local record is updated only after the server accepts
                                    // the change, keeping it in step with the button that is
                                    // shown.
                                    mWatchListHelper.addDataToWatchList(Type.LIVETV, mLiveChannel.getId());
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(LiveDetailsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

                                // Session problems send the user back to log in
                                if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                    NavigationUtil.instance(LiveDetailsActivity.this).navigateToLogIn();
                                }
                            }
                        });
                    }
                    break;
                case R.id.action_remove_from_watchlist:
                    if (!apiCallInProgress) {
                        apiCallInProgress = true;
                        showProgressBar();
                        ConnectionHelper.getmInstance().removeFromWatchList(Type.LIVETV, mLiveChannel.getId(), new ResponseListener<String>() {
                            @Override
                            public void onSuccess(String success) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(LiveDetailsActivity.this, getString(R.string.removed_from_watchlist), Toast.LENGTH_SHORT).show();
                                // Mirrors the add case: the remove button disappears, so focus
                                // moves to the add button shown in its place.
                                mActionAddToWatchlist.setVisibility(View.VISIBLE);
                                mActionRemoveFromWatchlist.setVisibility(View.GONE);
                                mActionAddToWatchlist.requestFocus();
                                if (mWatchListHelper != null) {
                                    mWatchListHelper.removeDataToWatchList(Type.LIVETV, mLiveChannel.getId());
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(LiveDetailsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

                                // Same error codes as the add and play failures.
                                if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                    NavigationUtil.instance(LiveDetailsActivity.this).navigateToLogIn();
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    private void requestStream() {
        // Token expiry is checked locally before any network call; an expired token goes straight
        // to login without setting the flag or showing the progress bar.
        if (Utils.isTokenExpired(this)) {
            NavigationUtil.instance(this).navigateToLogIn();
        } else {
            if (!apiCallInProgress) {
                apiCallInProgress = true;
                showProgressBar();
                // Overwrites the stored value under this key with an empty string before each
                // stream request.
                PreferenceUtils.instance(LiveDetailsActivity.this).setStringPreference("pref_key_subtitles", "");
                ConnectionHelper.getmInstance().getStreamURL(Type.LIVETV, mLiveChannel, new ResponseListener<PlayItem>() {
                    @Override
                    public void onSuccess(PlayItem success) {
                        // The progress bar is hidden and navigation to the player starts before
                        // the flag is cleared; the request result is handed over unchanged.
                        hideProgressBar();
                        NavigationUtil.instance(LiveDetailsActivity.this).navigateToPlayer(success);
                        apiCallInProgress = false;
                    }

                    @Override
                    public void onFailure(Error error) {
                        apiCallInProgress = false;
                        hideProgressBar();
                        Toast.makeText(LiveDetailsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                            NavigationUtil.instance(LiveDetailsActivity.this).navigateToLogIn();
                        }
                    }
                });
            }
        }
    }

    /**
     * Clearing FLAG_NOT_TOUCHABLE restores touch input that showProgressBar blocked; it expects
     * progressBar to be bound, which initActivity does before any call.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // Blocks touches on the window while a request is running
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The second argument is the mask, so only the not-touchable bit changes and other
            // window flags stay as they are.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // After finish() the event is still passed to the superclass, and its result is returned
        // for every item.
        return super.onOptionsItemSelected(item);
    }
}
