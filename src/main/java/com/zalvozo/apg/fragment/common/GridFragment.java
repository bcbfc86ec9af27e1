/*
 * Shows one category of content (movies, TV shows, adult titles or live channels) in a
 * RecyclerView grid. The list comes either from the matching ConnectionHelper call or from the
 * watch list held by a TabFragment in the same activity. Arguments are read in onAttach and the
 * grid is built in onCreateView. onActivityCreated then picks the network path or the watch-list
 * path, and both end by installing a new GridItemViewAdapter. The adapter picks its cell layout
 * from the fragment's mType rather than from each item. Tapping a cell opens a details screen, or,
 * for a live channel, stores the channel list in PlayerChannelList and asks for a stream URL, with
 * apiCallInProgress allowing one such request at a time.
 */
package com.zalvozo.apg.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.BaseFragment;
import com.zalvozo.apg.interfaces.ErrorCallback;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.AdultMovie;
import com.zalvozo.api.data.model.AdultMovieListResponse;
import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.LiveTVListResponse;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.MovieListResponse;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.PlayerChannelList;
import com.zalvozo.api.data.model.TvShow;
import com.zalvozo.api.data.model.TvShowListResponse;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;
import com.zalvozo.api.util.Utils;

import java.util.List;

/**
 * A Fragment class which is used to represent components with grid view. Display all the Movie, TVShow, Live TV's according to type.
 */
public class GridFragment extends BaseFragment {

    private final String TAG = GridFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private Activity mActivity;

    private GridItemViewAdapter mAdapter;
    /**
     * Holds the live-channel list that a channel tap copies into PlayerChannelList; it is set by
     * the LIVETV success path and by populateWatchListData.
     */
    private LiveTVListResponse mLiveTVListResponse;

    /**
     * mType is used twice: it chooses which list API requestContent calls and which cell layout
     * getItemViewType returns.
     */
    private Type mType, mNavType;
    /**
     * Applied to all four sides of every cell, so two neighbouring cells end up two margins apart.
     * On a phone the gap between columns is twice padding_5.
     */
    private int itemMargin;

    private final int ROWS = 10;
    /**
     * Span count of the grid: 3 on phones, and initializeFragment raises it to 4 on large or
     * xlarge screens before the layout manager is built.
     */
    private int COLUMN = 3;
    private boolean isWatchList = false;
    /**
     * Set before a stream request and cleared in both of its callbacks. While it is true, further
     * channel taps do nothing.
     */
    private boolean apiCallInProgress = false;

    /**
     * Passed unchanged as the first argument of every list request in requestContent.
     */
    private String code;

    @Override
    public void onAttach(Context context) {
        LogUtil.e(TAG, "#onAttach");
        super.onAttach(context);
        // mActivity must be assigned before isTablet runs on the next line, because isTablet reads
        // the configuration through it.
        mActivity = getActivity();

        if (isTablet()) {
            itemMargin = (int) getResources().getDimension(R.dimen.padding_10);
        } else {
            itemMargin = (int) getResources().getDimension(R.dimen.padding_5);
        }
        // Arguments are read here, before onCreateView and onActivityCreated, so mType, code and
        // isWatchList are ready when the grid is built and loaded.
        readArguments(getArguments());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // By this point onCreateView has run, so mRecyclerView exists when either loading path
        // sets an adapter on it.
        super.onActivityCreated(savedInstanceState);
        // Handle Network Response based on the Type of content.
        if (!isWatchList) {
            requestContent();
        } else {
            populateWatchListData();
        }
    }

