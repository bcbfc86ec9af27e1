/*
 * Shows a search screen for one kind of content (movies, TV shows or live channels), chosen from
 * the launching intent and falling back to movies. Typing toggles a clear icon. The keyboard's
 * search action sends the text through ConnectionHelper to the endpoint that matches mType, and
 * each successful response replaces the grid's adapter with a new SearchResultAdapter over the
 * returned list. mType is shared state: it picks the request, and the adapter reads it again to
 * pick the item layout, so the returned list must hold the model class that matches it. Failures
 * with certain error codes send the user to login, and others show a toast.
 */
package com.zalvozo.apg.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvozo.apg.R;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.LiveTVListResponse;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.MovieListResponse;
import com.zalvozo.api.data.model.TvShow;
import com.zalvozo.api.data.model.TvShowListResponse;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.Utils;

import java.util.List;

public class SearchActivity extends AppCompatActivity {

    private final String TAG = SearchActivity.class.getSimpleName();
    private final int ROWS = 10;
    /**
     * Column count for the grid layout manager, read once in initActivity.
     */
    private int COLUMN = 3;
    private ImageView mImageBack, mImageCancel;
    private EditText mSearchKeyword;
    /**
     * Text of the last submitted search, stored untrimmed; requestSearchQuery reads it, so it must
     * be set before that call.
     */
    private String searchQuery = "";
    private RecyclerView mSearchResultRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar mProgressBar;
    private SearchResultAdapter mAdapter;
    /**
     * Content kind for the whole screen; it selects the search endpoint in requestSearchQuery and
     * the view type in the adapter.
     */
    private Type mType;
    /**
     * Item spacing in pixels, taken from the padding_5 dimension with the fraction dropped by the
     * int cast.
     */
    private int itemMargin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e(TAG, "#onCreate");
        setContentView(R.layout.activity_search);
        try {
            // With no extras, getExtras() returns null, and a null from getType fails on getValue
            // below; either exception lands in the catch, which falls back to MOVIE.
            mType = Type.getType(getIntent().getExtras().getString("key_data_type"));
            LogUtil.e(TAG, "#onCreate#mType :: " + mType.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            mType = Type.MOVIE;
        }
        itemMargin = (int) getResources().getDimension(R.dimen.padding_5);
        initActivity();
    }

