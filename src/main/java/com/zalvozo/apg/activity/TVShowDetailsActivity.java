/*
 * Shows one TV show, whose id comes from the launching intent, and lets the user pick a season,
 * browse its episodes in a horizontal row, open one episode's panel, play it, and add or remove
 * the show from the watch list. onCreate starts requestDetailsAPI; its success callback fills the
 * show panel, collects the season keys and builds the first episode row through
 * setUpSeasonEpisodeRow. The season dialog rewrites selectedSeason and rebuilds that row. Tapping
 * an episode stores it in mSeasonEpisode and swaps the show panel for the episode panel, and Play
 * chains requestSubtitles into requestStream for that episode. The apiCallInProgress flag,
 * together with showProgressBar and hideProgressBar, lets only one watch-list or play request run
 * at a time.
 */
package com.zalvozo.apg.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvozo.apg.R;
import com.zalvozo.apg.data.WatchListHelper;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.DataHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.SeasonEpisode;
import com.zalvozo.api.data.model.TvShowDetailsResponse;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TVShowDetailsActivity extends AppCompatActivity {
    private final String TAG = TVShowDetailsActivity.class.getSimpleName();

    /**
     * Season keys from mSeasonsJson, in reverse entry order. Index 0 is the season selected after
     * loading, and each index doubles as the id of its radio button in the season dialog.
     */
    private List<String> mSeasonKeys = new ArrayList<>();
    /**
     * Key into mSeasonsJson that setUpSeasonEpisodeRow reads, and the season sent with
     * addTvShowToWatchList. It stays "1" until the details load and overwrite it.
     */
    private String selectedSeason = "1";
    /**
     * Set just before a watch-list or play request starts. Cleared in every callback and in every
     * token-expiry branch, so a second tap is ignored until the first request ends.
     */
    private boolean apiCallInProgress = false;

    private Context mContext;
    private Resources resources;
    private ProgressBar progressBar;

    private ImageView backgroundCoverImage, mEpisodeBackgroundCoverImage;
    private Toolbar mToolbar;
    private String mShowId;
    private TvShowDetailsResponse mTvShowDetailsResponse;
    private RelativeLayout mShowDetailsLayout;
    private AppCompatTextView mShowGenre, mSeasonAndEpisode,
            mShowTitle, mShowGenreAndReleaseDate,
            mShowVotes, mShowPlot, mShowRating, mEpisodeGenre,
            mEpisodeShowTitle, mEpisodeTitle, mEpisodeAired,
            mEpisodePlot, mSeasons;
    private AppCompatImageView mShowPoster, mEpisodePoster;
    private RecyclerView mSeasonEpisodeRecyclerview;
    private RelativeLayout mEpisodeLayout;
    private LinearLayout mActionAddToWatchlist, mActionRemoveFromWatchlist, mActionPlay;
    private WatchListHelper mWatchListHelper;
    private int selectedEpisodeIndex = -1;
    /**
     * The response's seasons object. Each member key is a season, and each value is an object
     * keyed by episode.
     */
    private JsonObject mSeasonsJson;
    private EpisodeItemViewAdapter mEpisodeItemViewAdapter;
    /**
     * Backing list the adapter reads directly. It is changed in place, followed by
     * notifyDataSetChanged, so the adapter never holds a stale copy.
     */
    private List<SeasonEpisode> mSeasonEpisodeList = new ArrayList<>();
    /**
     * The last tapped episode, read by both play requests and by the episode plot's read-more
     * popup. It is null until an episode row is tapped.
     */
    private SeasonEpisode mSeasonEpisode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_show_details);
        // The activity itself, used as the Context for dialogs, Glide and toasts.
        mContext = TVShowDetailsActivity.this;
        mWatchListHelper = WatchListHelper.getInstance();
        try {
            Bundle mBundle = getIntent().getExtras();
            // Without a "key_code" extra no request is made, and the show panel is made visible
            // only by the details success callback.
            if (mBundle != null && mBundle.containsKey("key_code")) {
                mShowId = mBundle.getString("key_code");
                // This runs before initActivity, so progressBar is still null and
                // showProgressBar's null check leaves the bar hidden for this load. The success
                // callback writes to views that initActivity assigns.
                requestDetailsAPI();
            }
        } catch (Exception e) {
        }

        // Runs even if reading the extras throws, because that exception is swallowed above.
        initActivity();
    }

    /**
     * Looks up every view and wires the listeners and the episode adapter. It must run before any
     * network callback or click touches these fields.
     */
    private void initActivity() {
        resources = getResources();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("TV SHOW");

        // Any exception while installing the toolbar as the action bar is printed, and view setup
        // carries on without it.
        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        backgroundCoverImage = (ImageView) findViewById(R.id.backgroundCoverImage);
        mShowDetailsLayout = (RelativeLayout) findViewById(R.id.show_details_layout);
        mShowGenre = (AppCompatTextView) findViewById(R.id.show_genre);
        mShowPoster = (AppCompatImageView) findViewById(R.id.show_poster);
        mShowTitle = (AppCompatTextView) findViewById(R.id.show_title);
        mShowGenreAndReleaseDate = (AppCompatTextView) findViewById(R.id.show_genre_release_date);
        mShowVotes = (AppCompatTextView) findViewById(R.id.show_votes);
        mShowPlot = (AppCompatTextView) findViewById(R.id.show_plot);
        mShowRating = (AppCompatTextView) findViewById(R.id.show_rating);
        // Opens the untruncated plot. mTvShowDetailsResponse is assigned only when the details
        // request succeeds.
        mShowPlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReadMorePopUp(mTvShowDetailsResponse.getPlot());
            }
        });
        mSeasons = (AppCompatTextView) findViewById(R.id.seasons);
        mActionAddToWatchlist = (LinearLayout) findViewById(R.id.action_add_to_watchlist);
        mActionRemoveFromWatchlist = (LinearLayout) findViewById(R.id.action_remove_from_watchlist);
        mActionAddToWatchlist.setOnClickListener(mOnClickListener);
        mActionRemoveFromWatchlist.setOnClickListener(mOnClickListener);
        mSeasonEpisodeRecyclerview = (RecyclerView) findViewById(R.id.season_episode_recyclerview);
        mSeasonEpisodeRecyclerview.setHasFixedSize(true);
        // Episodes scroll sideways in a single row.
        mSeasonEpisodeRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter reads mSeasonEpisodeList from the outer activity, so it starts empty and
        // fills only after setUpSeasonEpisodeRow.
        mEpisodeItemViewAdapter = new EpisodeItemViewAdapter(mContext);
        mSeasonEpisodeRecyclerview.setAdapter(mEpisodeItemViewAdapter);
        mSeasons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The season dialog is rebuilt on every tap, so it always reflects the current
                // mSeasonKeys and selectedSeason.
                final Dialog mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setCancelable(true);
                mDialog.setContentView(R.layout.dialog_season_selction);
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ScrollView scrollView = (ScrollView) mDialog.findViewById(R.id.scrollView);
                RadioGroup mRadioGroup = (RadioGroup) mDialog.findViewById(R.id.radio_group);
                // With more than two seasons the scroll view gets a fixed height from a dimension
                // resource so the list scrolls. With one or two seasons it keeps the layout's own
                // size.
                if (mSeasonKeys.size() > 2) {
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) getResources().getDimension(R.dimen.dialog_season_scroll_height));
                    scrollView.setLayoutParams(mLayoutParams);
                }
                // One radio button per season key, in list order. An empty key list gives a dialog
                // with no options.
                for (int i = 0; i < mSeasonKeys.size(); i++) {
                    RadioButton mRadioButton = new RadioButton(mContext);
                    // The current season is checked before the listener is attached below, so
                    // this preselection does not fire onCheckedChanged or dismiss the dialog.
                    if (selectedSeason.equalsIgnoreCase(mSeasonKeys.get(i))) {
                        mRadioButton.setChecked(true);
                    } else {
                        mRadioButton.setChecked(false);
                    }
                    mRadioButton.setText("Season " + mSeasonKeys.get(i));
                    // Each button's id is its index in mSeasonKeys, so onCheckedChanged can turn
                    // checkedId straight back into a season key. Changing the ids breaks that
                    // lookup.
                    mRadioButton.setId(i);
                    mRadioButton.setTextColor(getResources().getColor(R.color.white));
                    mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_6));
                    RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mRadioButton.setLayoutParams(mLayoutParams);
                    mRadioButton.setPadding(
                            (int) getResources().getDimension(R.dimen.padding_5),
                            (int) getResources().getDimension(R.dimen.padding_5),
                            (int) getResources().getDimension(R.dimen.padding_5),
                            (int) getResources().getDimension(R.dimen.padding_5));
                    mRadioGroup.addView(mRadioButton);
                }
                // A RadioButton that is already checked does not toggle off when tapped, so
                // tapping the current season changes nothing and the dialog stays open until it is
                // cancelled.
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        LogUtil.e(TAG, "#setOnItemClickListener#checkedId :: " + checkedId);
                        // checkedId is the list index. For example, keys ["3","2","1"] and a tap
                        // on the third button give id 2, so the season is "1".
                        selectedSeason = mSeasonKeys.get(checkedId);
                        mSeasons.setText("Season " + mSeasonKeys.get(checkedId));
                        // Rebuilds the episode row for the new season before the dialog closes.
                        setUpSeasonEpisodeRow();
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        });

        mEpisodeLayout = (RelativeLayout) findViewById(R.id.episode_layout);
        mEpisodeGenre = (AppCompatTextView) findViewById(R.id.episode_genre);
        mEpisodeBackgroundCoverImage = (ImageView) findViewById(R.id.episodeBackgroundCoverImage);
        mEpisodePoster = (AppCompatImageView) findViewById(R.id.episode_poster);
        mEpisodeShowTitle = (AppCompatTextView) findViewById(R.id.episode_show_title);
        mSeasonAndEpisode = (AppCompatTextView) findViewById(R.id.season_and_episode);
        mEpisodeTitle = (AppCompatTextView) findViewById(R.id.episode_title);
        mEpisodeAired = (AppCompatTextView) findViewById(R.id.episode_aired);
        mEpisodePlot = (AppCompatTextView) findViewById(R.id.episode_plot);
        mActionPlay = (LinearLayout) findViewById(R.id.action_play);
        mActionPlay.setOnClickListener(mOnClickListener);
        mEpisodePlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReadMorePopUp(mSeasonEpisode.getPlot());
            }
        });
    }

    private void requestDetailsAPI() {
        // A null or empty show id returns without a request or a progress bar.
        if (mShowId == null || mShowId.isEmpty()) {
            return;
        }
        showProgressBar();
        ConnectionHelper.getmInstance().getShowDetails(mShowId, new ResponseListener<TvShowDetailsResponse>() {
            @Override
            public void onSuccess(TvShowDetailsResponse success) {
                mTvShowDetailsResponse = success;
                mShowGenre.setText(mTvShowDetailsResponse.getGenres());
                // Shown as title followed by the year in parentheses with no space, e.g.
                // "Name(2010)".
                mShowTitle.setText(mTvShowDetailsResponse.getTitle() + "(" + mTvShowDetailsResponse.getYear() + ")");
                Glide.with(mContext).load(mTvShowDetailsResponse.getPoster()).crossFade().into(mShowPoster);
                Glide.with(mContext).load(mTvShowDetailsResponse.getFanart()).crossFade().into(backgroundCoverImage);
                // Keeps at most the first two slash-separated genres, followed by the release date
                // on its own line. For example, "Drama/Crime/Thriller" becomes "Drama/Crime",
                // because the loop stops when i reaches 2.
                String genreAndReleaseDate = "";
                if (mTvShowDetailsResponse.getGenres() != null) {
                    String[] genresArray = mTvShowDetailsResponse.getGenres().split("/");
                    for (int i = 0; i < genresArray.length && i != 2; i++) {
                        if (genreAndReleaseDate.isEmpty()) {
                            genreAndReleaseDate = genresArray[i];
                        } else {
                            genreAndReleaseDate = genreAndReleaseDate + "/" + genresArray[i];
                        }
                    }
                }
                if (mTvShowDetailsResponse.getReleased() != null) {
                    try {
                        // released is epoch seconds, scaled by 1000 to milliseconds. A value that
                        // does not parse is ignored, leaving the genres alone.
                        genreAndReleaseDate = genreAndReleaseDate + "\n" + Utils.getFormattedDate(Long.parseLong(mTvShowDetailsResponse.getReleased()) * 1000);
                    } catch (Exception ignored) {
                    }
                }
                mShowGenreAndReleaseDate.setText(genreAndReleaseDate);
                mShowVotes.setText(Utils.getFormattedNumber(mTvShowDetailsResponse.getVotes()));

                // The show plot is cut at 150 characters. Tapping it opens the full plot in a popup.
                setReadMore(mShowPlot, mTvShowDetailsResponse.getPlot(), 150);

                mShowRating.setText(mTvShowDetailsResponse.getRating());
                // Only the already-listed case is handled here: the add action is swapped for
                // remove. Otherwise the layout's default visibility stands.
                if (mWatchListHelper != null && mWatchListHelper.isAddedToWatchList(Type.TVSHOW, mTvShowDetailsResponse.getImdb())) {
                    mActionAddToWatchlist.setVisibility(View.GONE);
                    mActionRemoveFromWatchlist.setVisibility(View.VISIBLE);
                }
                mSeasonsJson = mTvShowDetailsResponse.getSeasons();
                if (mSeasonsJson != null) {
                    LogUtil.e(TAG, "#mSeasonsJson.length() :: " + mSeasonsJson.size());
                    // Keys are taken in the JsonObject's entry order, which Gson keeps as
                    // inserted. The reverse then puts the last key first, so {"1","2","3"} becomes
                    // ["3","2","1"] and season "3" is shown first.
                    for (Map.Entry<String, JsonElement> seasonEntry : mSeasonsJson.entrySet()) {
                        mSeasonKeys.add(seasonEntry.getKey());
                    }
                    Collections.reverse(mSeasonKeys);
                    mSeasons.setText("Season " + mSeasonKeys.get(0));
                    selectedSeason = mSeasonKeys.get(0);
                    setUpSeasonEpisodeRow();
                }
                // Moves focus to the season selector once the panel is filled.
                mSeasons.requestFocus();
                mShowDetailsLayout.setVisibility(View.VISIBLE);
                hideProgressBar();
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                // On failure only the bar is hidden. The show panel is not made visible, and no
                // message is shown.
                hideProgressBar();
            }
        });
    }

    /**
     * Cuts text longer than length and appends a colored " Read more..." suffix. For example, 200
     * characters with length 150 show the first 150 characters, and the span starts at index 150.
     * Text of exactly length characters or fewer is shown unchanged.
     */
    private void setReadMore(AppCompatTextView mTextView, String text, int length) {
        if (text.length() > length) {
            String truncatedText = text.substring(0, length).concat(" Read more...");
            mTextView.setText(truncatedText, TextView.BufferType.SPANNABLE);
            // Setting the text with BufferType.SPANNABLE makes getText return a Spannable, so the
            // span can be added in place.
            Spannable mSpannable = (Spannable) mTextView.getText();
            int startIndex = truncatedText.indexOf(" Read more...");
            mSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.menu_item_selected)),
                    startIndex,
                    startIndex + " Read more...".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            mTextView.setText(text);
        }
    }

    /**
     * Builds the episode row for selectedSeason. The Gson season object is re-parsed as an
     * org.json JSONObject so its episode keys can be walked.
     */
    private void setUpSeasonEpisodeRow() {
        try {
            // A selectedSeason missing from mSeasonsJson, or a malformed entry, ends up in the
            // catch below.
            JSONObject mSelectedSeasonEpisodeJson = new JSONObject(mSeasonsJson.getAsJsonObject(selectedSeason).toString());
            Iterator<String> episodeKeys = mSelectedSeasonEpisodeJson.keys();
            // The list is cleared before refilling, so switching seasons replaces the row instead
            // of appending to it. On an exception the error is printed, and the bar is still
            // hidden after the try.
            mSeasonEpisodeList.clear();
            while (episodeKeys.hasNext()) {
                String episode = episodeKeys.next();
                // Each episode object is mapped to SeasonEpisode and then stamped with the season
                // key, the episode key and the show's imdb value. The play and watch-list requests
                // use those fields, and they come from the keys and the parent, not from the
                // episode object.
                SeasonEpisode seasonEpisode = DataHelper.getInstance().getDataFromJSONObject(mSelectedSeasonEpisodeJson.getJSONObject(episode), SeasonEpisode.class);
                seasonEpisode.setSeason(selectedSeason);
                seasonEpisode.setEpisode(episode);
                seasonEpisode.setImdb(mTvShowDetailsResponse.getImdb());
                mSeasonEpisodeList.add(seasonEpisode);
            }
            // Redraws the row from the refilled list.
            mEpisodeItemViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideProgressBar();
    }

    /**
     * One listener serves the three action views and dispatches by view id. As a field initializer
     * it exists before onCreate, so initActivity can attach it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_add_to_watchlist:
                    // Each action is skipped while another request is in flight.
                    if (!apiCallInProgress) {
                        apiCallInProgress = true;
                        showProgressBar();
                        // The current selectedSeason is sent along with a fixed episode value of
                        // "0".
                        ConnectionHelper.getmInstance().addTvShowToWatchList(mTvShowDetailsResponse.getImdb(), selectedSeason, "0", new com.zalvozo.api.data.connection_helper.ResponseListener<String>() {
                            @Override
                            public void onSuccess(String success) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, getString(R.string.added_to_watchlist), Toast.LENGTH_SHORT).show();
                                mActionAddToWatchlist.setVisibility(View.GONE);
                                mActionRemoveFromWatchlist.setVisibility(View.VISIBLE);
                                mActionRemoveFromWatchlist.requestFocus();
                                if (mWatchListHelper != null) {
                                    // The local watch-list record changes only after the server
                                    // confirms, so isAddedToWatchList reflects that on the next
                                    // load.
                                    mWatchListHelper.addDataToWatchList(Type.TVSHOW, mTvShowDetailsResponse.getImdb());
                                }
                            }

                            @Override
                            public void onFailure(com.zalvozo.api.data.model.Error error) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    break;
                case R.id.action_play:
                    if (!apiCallInProgress) {
                        // The flag stays set across both chained requests until requestStream
                        // finishes or a token check fails.
                        apiCallInProgress = true;
                        showProgressBar();
                        requestSubtitles();
                    }
                    break;
                case R.id.action_remove_from_watchlist:
                    if (!apiCallInProgress) {
                        apiCallInProgress = true;
                        showProgressBar();
                        ConnectionHelper.getmInstance().removeFromWatchList(Type.TVSHOW, mTvShowDetailsResponse.getImdb(), new com.zalvozo.api.data.connection_helper.ResponseListener<String>() {
                            @Override
                            public void onSuccess(String success) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, getString(R.string.removed_from_watchlist), Toast.LENGTH_SHORT).show();
                                mActionAddToWatchlist.setVisibility(View.VISIBLE);
                                mActionRemoveFromWatchlist.setVisibility(View.GONE);
                                mActionAddToWatchlist.requestFocus();
                                if (mWatchListHelper != null) {
                                    // Keeps the local record in line with the removal so a later
                                    // details load shows the add action.
                                    mWatchListHelper.removeDataToWatchList(Type.TVSHOW, mTvShowDetailsResponse.getImdb());
                                }
                            }

                            @Override
                            public void onFailure(com.zalvozo.api.data.model.Error error) {
                                apiCallInProgress = false;
                                hideProgressBar();
                                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Checks token expiry before the subtitle request. If the token has expired, the flag is
     * cleared, the bar is hidden and the user is sent to log in. Otherwise both outcomes continue
     * to requestStream, so a subtitle failure never stops playback, and the returned object is not
     * read here.
     */
    void requestSubtitles() {
        if (Utils.isTokenExpired(mContext)) {
            apiCallInProgress = false;
            hideProgressBar();
            NavigationUtil.instance(TVShowDetailsActivity.this).navigateToLogIn();
        } else {
            ConnectionHelper.getmInstance().getSubtitle(Type.TVSHOW, mSeasonEpisode, new com.zalvozo.api.data.connection_helper.ResponseListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject subtitles) {
                    requestStream();
                }

                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                    requestStream();
                }
            });
        }
    }

    /**
     * Checks the token again before asking for the stream URL, so the expiry branch behaves the
     * same as in requestSubtitles.
     */
    void requestStream() {
        if (Utils.isTokenExpired(mContext)) {
            apiCallInProgress = false;
            hideProgressBar();
            NavigationUtil.instance(TVShowDetailsActivity.this).navigateToLogIn();
        } else {
            ConnectionHelper.getmInstance().getStreamURL(Type.TVSHOW, mSeasonEpisode, new com.zalvozo.api.data.connection_helper.ResponseListener<PlayItem>() {
                @Override
                public void onSuccess(PlayItem playItem) {
                    showProgressBar();
                    // Opens the player with the returned PlayItem, then clears the flag and hides
                    // the bar that was shown just before.
                    NavigationUtil.instance(TVShowDetailsActivity.this).navigateToPlayer(playItem);
                    apiCallInProgress = false;
                    hideProgressBar();
                }

                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                    apiCallInProgress = false;
                    hideProgressBar();
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    // After the toast, error codes 12, 6 or 3 also send the user to the login
                    // screen. Any other code only shows the message.
                    if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                        NavigationUtil.instance(TVShowDetailsActivity.this).navigateToLogIn();
                    }
                }
            });
        }
    }

    /**
     * Fills the episode panel from the tapped episode and the loaded show. It then hides the show
     * panel with INVISIBLE, which keeps its layout space, and shows the episode panel. Back and Up
     * reverse this.
     */
    private void episodeClick(SeasonEpisode seasonEpisode) {
        LogUtil.e(TAG, "#episodeClick :: " + seasonEpisode.getTitle());
        Glide.with(mContext).load(seasonEpisode.getScreenshot()).crossFade().into(mEpisodePoster);
        Glide.with(mContext).load(mTvShowDetailsResponse.getFanart()).crossFade().into(mEpisodeBackgroundCoverImage);
        mEpisodeGenre.setText(mTvShowDetailsResponse.getGenres());
        mEpisodeShowTitle.setText(mTvShowDetailsResponse.getTitle());
        mSeasonAndEpisode.setText("SEASON " + seasonEpisode.getSeason() + " EP " + seasonEpisode.getEpisode());
        mEpisodeTitle.setText(seasonEpisode.getTitle());
        // Cleared first so a previous episode's date does not remain when released is missing or
        // does not parse.
        mEpisodeAired.setText("");
        try {
            if (seasonEpisode.getReleased() != null) {
                mEpisodeAired.setText("Episode Aired " + Utils.getFormattedDate(Long.parseLong(seasonEpisode.getReleased()) * 1000));
            }
        } catch (Exception ignored) {
        }

        // The episode plot is cut at 250 characters, longer than the 150 used for the show plot.
        setReadMore(mEpisodePlot, seasonEpisode.getPlot(), 250);

        mShowDetailsLayout.setVisibility(View.INVISIBLE);
        mEpisodeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Renders mSeasonEpisodeList, a list owned by the activity. The item count and bindings always
     * follow that shared list.
     */
    private class EpisodeItemViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        EpisodeItemViewAdapter(Context mContext) {
            LogUtil.e(TAG, "#EpisodeItemViewAdapter");
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public EpisodeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
            return new EpisodeItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates EpisodeItemViewHolder, so this check always passes.
            if (holder instanceof EpisodeItemViewHolder) {
                SeasonEpisode seasonEpisode = mSeasonEpisodeList.get(position);
                EpisodeItemViewHolder _holder = (EpisodeItemViewHolder) holder;
                _holder.mEpisodeTitle.setText(seasonEpisode.getTitle());
                LogUtil.d(TAG, "#onBindViewHolder :: " + seasonEpisode.getTitle());
                _holder.mEpisodeNumber.setText("Episode " + seasonEpisode.getEpisode());
                // Reset before the optional date, because recycled holders would otherwise keep
                // the previous episode's aired text.
                _holder.mEpisodeAired.setText("");
                if (seasonEpisode.getReleased() != null) {
                    // Released is epoch seconds, scaled to milliseconds. The aired text is set
                    // only when a release value exists and parses.
                    try {
                        _holder.mEpisodeAired.setText("Aired " + Utils.getFormattedDate(Long.parseLong(seasonEpisode.getReleased()) * 1000));
                    } catch (Exception ignored) {
                    }
                }
                Glide.with(mContext).load(seasonEpisode.getScreenshot()).crossFade().into(_holder.episodePoster);
            }

        }

        @Override
        public int getItemCount() {
            return mSeasonEpisodeList.size();
        }

        private class EpisodeItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView episodePoster;
            private TextView mEpisodeNumber, mEpisodeTitle, mEpisodeAired;

            EpisodeItemViewHolder(View view) {
                super(view);
                episodePoster = (ImageView) view.findViewById(R.id.episodePoster);
                mEpisodeNumber = (TextView) view.findViewById(R.id.episode_number);
                mEpisodeTitle = (TextView) view.findViewById(R.id.episode_title);
                mEpisodeAired = (TextView) view.findViewById(R.id.episode_aired);
                // The listener is attached once per holder. getAdapterPosition looks up the
                // current item at click time, so a recycled holder opens the episode it now shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storing the episode here makes it the target of Play and of the episode
                        // plot popup.
                        mSeasonEpisode = mSeasonEpisodeList.get(getAdapterPosition());
                        episodeClick(mSeasonEpisode);
                    }
                });
            }
        }
    }

    /**
     * Hide progress bar and accept touches again
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        // Clearing FLAG_NOT_TOUCHABLE lets touches reach the window again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Show progress bar and block touches
     */
    public void showProgressBar() {
        // progressBar is null until initActivity runs, and then the call does nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The window ignores touches while this flag is set, so no other control can be tapped
            // until hideProgressBar runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns from the episode panel to the show panel, and finishes the activity
                // only when the show panel is already in front. super is still called afterwards.
                if (mEpisodeLayout.getVisibility() == View.VISIBLE) {
                    mShowDetailsLayout.setVisibility(View.VISIBLE);
                    mEpisodeLayout.setVisibility(View.INVISIBLE);
                } else {
                    finish();
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as Up, and it leaves the activity only from the show panel.
        if (mEpisodeLayout.getVisibility() == View.VISIBLE) {
            mShowDetailsLayout.setVisibility(View.VISIBLE);
            mEpisodeLayout.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void showReadMorePopUp(String readMoreText) {
        // A cancelable full-screen dialog showing the full text. Its OK button dismisses it.
        final Dialog dialog = new Dialog(mContext, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_read_more);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