    /**
     * The caller passes getArguments(), so the containsKey checks on mBundle and the reads through
     * getArguments() use the same bundle. A missing key leaves that field unchanged.
     */
    private void readArguments(Bundle mBundle) {
        if (mBundle != null) {
            if (mBundle.containsKey("key_code")) {
                code = getArguments().getString("key_code");
            }
            if (mBundle.containsKey("key_data_type")) {
                // Type.getType turns the stored string into the Type that requestContent and the
                // adapter switch on.
                mType = Type.getType(getArguments().getString("key_data_type"));
            }
            if (mBundle.containsKey("key_nav_type")) {
                mNavType = Type.getType(getArguments().getString("key_nav_type"));
            }
            if (mBundle.containsKey("key_is_watchlist")) {
                isWatchList = getArguments().getBoolean("key_is_watchlist");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
        initializeFragment(view);
        return view;
    }

    private void initializeFragment(View view) {
        initBasicViews(view);
        if (isTablet()) {
            // COLUMN has to be final before the GridLayoutManager below is constructed, because
            // the span count is fixed from that value here.
            COLUMN = 4;
        }
        // App view initialization
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(mActivity, COLUMN, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Gives every cell the same offset on every side. On a tablet, adjacent cells are two
        // padding_10 apart, and cells on the outer edge get one padding_10 from the list border.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                parent.getChildLayoutPosition(view);
                outRect.right = itemMargin;
                outRect.bottom = itemMargin;
                outRect.left = itemMargin;
                outRect.top = itemMargin;
            }
        });
    }

