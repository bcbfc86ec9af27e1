/*
 * Shows one movie's details from a Movie passed in the launching intent and offers play,
 * add-to-watchlist and remove-from-watchlist actions. onCreate reads the movie, initActivity binds
 * views and listeners, and loadMovieData fills them from the Movie fields. The actions share one
 * listener that calls ConnectionHelper asynchronously, guarded by the apiCallInProgress flag and a
 * progress bar that blocks touches until a callback clears it. Playback runs as a chain: subtitles
 * are requested first, and either outcome then requests the stream URL and opens the player.
 * Watchlist changes that succeed are also recorded in the WatchListHelper singleton so the button
 * state is right the next time the screen opens.
 */
package com.zalvozo.apg.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvozo.apg.R;
import com.zalvozo.apg.data.WatchListHelper;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;
import com.zalvozo.api.util.Utils;

import org.json.JSONObject;

public class MovieDetailsActivity extends AppCompatActivity {

    private final String TAG = MovieDetailsActivity.class.getSimpleName();
    private Context mContext;
    private Resources resources;

    private Movie mMovie;
    /**
     * IMDb id of mMovie, read once in onCreate and sent to the watchlist add and remove calls.
     */
    private String mMovieId;
    private ProgressBar progressBar;

    private LinearLayout mActionPlay;
    private LinearLayout mActionAddToWatchlist;
    private LinearLayout mActionRemoveFromWatchlist;
    private LinearLayout mActionLayout;

    private Toolbar mToolbar;
    private ImageView backgroundCoverImage;
    private AppCompatTextView mMovieGenre;
    private AppCompatImageView mMoviePoster;
    private AppCompatTextView mMovieTitle;
    private AppCompatTextView mMovieGenreAndReleaseDate;
    private AppCompatTextView mMovieVotes;
    private AppCompatTextView mMoviePlot;
    private AppCompatTextView mMovieRating;

    private LinearLayout mMovieVotesLayout;
    private LinearLayout mMovieRatingLayout;