    /**
     * Binds views and wires listeners; the RecyclerView starts without an adapter, so the grid
     * stays empty until the first successful search.
     */
    private void initActivity() {
        LogUtil.e(TAG, "#initActivity");
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mImageBack = (ImageView) findViewById(R.id.img_tool_back);
        mSearchKeyword = (EditText) findViewById(R.id.search_keyword);
        mImageCancel = (ImageView) findViewById(R.id.img_cancel);
        mSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon whenever there is text. When the field becomes empty, for
                // example after the clear icon sets it to "", the icon hides and the keyboard is
                // requested again so the user can type straight away.
                if (s.length() > 0)
                    mImageCancel.setVisibility(View.VISIBLE);
                else {
                    mImageCancel.setVisibility(View.GONE);
                    mSearchKeyword.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchKeyword, InputMethodManager.SHOW_IMPLICIT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSearchResultRecyclerView = (RecyclerView) findViewById(R.id.search_result_recycler_view);
        mSearchResultRecyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, COLUMN, GridLayoutManager.VERTICAL, false);
        mSearchResultRecyclerView.setLayoutManager(gridLayoutManager);
        // Because each item gets itemMargin on all four sides, neighbouring items end up 2 ×
        // itemMargin apart while the grid's outer edge gets only itemMargin; for example a 5 px
        // margin gives 10 px gutters and a 5 px border.
        mSearchResultRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                parent.getChildLayoutPosition(view);
                // same margin on every side of each item
                outRect.right = itemMargin;
                outRect.bottom = itemMargin;
                outRect.left = itemMargin;
                outRect.top = itemMargin;
            }
        });
        // The spinner starts hidden and is shown only while a search request is running.
        mProgressBar.setVisibility(View.GONE);
        mSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the keyboard's search action is handled. Returning true consumes it,
                // including the empty-query case, and any other action returns false so the
                // default handling runs.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    // Whitespace-only input counts as empty: "   " trims to length 0 and gets the
                    // toast instead of a request, while a non-empty query is sent with its spaces
                    // kept.
                    int querystring_length = mSearchKeyword.getEditableText().toString().trim().length();
                    if (querystring_length != 0) {
                        searchQuery = mSearchKeyword.getEditableText().toString();
                        requestSearchQuery();
                        // hideSoftInputFromWindow needs a window token, so the focused view is
                        // used, with a fresh View as the fallback when nothing has focus.
                        View view = getCurrentFocus();
                        if (view == null) {
                            view = new View(SearchActivity.this);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else {
                        Toast.makeText(getApplicationContext(), "please enter search keyword", Toast.LENGTH_LONG).show();
                    }
                    handled = true;
                }
                return handled;

            }
        });
        mImageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher first, which already hides the icon and
                // asks for the keyboard. The following lines also re-enable the field and make it
                // focusable in touch mode before focusing it.
                mSearchKeyword.setText("");
                mSearchKeyword.setEnabled(true);
                mSearchKeyword.setFocusableInTouchMode(true);
                mSearchKeyword.requestFocus();

                mImageCancel.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchKeyword, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the spinner, then starts one asynchronous search for searchQuery on the endpoint for
     * mType, and each callback hides the spinner. On success a new adapter replaces the old one,
     * so earlier results are dropped rather than merged.
     */
    private void requestSearchQuery() {
        mProgressBar.setVisibility(View.VISIBLE);
        switch (mType) {

            case MOVIE:

                ConnectionHelper.getmInstance().getMovieSearchResult(searchQuery, new ResponseListener<MovieListResponse>() {
                    @Override
                    public void onSuccess(MovieListResponse success) {
                        mProgressBar.setVisibility(View.GONE);
                        mAdapter = new SearchResultAdapter(success.getMovieList());
                        mSearchResultRecyclerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(com.zalvozo.api.data.model.Error error) {
                        mProgressBar.setVisibility(View.GONE);
                        // Error codes 12, 6 and 3 send the user to the login screen; any other
                        // code shows the server message as a short toast. The same rule is
                        // repeated in the TV show and live TV branches.
                        if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                            NavigationUtil.instance(SearchActivity.this).navigateToLogIn();
                        } else {
                            Toast.makeText(SearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

            case TVSHOW:

                ConnectionHelper.getmInstance().getTvShowSearchResult(searchQuery, new ResponseListener<TvShowListResponse>() {
                    @Override
                    public void onSuccess(TvShowListResponse success) {
                        mProgressBar.setVisibility(View.GONE);
                        // The adapter binds a show row only when the item is a TvShow, so this
                        // list must hold TvShow items for titles, info and posters to appear.
                        mAdapter = new SearchResultAdapter(success.getTVShow());
                        mSearchResultRecyclerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(com.zalvozo.api.data.model.Error error) {
                        mProgressBar.setVisibility(View.GONE);
                        if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                            NavigationUtil.instance(SearchActivity.this).navigateToLogIn();
                        } else {
                            Toast.makeText(SearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

            case LIVETV:

                ConnectionHelper.getmInstance().getChannelSearchResult(searchQuery, new ResponseListener<LiveTVListResponse>() {
                    @Override
                    public void onSuccess(LiveTVListResponse success) {
                        mProgressBar.setVisibility(View.GONE);
                        // Live rows cast each item to LiveTV when bound, so this list must hold
                        // only LiveTV items.
                        mAdapter = new SearchResultAdapter(success.getLiveTVList());
                        mSearchResultRecyclerView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(com.zalvozo.api.data.model.Error error) {
                        mProgressBar.setVisibility(View.GONE);
                        if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                            NavigationUtil.instance(SearchActivity.this).navigateToLogIn();
                        } else {
                            Toast.makeText(SearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;

        }
    }

    /**
     * Adapter over a raw list holding one model class (Movie, TvShow or LiveTV). Every item uses
     * the same view type, chosen from mType, and each holder's click opens the details screen for
     * its item.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int ITEM_MOVIE = 0;
        private final int ITEM_SHOW = 1;
        private final int ITEM_LIVE = 2;
        private Context mContext;
        private List itemList;

        SearchResultAdapter(List itemList) {
            LogUtil.e(TAG, "#GridItemViewAdapter");
            this.mContext = SearchActivity.this;
            this.itemList = itemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogUtil.e(TAG, "#GridItemViewAdapter#onCreateViewHolder");
            RecyclerView.ViewHolder holder;
            // Any view type other than movie or show falls through to the live channel layout.
            if (viewType == ITEM_MOVIE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
                holder = new MovieItemViewHolder(view);
            } else if (viewType == ITEM_SHOW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tvshows, parent, false);
                holder = new TVShowItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live, parent, false);
                holder = new LiveItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            int type = ITEM_MOVIE;
            switch (mType) {
                case TVSHOW:
                    type = ITEM_SHOW;
                    break;
                case LIVETV:
                    type = ITEM_LIVE;
                    break;
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LogUtil.e(TAG, "#GridItemViewAdapter#onBindViewHolder");
            // The holder class, not the item, picks the branch. The movie and live branches cast
            // the item directly, relying on the list holding the class that matches mType.
            if (holder instanceof TVShowItemViewHolder) {
                TVShowItemViewHolder _holder = ((TVShowItemViewHolder) holder);

                Object mItem = itemList.get(position);
                if (mItem instanceof TvShow) {
                    TvShow tvShow = ((TvShow) mItem);
                    LogUtil.e(TAG, "#GridItemViewAdapter#tvShow :: " + tvShow.getTitle());
                    _holder.mShowTitle.setText(tvShow.getTitle());
                    // Holders are recycled, so the last-episode text is cleared first. Without
                    // this, a show whose lookups fail below would keep the previous row's text.
                    _holder.mLastEpisodeInfo.setText("");
                    // Any exception from the season or date lookups, such as a
                    // NumberFormatException from a non-numeric release value, is swallowed here.
                    // The text fields keep whatever was set so far, and the poster load after the
                    // block still runs.
                    try {
                        if (tvShow.getSeasons() != null && tvShow.getSeasons().getLastEpisode() != null) {
                            // The meta line holds year, season count and rating; for example year
                            // 2015, last-episode season 4 and rating 8.2 give "2015-4 Seasons -
                            // 8.2".
                            _holder.mShowMetaData.setText(tvShow.getYear() + "-" + tvShow.getSeasons().getLastEpisode().getSeason() + " Seasons - " + tvShow.getRating());
                            _holder.mShowMetaData.setVisibility(View.VISIBLE);
                            if (tvShow.getSeasons().getLastEpisode().getReleased() != null) {
                                // The release value is parsed as seconds and multiplied by 1000 to
                                // give milliseconds; for example "1500000000" becomes
                                // 1500000000000. The product is computed as a long, so it does not
                                // overflow int.
                                _holder.mLastEpisodeInfo.setText("Last - " + Utils.getFormattedDate(Long.parseLong(tvShow.getSeasons().getLastEpisode().getReleased()) * 1000));
                                _holder.mLastEpisodeInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With no season data, the show's own release date is shown, without
                            // the "Last - " prefix. A null or non-numeric release value ends the
                            // block in the catch, so mLastEpisodeInfo stays empty.
                            _holder.mShowMetaData.setText(tvShow.getYear());
                            _holder.mShowMetaData.setVisibility(View.VISIBLE);
                            _holder.mLastEpisodeInfo.setText(Utils.getFormattedDate(Long.parseLong(tvShow.getReleased()) * 1000));
                            _holder.mLastEpisodeInfo.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                    Glide.with(mContext)
                            .load(tvShow.getPoster())
                            .asBitmap()
                            .into(_holder.showPoster);
                }
            } else if (holder instanceof MovieItemViewHolder) {
                MovieItemViewHolder _holder = ((MovieItemViewHolder) holder);
                // Movie and live rows show only the image; no text is bound for them.
                Movie movie = (Movie) itemList.get(position);
                Glide.with(mContext)
                        .load(movie.getPoster())
                        .asBitmap()
                        .into(_holder.moviePoster);
            } else {
                LiveItemViewHolder _holder = ((LiveItemViewHolder) holder);
                LiveTV mLiveTV = (LiveTV) itemList.get(position);
                Glide.with(mContext)
                        .load(mLiveTV.getLogo())
                        .asBitmap()
                        .into(_holder.channelPoster);
            }
        }

        @Override
        public int getItemCount() {
            LogUtil.e(TAG, "#GridItemViewAdapter#getItemCount :: " + itemList.size());
            return itemList.size();
        }

        private class MovieItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView moviePoster;

            MovieItemViewHolder(View view) {
                super(view);
                moviePoster = (ImageView) view.findViewById(R.id.moviePoster);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition() reads the holder's position at click time, so the
                        // click opens the item now shown in this row, not the one the holder was
                        // created for.
                        NavigationUtil.instance(SearchActivity.this).navigateToDetails(Type.nav_movie_details, itemList.get(getAdapterPosition()));
                    }
                });
            }
        }

        private class TVShowItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView showPoster;
            private TextView mShowTitle, mShowMetaData, mLastEpisodeInfo;

            TVShowItemViewHolder(View view) {
                super(view);
                showPoster = (ImageView) view.findViewById(R.id.showPoster);
                mShowTitle = (TextView) view.findViewById(R.id.show_title);
                mShowMetaData = (TextView) view.findViewById(R.id.show_meta_data);
                mLastEpisodeInfo = (TextView) view.findViewById(R.id.last_episode_info);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same click rule as the movie holder, opening the show details screen.
                        NavigationUtil.instance(SearchActivity.this).navigateToDetails(Type.nav_show_details, itemList.get(getAdapterPosition()));
                    }
                });
            }
        }

        private class LiveItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView channelPoster;

            LiveItemViewHolder(View view) {
                super(view);
                channelPoster = (ImageView) view.findViewById(R.id.channelPoster);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same click rule as the movie holder, opening the channel details screen.
                        NavigationUtil.instance(SearchActivity.this).navigateToDetails(Type.nav_channel_details, itemList.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