    /**
     * Method is used to check the mobile device type.
     */
    public boolean isTablet() {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the screen size class. Both
        // the large and the xlarge class count as a tablet.
        boolean xlarge = ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Method is responsible for invoke API call.
     */
    private void requestContent() {
        LogUtil.e(TAG, "#requestContent" + mType.getValue());
        // Each success and failure callback below hides this indicator again, but only while the
        // fragment is still added.
        showProgress(true);
        ConnectionHelper mConnectionHelper = ConnectionHelper.getmInstance();
        // Only these four types start a request; for any other mType nothing is loaded.
        switch (mType) {
            // Adult
            case ADULT_TVSHOW:
                mConnectionHelper.getAdultMovieList(code, new ResponseListener<AdultMovieListResponse>() {
                    @Override
                    public void onSuccess(AdultMovieListResponse success) {
                        // The response may arrive after the fragment has been detached. This check
                        // keeps the callback from touching the activity or views at that point.
                        if (isAdded()) {
                            mAdapter = new GridItemViewAdapter(mActivity, success.getAdultMovieList());
                            mRecyclerView.setAdapter(mAdapter);
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (isAdded()) {
                            showProgress(false);
                            // If user is not login in then redirect it to Login Screen.
                            if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                NavigationUtil.instance(getActivity()).navigateToLogIn();
                            } else {
                                // Any error code other than the sign-in ones shows an error view.
                                // Its retry button reruns requestContent with the same mType and
                                // code.
                                showErrorView(true, error.getMessage(), new ErrorCallback() {
                                    @Override
                                    public void onRetryClicked() {
                                        requestContent();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            // TVShow
            case TVSHOW:
                mConnectionHelper.getTvShowList(code, new ResponseListener<TvShowListResponse>() {
                    @Override
                    public void onSuccess(TvShowListResponse success) {
                        if (isAdded()) {
                            // Only the TV show path checks the response. A null or empty list
                            // leaves the current adapter in place, and the progress indicator is
                            // still hidden on the line after this block.
                            if (success != null && success.getTVShow() != null && success.getTVShow().size() > 0) {
                                mAdapter = new GridItemViewAdapter(mActivity, success.getTVShow());
                                mRecyclerView.setAdapter(mAdapter);
                                showProgress(false);
                            }
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (isAdded()) {
                            showProgress(false);
                            // If user is not login in then redirect it to Login Screen.
                            if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                NavigationUtil.instance(getActivity()).navigateToLogIn();
                            } else {
                                showErrorView(true, error.getMessage(), new ErrorCallback() {
                                    @Override
                                    public void onRetryClicked() {
                                        requestContent();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            // LiveTV
            case LIVETV:
                mConnectionHelper.getLiveTvList(code, new ResponseListener<LiveTVListResponse>() {
                    @Override
                    public void onSuccess(LiveTVListResponse success) {
                        if (isAdded()) {
                            LogUtil.e(TAG, "#onSuccess#success.getLiveTVList() :: " + success.getLiveTVList().size());
                            // Kept so that a later channel tap can hand the whole list to
                            // PlayerChannelList.
                            mLiveTVListResponse = success;
                            mAdapter = new GridItemViewAdapter(mActivity, success.getLiveTVList());
                            mRecyclerView.setAdapter(mAdapter);
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (isAdded()) {
                            showProgress(false);
                            // Unlike the adult and TV show paths, live TV shows every failure as a
                            // toast, including the sign-in cases, and offers no retry view.
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            // If user is not login in then redirect it to Login Screen.
                            if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                NavigationUtil.instance(getActivity()).navigateToLogIn();
                            }
                        }
                    }
                });
                break;
            // Movie
            case MOVIE:
                mConnectionHelper.getMovieList(code, new ResponseListener<MovieListResponse>() {
                    @Override
                    public void onSuccess(MovieListResponse success) {
                        if (isAdded()) {
                            mAdapter = new GridItemViewAdapter(mActivity, success.getMovieList());
                            mRecyclerView.setAdapter(mAdapter);
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (isAdded()) {
                            showProgress(false);
                            // Like live TV, a failed movie request shows a toast and, for the
                            // sign-in codes, moves to the login screen, with no retry view.
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            // If user is not login in then redirect it to Login Screen.
                            if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                                NavigationUtil.instance(getActivity()).navigateToLogIn();
                            }
                        }
                    }
                });
                break;
        }
    }


    /**
     * Method is responsible to check what type content is available in watch list and populate in grid.
     */
    private void populateWatchListData() {
        try {
            // Any failure here, such as a missing fragment in fragmentContainer or one that is not
            // a TabFragment, is caught below and shown as a generic toast.
            TabFragment mTabFragment = (TabFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            mAdapter = new GridItemViewAdapter(mActivity, mTabFragment.getWatchListData(mType));
            mRecyclerView.setAdapter(mAdapter);
            mLiveTVListResponse = new LiveTVListResponse();
            // The watch list is fetched a second time to fill mLiveTVListResponse, so a channel
            // tapped in a live-TV watch list has a list to pass to the player.
            mLiveTVListResponse.setLiveTVList(mTabFragment.getWatchListData(mType));
            showProgress(false);
        } catch (Exception e) {
            if (isAdded()) {
                showProgress(false);
                Toast.makeText(getActivity(), getString(R.string.something_went), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /***
     * A RecyclerView Adapter class which used to represent all the single grid item as per the type.
     */
    private class GridItemViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Used with Glide to load the poster or logo of each cell.
         */
        private Context mContext;
        /**
         * Raw list whose items onBindViewHolder casts to the model class that matches mType. The
         * list must hold only that one class, or binding throws ClassCastException.
         */
        private List itemList;

        /**
         * View-type codes returned by getItemViewType and mapped to layouts in onCreateViewHolder.
         */
        private final int ITEM_MOVIE = 0;
        private final int ITEM_SHOW = 1;
        private final int ITEM_LIVE = 2;
        private final int ITEM_ADULT_SHOW = 3;


        GridItemViewAdapter(Context mContext, List itemList) {
            // itemList must not be null, because its size is read right here.
            LogUtil.e(TAG, "#GridItemViewAdapter#itemList :: " + itemList.size());
            this.mContext = mContext;
            this.itemList = itemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LogUtil.e(TAG, "#GridItemViewAdapter#onCreateViewHolder");
            RecyclerView.ViewHolder holder;
            View view;
            // Maps a view type to a layout and holder. ITEM_LIVE and any value not matched above
            // fall through to the live-channel layout.
            if (viewType == ITEM_MOVIE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
                holder = new MovieItemViewHolder(view);
            } else if (viewType == ITEM_SHOW) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tvshows, parent, false);
                holder = new TVShowItemViewHolder(view);
            } else if (viewType == ITEM_ADULT_SHOW) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adult_movie, parent, false);
                holder = new AdultTVShowItemViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live, parent, false);
                holder = new LiveItemViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            LogUtil.e(TAG, "#GridItemViewAdapter#onBindViewHolder");
            LogUtil.e(TAG, "#GridItemViewAdapter#onBindViewHolder#itemList.size() :: " + itemList.size());

            // Branches on the holder's class. Only the TV show branch checks the item's type
            // before casting; the others cast directly.
            if (holder instanceof TVShowItemViewHolder) {
                TVShowItemViewHolder _holder = (TVShowItemViewHolder) holder;
                Object mItem = itemList.get(position);
                if (mItem instanceof TvShow) {
                    TvShow tvShow = (TvShow) mItem;
                    LogUtil.e(TAG, "#GridItemViewAdapter#tvShow :: " + tvShow.getTitle());

                    _holder.mShowTitle.setText(tvShow.getTitle());
                    // A recycled cell must not keep the last-episode line of its former show
                    _holder.mLastEpisodeInfo.setVisibility(View.GONE);
                    // Any null or unparsable field in this block is swallowed, so the cell keeps
                    // whatever was set before the failure. The poster still loads because the
                    // Glide call comes after the try.
                    try {
                        if (tvShow.getSeasons() != null && tvShow.getSeasons().getLastEpisode() != null) {
                            // For example, year 2015, last-episode season 3 and rating 8.1 produce
                            // "2015-3 Seasons - 8.1".
                            _holder.mShowMetaData.setText(tvShow.getYear() + "-" + tvShow.getSeasons().getLastEpisode().getSeason() + " Seasons - " + tvShow.getRating());
                            _holder.mShowMetaData.setVisibility(View.VISIBLE);
                            if (tvShow.getSeasons().getLastEpisode().getReleased() != null) {
                                // The release value is parsed as seconds and multiplied by 1000 to
                                // give milliseconds for getFormattedDate. Long.parseLong returns a
                                // long, so the product cannot overflow an int: 1500000000 becomes
                                // 1500000000000.
                                _holder.mLastEpisodeInfo.setText("Last - " + Utils.getFormattedDate(Long.parseLong(tvShow.getSeasons().getLastEpisode().getReleased()) * 1000));
                                _holder.mLastEpisodeInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Without season data, the meta line shows only the year, and the
                            // second line shows the show's own release date with no "Last - "
                            // prefix.
                            _holder.mShowMetaData.setText(tvShow.getYear());
                            _holder.mShowMetaData.setVisibility(View.VISIBLE);
                            _holder.mLastEpisodeInfo.setText(Utils.getFormattedDate(Long.parseLong(tvShow.getReleased()) * 1000));
                            _holder.mLastEpisodeInfo.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignore) {
                    }
                    Glide.with(mContext).load(tvShow.getPoster()).asBitmap().into(_holder.showPoster);
                }
            } else if (holder instanceof AdultTVShowItemViewHolder) {
                AdultTVShowItemViewHolder _holder = (AdultTVShowItemViewHolder) holder;
                AdultMovie adultMovie = (AdultMovie) itemList.get(position);
                _holder.mShowTitle.setText(adultMovie.getName());
                // Adult cells fade the poster in, while the other cell types load it as a bitmap.
                Glide.with(mContext).load(adultMovie.getPoster()).crossFade().into(_holder.showPoster);
            } else if (holder instanceof MovieItemViewHolder) {
                MovieItemViewHolder _holder = (MovieItemViewHolder) holder;
                // Movie cells show only the poster; the title and other fields are not bound.
                Movie movie = (Movie) itemList.get(position);
                Glide.with(mContext).load(movie.getPoster()).asBitmap().into(_holder.moviePoster);
            } else {
                // Any holder not matched above is treated as a live channel.
                LiveItemViewHolder _holder = (LiveItemViewHolder) holder;
                LiveTV mLiveTV = (LiveTV) itemList.get(position);
                _holder.mChannelName.setText(mLiveTV.getName());
                Glide.with(mContext).load(mLiveTV.getLogo()).asBitmap().into(_holder.channelPoster);
            }
        }

        @Override
        public int getItemCount() {
            LogUtil.e(TAG, "#GridItemViewAdapter#getItemCount :: " + itemList.size());
            return itemList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type because the choice depends only on mType. MOVIE,
            // and any type not listed, keeps the movie layout.
            int viewType = ITEM_MOVIE;
            switch (mType) {
                case ADULT_TVSHOW:
                    viewType = ITEM_ADULT_SHOW;
                    break;
                case TVSHOW:
                    viewType = ITEM_SHOW;
                    break;
                case LIVETV:
                    viewType = ITEM_LIVE;
                    break;
            }
            return viewType;
        }

        private class MovieItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView moviePoster;

            MovieItemViewHolder(View view) {
                super(view);
                moviePoster = (ImageView) view.findViewById(R.id.moviePoster);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the position at click time, so the model object
                        // passed to the details screen matches the cell tapped even after the
                        // holder is rebound.
                        NavigationUtil.instance(getActivity()).navigateToDetails(Type.nav_movie_details, itemList.get(getAdapterPosition()));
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
                        // TV show cells open the show details screen with the tapped TvShow.
                        NavigationUtil.instance(getActivity()).navigateToDetails(Type.nav_show_details, itemList.get(getAdapterPosition()));
                    }
                });
            }
        }

        private class AdultTVShowItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView showPoster;
            private TextView mShowTitle;

            AdultTVShowItemViewHolder(View view) {
                super(view);
                showPoster = (ImageView) view.findViewById(R.id.showPoster);
                mShowTitle = (TextView) view.findViewById(R.id.show_title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Adult cells open their own details screen with the tapped AdultMovie.
                        NavigationUtil.instance(getActivity()).navigateToDetails(Type.nav_adult_show_details, itemList.get(getAdapterPosition()));
                    }
                });
            }
        }


        private class LiveItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView channelPoster;
            private AppCompatTextView mChannelName;

            LiveItemViewHolder(View view) {
                super(view);
                channelPoster = (ImageView) view.findViewById(R.id.channelPoster);
                mChannelName = (AppCompatTextView) view.findViewById(R.id.channel_name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.e(TAG, "#LiveItemViewHolder#onClick#getAdapterPosition() :: " + getAdapterPosition());
                        PlayerChannelList mPlayerChannelList = PlayerChannelList.getInstance();
                        // The full channel list is handed to the shared PlayerChannelList before
                        // the stream request for the tapped channel is made.
                        mPlayerChannelList.setLiveTVList(mLiveTVListResponse.getLiveTVList());
                        requestStream((LiveTV) itemList.get(getAdapterPosition()));
                    }
                });
            }
        }
    }


    /**
     * Method is used to call stream API service of given content.
     *
     * @param mLiveChannel- Live channel information.
     */
    private void requestStream(LiveTV mLiveChannel) {
        // An expired token sends the user to login at once, with no network call.
        if (Utils.isTokenExpired(mActivity)) {
            NavigationUtil.instance(getActivity()).navigateToLogIn();
        } else {
            // A tap while a stream request is still pending is ignored, so a double tap cannot
            // open the player twice.
            if (!apiCallInProgress) {
                apiCallInProgress = true;
                showProgress(true);
                // The stored subtitles preference is overwritten before every live stream request.
                PreferenceUtils.instance(mActivity).setStringPreference("pref_key_subtitles", "");
                ConnectionHelper.getmInstance().getStreamURL(Type.LIVETV, mLiveChannel, new ResponseListener<PlayItem>() {
                    @Override
                    public void onSuccess(PlayItem success) {
                        showProgress(false);
                        // The returned PlayItem goes straight to the player screen, and the guard
                        // flag is cleared only after navigation has started.
                        NavigationUtil.instance(getActivity()).navigateToPlayer(success);
                        apiCallInProgress = false;
                    }

                    @Override
                    public void onFailure(Error error) {
                        // The flag is cleared first on failure so the user can tap a channel
                        // again, whatever the error code.
                        apiCallInProgress = false;
                        showProgress(false);
                        Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                        // If user is not login in then redirect it to Login Screen.
                        if (error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3) {
                            NavigationUtil.instance(getActivity()).navigateToLogIn();
                        }
                    }
                });
            }
        }
    }
}