    /**
     * Single-request guard shared by every action; each success, failure and expired-token path
     * resets it to false.
     */
    private boolean apiCallInProgress = false;
    private WatchListHelper mWatchListHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);

        mContext = this;
        // Read before initActivity, which uses it to choose whether the add or the remove button
        // shows first.
        mWatchListHelper = WatchListHelper.getInstance();

        // Missing or wrong extras leave mMovie null. The screen then shows a toast and closes.
        try {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.containsKey("key_data")) {
                // The cast throws if the extra is not a Movie; the catch below then leaves mMovie
                // null.
                mMovie = (Movie) mBundle.getSerializable("key_data");
                mMovieId = mMovie.getImdb();
                LogUtil.e(TAG, "#onCreate#mMovieId :: " + mMovieId);
            }
        } catch (Exception e) {
        }
        if (mMovie == null) {
            Toast.makeText(this, getString(R.string.something_went), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Runs only with a non-null mMovie, so the rest of the class can use it without checks.
        initActivity();
    }

    private void initActivity() {
        resources = getResources();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Movie");
        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backgroundCoverImage = (ImageView) findViewById(R.id.backgroundCoverImage);
        mMovieGenre = (AppCompatTextView) findViewById(R.id.movie_genre);
        mMoviePoster = (AppCompatImageView) findViewById(R.id.movie_poster);
        mMovieTitle = (AppCompatTextView) findViewById(R.id.movie_title);
        mMovieGenreAndReleaseDate = (AppCompatTextView) findViewById(R.id.movie_genre_release_date);
        mMovieVotes = (AppCompatTextView) findViewById(R.id.movie_votes);
        mMoviePlot = (AppCompatTextView) findViewById(R.id.movie_plot);
        mMovieRating = (AppCompatTextView) findViewById(R.id.movie_rating);

        mMovieVotesLayout = (LinearLayout) findViewById(R.id.movie_votes_layout);
        mMovieRatingLayout = (LinearLayout) findViewById(R.id.movie_rating_layout);

        // Stay hidden until loadMovieData has filled them with values.
        mMovieRatingLayout.setVisibility(View.INVISIBLE);
        mMovieVotesLayout.setVisibility(View.INVISIBLE);

        mActionLayout = (LinearLayout) findViewById(R.id.action_layout);
        mActionPlay = (LinearLayout) findViewById(R.id.action_play);
        mActionAddToWatchlist = (LinearLayout) findViewById(R.id.action_add_to_watchlist);
        mActionRemoveFromWatchlist = (LinearLayout) findViewById(R.id.action_remove_from_watchlist);

        // The add button is assumed visible in the layout; when the movie is already in the local
        // watchlist, the remove button replaces it.
        if(mWatchListHelper != null && mWatchListHelper.isAddedToWatchList(Type.MOVIE, mMovie.getImdb())) {
            mActionAddToWatchlist.setVisibility(View.GONE);
            mActionRemoveFromWatchlist.setVisibility(View.VISIBLE);
        }

        setUpClickListener();

        //Request focus on Action Play Option
        mActionPlay.requestFocus();

        //Set On Click Listener on Movie Plot
        mMoviePlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full plot goes into the dialog, not the shortened text with the suffix that
                // the view shows.
                showReadMorePopUp(mMovie.getPlot());
            }
        });

        // Comes last because it fills the views bound above and hides the progress bar.
        loadMovieData();
    }

    private void setUpClickListener() {
        mActionPlay.setOnClickListener(mOnClickListener);
        mActionAddToWatchlist.setOnClickListener(mOnClickListener);
        mActionRemoveFromWatchlist.setOnClickListener(mOnClickListener);
    }

    /**
     * Load Movie Data into the views
     */
    private void loadMovieData() {
        LogUtil.e(TAG, "#loadMovieData");
        if (mMovie != null) {
            mMovieGenre.setText(mMovie.getGenres());
            mMovieTitle.setText(mMovie.getTitle() + "(" + mMovie.getYear() + ")");
            Glide.with(mContext).load(mMovie.getPoster()).crossFade().into(mMoviePoster);
            Glide.with(mContext).load(mMovie.getFanart()).crossFade().into(backgroundCoverImage);
            String genreAndReleaseDate = "";
            if (mMovie.getGenres() != null) {
                // Only the first two entries are kept: the loop breaks at index 2. For example,
                // "Action/Comedy/Drama" becomes "Action/Comedy", and a single genre "Drama" stays
                // as it is.
                String[] genresArray = mMovie.getGenres().split("/");
                for (int i = 0; i < genresArray.length; i++) {
                    if (i != 2) {
                        if (genreAndReleaseDate.isEmpty()) {
                            genreAndReleaseDate = genresArray[i];
                        } else {
                            genreAndReleaseDate = genreAndReleaseDate + "/" + genresArray[i];
                        }
                    } else {
                        break;
                    }
                }
            }
            if (mMovie.getReleased() != null) {
                try {
                    // The released value is taken as seconds and multiplied by 1000 to give
                    // milliseconds for formatting. If it is not a number, the exception is
                    // swallowed and only the genres are shown.
                    genreAndReleaseDate = genreAndReleaseDate + "\n" + Utils.getFormattedDate((Long.parseLong(mMovie.getReleased()) * 1000));
                } catch (Exception e) {
                }
            }
            mMovieGenreAndReleaseDate.setText(genreAndReleaseDate);
            mMovieVotes.setText(Utils.getFormattedNumber(mMovie.getVotes()));
            // The plot is cut to 250 characters; see setReadMore.
            setReadMore(mMoviePlot, mMovie.getPlot(), 250);
            mMovieRating.setText(mMovie.getRating());
            //Show all the views that were previously hidden
            mMovieRatingLayout.setVisibility(View.VISIBLE);
            mMovieVotesLayout.setVisibility(View.VISIBLE);
            mActionLayout.setVisibility(View.VISIBLE);
            hideProgressBar();
        } else {
            hideProgressBar();
        }
        hideProgressBar();
    }

    /**
     * Method for fetching Movie Stream URL
     */
    void requestStream() {
        LogUtil.e(TAG, "#requestStream");
        if(Utils.isTokenExpired(mContext)) {
            apiCallInProgress = false;
            hideProgressBar();
            NavigationUtil.instance(this).navigateToLogIn();
        } else {
            ConnectionHelper.getmInstance().getStreamURL(Type.MOVIE, mMovie, new ResponseListener<PlayItem>() {
                @Override
                public void onSuccess(PlayItem success) {
                    hideProgressBar();
                    NavigationUtil.instance(MovieDetailsActivity.this).navigateToPlayer(success);
                    apiCallInProgress = false;
                }

                @Override
                public void onFailure(Error error) {
                    apiCallInProgress = false;
                    hideProgressBar();
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    // These codes get the same login redirect in all three failure handlers.
                    if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                        NavigationUtil.instance(MovieDetailsActivity.this).navigateToLogIn();
                    }
                }
            });
        }
    }

    /**
     * Method for fetching Movie Subtitle
     */

    void requestSubtitles() {
        if(Utils.isTokenExpired(mContext)) {
            apiCallInProgress = false;
            hideProgressBar();
            NavigationUtil.instance(this).navigateToLogIn();
        } else {
            ConnectionHelper.getmInstance().getSubtitle(Type.MOVIE, mMovie, new ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject success) {
                    requestStream();
                }

                @Override
                public void onFailure(Error error) {
                    requestStream();
                }
            });
        }
    }

    /**
     * Undoes showProgressBar, making the window take touches again. It does not null-check
     * progressBar, so it must run only after initActivity has bound it.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // FLAG_NOT_TOUCHABLE stops all touches on the window while a request runs, so the user
            // cannot start a second action.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen. The event is still passed on to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_play:
                    // When this preference is true, the subtitle and stream chain starts without
                    // setting the guard or showing the progress bar, so repeated taps can start
                    // repeated requests.
                    if(PreferenceUtils.instance(mContext).getBooleanPreference("pref_key_show_adult_popup")) {
                        requestSubtitles();
                    } else {
                        if (!apiCallInProgress) {
                            apiCallInProgress = true;
                            showProgressBar();
                            requestSubtitles();
                        }
                    }
                    break;

                case R.id.action_add_to_watchlist:
                    LogUtil.e(TAG, "#onClick#ADD_TO_WATCHLIST");
                    if (!apiCallInProgress) {
                        apiCallInProgress = true;
                        showProgressBar();
                        // The network add comes first. The button swap and the local helper update
                        // happen only after the server reports success.
                        ConnectionHelper.getmInstance().addMovieToWatchList(mMovieId, new ResponseListener<String>() {
                            @Override
                            public void onSuccess(String successMessage) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, getString(R.string.added_to_watchlist), Toast.LENGTH_SHORT).show();
                                mActionAddToWatchlist.setVisibility(View.GONE);
                                mActionRemoveFromWatchlist.setVisibility(View.VISIBLE);
                                // Focus moves to the button that just became visible, because the
                                // one that had focus is now gone.
                                mActionRemoveFromWatchlist.requestFocus();
                                if(mWatchListHelper != null) {
                                    mWatchListHelper.addDataToWatchList(Type.MOVIE, mMovie.getImdb());
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                                if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                    NavigationUtil.instance(MovieDetailsActivity.this).navigateToLogIn();
                                }
                            }
                        });
                    }
                    break;

                case R.id.action_remove_from_watchlist:
                    if (!apiCallInProgress) {
                        apiCallInProgress = true;
                        showProgressBar();
                        // The remove call passes Type.MOVIE along with the id, unlike the add
                        // call.
                        ConnectionHelper.getmInstance().removeFromWatchList(Type.MOVIE, mMovieId, new ResponseListener<String>() {
                            @Override
                            public void onSuccess(String successMessage) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, getString(R.string.removed_from_watchlist), Toast.LENGTH_SHORT).show();
                                mActionAddToWatchlist.setVisibility(View.VISIBLE);
                                mActionRemoveFromWatchlist.setVisibility(View.GONE);
                                mActionAddToWatchlist.requestFocus();
                                if(mWatchListHelper != null) {
                                    // Keeps the local watchlist in step with the server so that
                                    // initActivity shows the right button on the next launch.
                                    mWatchListHelper.removeDataToWatchList(Type.MOVIE, mMovie.getImdb());
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                                if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                    NavigationUtil.instance(MovieDetailsActivity.this).navigateToLogIn();
                                }
                            }
                        });
                    }
                    break;

            }
        }
    };

    /**
     * Method to show text ready more to have action that will display the rest of the text
     */
    private void setReadMore(final AppCompatTextView mTextView, final String text, final int length) {
        if (text.length() > length) {
            String truncatedText = text.substring(0, length).concat(" Read more...");
            // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next
            // line needs.
            mTextView.setText(truncatedText, TextView.BufferType.SPANNABLE);
            Spannable mSpannable = (Spannable) mTextView.getText();
            int startIndex = truncatedText.indexOf(" Read more...");
            mSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_item_selected)), startIndex, startIndex + " Read more...".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            mTextView.setText(text);
        }
    }

    private void showReadMorePopUp(String readMoreText) {
        // Shows the whole plot in a dialog that fills the screen width, wraps its content height
        // and can be closed with back or the okay button.
        final Dialog dialog = new Dialog(mContext, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_read_more);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        AppCompatTextView mReadMoreText = (AppCompatTextView) dialog.findViewById(R.id.read_more_text);
        Button mActionOkay = (Button) dialog.findViewById(R.id.action_okay);
        mReadMoreText.setText(readMoreText);
        mActionOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
