/*
 * Shows one adult movie's title and poster with a horizontal row of its episodes, and turns a tap
 * on an episode into a stream request that opens the player. onCreate takes the AdultMovie from
 * the intent and copies its episodes into adultMovieEpisodeList before initActivity builds the
 * views, so the list is filled before the adapter is attached. The inner adapter reads that shared
 * list and the activity's mAdultMovie directly. Its row click passes the episode back to
 * requestStream, which uses apiCallInProgress so only one request runs at a time.
 */
package com.zalvozo.apg.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvozo.apg.R;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.AdultMovie;
import com.zalvozo.api.data.model.AdultMovieEpisode;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AdultShowDetailsActivity extends AppCompatActivity {

    private final String TAG = AdultShowDetailsActivity.class.getSimpleName();

    private Context mContext;
    private Toolbar mToolbar;
    private AppCompatTextView mShowTitle;
    private AppCompatImageView mShowPoster;
    private LinearLayout mActionRemoveFromWatchlist,
            mActionAddToWatchlist;

    private RecyclerView mSeasonEpisodeRecyclerview;
    private EpisodeItemViewAdapter mEpisodeItemViewAdapter;

    /**
     * Set only in onCreate from the intent; every later step reads its id, name or poster.
     */
    private AdultMovie mAdultMovie;

    /**
     * Shared by the activity and the adapter: filled once in onCreate, then read by position when
     * binding a row and when a row is clicked.
     */
    private List<AdultMovieEpisode> adultMovieEpisodeList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * True from the start of requestStream until either callback runs; both success and failure
     * set it back to false.
     */
    private boolean apiCallInProgress = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.e(TAG, "#onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_show_details);

        mContext = AdultShowDetailsActivity.this;
        // initActivity reads mAdultMovie, so the intent must carry a "key_data" extra holding an
        // AdultMovie. Without one the screen shows a toast and closes.
        try {
            Bundle mBundle = getIntent().getExtras();
            if (mBundle != null && mBundle.containsKey("key_data")) {
                mAdultMovie = (AdultMovie) mBundle.getSerializable("key_data");
                // Only the episodes the movie carries at launch are shown; nothing in this screen
                // adds to the list later.
                adultMovieEpisodeList.addAll(mAdultMovie.getEpisodes());
            }
        } catch (Exception e) {}
        // Covers a missing extra, or a read that threw before mAdultMovie was assigned.
        if (mAdultMovie == null) {
            Toast.makeText(this, getString(R.string.something_went), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initActivity();
    }

    private void initActivity() {

        progressBar = findViewById(R.id.progressBar);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.movies));
        try {
            setSupportActionBar(mToolbar);
            // getSupportActionBar can return null, and the catch keeps the screen running without
            // the up arrow in that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppCompatTextView mShowGenere = findViewById(R.id.show_genre);
        // The genre label is fixed text, not taken from the movie.
        mShowGenere.setText("Adult/Movies");

        mShowPoster = findViewById(R.id.show_poster);
        mShowTitle = findViewById(R.id.show_title);
        mShowTitle.setText(mAdultMovie.getName());

        Glide.with(mContext)
                .load(mAdultMovie.getPoster())
                .crossFade()
                .into(mShowPoster);

        mSeasonEpisodeRecyclerview = findViewById(R.id.season_episode_recyclerview);
        // Episodes scroll sideways; false keeps them in list order rather than reversed.
        mSeasonEpisodeRecyclerview.setLayoutManager(new LinearLayoutManager(AdultShowDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
        mEpisodeItemViewAdapter = new EpisodeItemViewAdapter(mContext);
        mSeasonEpisodeRecyclerview.setAdapter(mEpisodeItemViewAdapter);

        // Episodes come from the intent with no loading step, so the spinner is hidden once the
        // list is attached; requestStream shows it again.
        progressBar.setVisibility(View.GONE);

    }

    private class EpisodeItemViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;

        EpisodeItemViewAdapter(Context mContext) {
            LogUtil.e(TAG, "#EpisodeItemViewAdapter");
            this.mContext = mContext;
        }


        @NonNull
        @Override
        public EpisodeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_episode, parent, false);
            return new EpisodeItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LogUtil.e(TAG, "#onBindViewHolder");

            if (holder instanceof EpisodeItemViewHolder) {
                // position indexes the shared list directly, within the size that getItemCount
                // reports.
                AdultMovieEpisode adultMovieEpisode = adultMovieEpisodeList.get(position);
                EpisodeItemViewHolder viewHolder = ((EpisodeItemViewHolder) holder);
                viewHolder.mEpisodeTitle.setText(adultMovieEpisode.getName());

                // Every row shows the movie's poster; the episode object supplies only the title.
                Glide.with(mContext)
                        .load(mAdultMovie.getPoster())
                        .crossFade()
                        .into(viewHolder.episodePoster);

            }
        }

        @Override
        public int getItemCount() {
            LogUtil.e(TAG, "#adultMovieEpisodeList.size() :: " + adultMovieEpisodeList.size());
            return adultMovieEpisodeList.size();
        }

        /**
         * To avoid unnecessary Findviews used;
         */
        private class EpisodeItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView episodePoster;
            private TextView mEpisodeNumber;
            private TextView mEpisodeTitle;

            EpisodeItemViewHolder(View view) {
                super(view);
                episodePoster = view.findViewById(R.id.episodePoster);
                mEpisodeNumber = view.findViewById(R.id.episode_number);
                mEpisodeTitle = view.findViewById(R.id.episode_title);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition maps the clicked row back to its current index in the
                        // shared list.
                        requestStream(adultMovieEpisodeList.get(getAdapterPosition()));
                    }
                });

            }
        }
    }

    void requestStream(AdultMovieEpisode adultMovieEpisode) {
        // A tap while a stream request runs is ignored.
        if (apiCallInProgress) {
            return;
        }
        apiCallInProgress = true;
        progressBar.setVisibility(View.VISIBLE);

        // Tags the episode with the movie's id before it is sent, so the request carries both the
        // episode and its parent.
        adultMovieEpisode.setMainId(mAdultMovie.getId());

        // Resets the stored subtitle preference to an empty string before each stream request.
        PreferenceUtils.instance(mContext).setStringPreference("pref_key_subtitles","");
        // Episodes are requested with Type.TVSHOW; the result arrives in one of the two callbacks
        // below.
        ConnectionHelper.getmInstance().getStreamURL(Type.TVSHOW, adultMovieEpisode, new ResponseListener<PlayItem>() {
            @Override
            public void onSuccess(PlayItem success) {
                progressBar.setVisibility(View.GONE);
                NavigationUtil.instance(AdultShowDetailsActivity.this).navigateToPlayer(success);
                // The flag is cleared only after the player has been asked to open.
                apiCallInProgress = false;
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                apiCallInProgress = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; other items fall through to the default
            // handling.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
