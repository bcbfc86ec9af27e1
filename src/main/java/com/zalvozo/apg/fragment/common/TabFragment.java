/*
 * Shows a tab strip over a view pager whose tabs and pages depend on the navigation type passed in
 * the arguments under "key_nav_type". onAttach reads that type, onCreateView builds the pager and
 * its adapter and empties the collections, and onActivityCreated calls requestMenuAPI.
 * requestMenuAPI fills menuList from a server menu, from the parsed watch list, or with two fixed
 * entries, then notifies the adapter. The adapter reads menuList for its count and titles, and
 * calls loadFragment to build a GridFragment or EPGFragment for each tab. The watch list
 * collections and the menu focus flag are held here for other code to read through
 * getWatchListData and getMenuFocusability.
 */
package com.zalvozo.apg.fragment.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.BaseFragment;
import com.zalvozo.apg.fragment.tvguide.EPGFragment;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.apg.utils.NonSwipeableViewPager;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.DataHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.TopMenu;
import com.zalvozo.api.data.model.TvShow;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class TabFragment extends BaseFragment {
    private static final String TAG = TabFragment.class.getSimpleName();
    //------------Widgets--------------//
    private View view;
    private TabLayout mMenuTab;
    private NonSwipeableViewPager mViewPager;
    private ViewPagerAdapter viewPagerAdapter;

    //------------Objects--------------//
    private Context mContext;
    private ConnectionHelper mConnectionHelper;

    //------------Variables--------------//
    private Bundle mBundle;
    private Type mItemType;
    /**
     * Parsed in onAttach and must be set before onCreateView, because the switches in
     * onCreateView, requestMenuAPI and loadFragment dereference it to choose the swipe mode, the
     * fragment manager, the menu source and the page type.
     */
    private Type mNavType;
    /**
     * Kept between calls: when no branch of loadFragment assigns it, the page returned is the one
     * built for an earlier position.
     */
    private Fragment mFragment;

    private int selectedMenuItem = 0;
    /**
     * Written by toggleTabsFocusability and read back by getMenuFocusability.
     */
    private boolean isMenuFocused = false;

    //------------Collections--------------//
    private final List<TopMenu.Menu> menuList = new ArrayList<>();
    /**
     * These three lists are filled only by getWatchList, from the "imdb" and "channels" objects of
     * the response, and are handed out by item type through getWatchListData.
     */
    private final List<Movie> mWatchListMovies = new ArrayList<>();
    private final List<TvShow> mWatchListShows = new ArrayList<>();
    private final List<LiveTV> mWatchListLiveTV = new ArrayList<>();

    /**
     * Fragments are recreated by the framework through this public no-argument constructor, so all
     * input comes through the arguments bundle.
     */
    public TabFragment() { }

    @Override
    public void onAttach(Context context) {
        LogUtil.e(TAG, "#onAttach");
        super.onAttach(context);
        mContext = context;
        menuList.clear();
        // Any exception while reading the argument is swallowed, so mNavType keeps its earlier
        // value, which is null on a first attach.
        try {
            mBundle = getArguments();
            if (mBundle != null && mBundle.containsKey("key_nav_type")) {
                String navType = mBundle.getString("key_nav_type");
                mNavType = Type.getType(navType);
            }
        } catch (Exception e) { }
    }

    @Override
    public void onResume() {
        LogUtil.e(TAG, "#onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        menuList.clear();
        // The watch list collections are emptied here and when the view is rebuilt, and getWatchList
        // only appends to them.
        mWatchListMovies.clear();
        mWatchListShows.clear();
        mWatchListLiveTV.clear();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e(TAG, "#onCreateView");
        // If we are returning from the Backstack then the view will not be null.
        if (view != null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // If inflation throws, the earlier view, if any, stays in use.
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_tab, container, false);
        } catch (InflateException e) { }


        initBasicViews(view);

        mViewPager = view.findViewById(R.id.viewpager);
        mMenuTab = view.findViewById(R.id.menu_tab);
        // Tying the tabs to the pager before the adapter is set lets the TabLayout build its tabs
        // from the adapter's page titles and rebuild them each time the adapter is notified.
        mMenuTab.setupWithViewPager(mViewPager);

        //Pagers are not swipable in Tv Guide Fragment
        if(mNavType.equals(Type.nav_tv_guide))
            mViewPager.allowSwipe(false);
        else
            mViewPager.allowSwipe(true); //explicitely showing that pager is swipable for other menu types

        // A view rebuilt on return from the back stack loads the menu and the watch list again
        menuList.clear();
        mWatchListMovies.clear();
        mWatchListShows.clear();
        mWatchListLiveTV.clear();
        // The pages belong to this fragment, so they go when it is replaced. The guide's pages stay
        // in the activity's manager, where HelperActivity looks for them to pass on the D-pad keys.
        viewPagerAdapter = new ViewPagerAdapter(mNavType.equals(Type.nav_tv_guide) ? getFragmentManager() : getChildFragmentManager());
        mViewPager.setAdapter(viewPagerAdapter);
        // One page on each side of the current one stays alive; pages further away are destroyed
        // by the state adapter and rebuilt through getItem when needed again.
        mViewPager.setOffscreenPageLimit(1);
        mConnectionHelper = ConnectionHelper.getmInstance();

        return view;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onAttach because every branch ends up using viewPagerAdapter
        // or mMenuTab, which exist only once onCreateView has run.
        requestMenuAPI();
        // This only reaches the children the tab strip has at this moment; the menu callbacks
        // apply it to the tabs they add.
        changeFontInViewGroup(mMenuTab, getString(R.string.lato_regular));
    }

    /**
     * Shows the progress indicator and picks the menu source from mNavType. The network branches
     * hide it in their callbacks; the adult branch hides it at once. The guide branch reuses the
     * live TV menu but leaves mItemType unchanged.
     */
    private void requestMenuAPI(){
        LogUtil.e(TAG, "#requestMenuAPI");
        showProgress(true);
        switch (mNavType){
            case nav_movies:
                mItemType = Type.MOVIE;
                requestMoviesTopMenu();
                break;
            case nav_tv_shows:
                mItemType = Type.TVSHOW;
                requestTvShowTopMenu();
                break;
            case nav_live_tv:
                mItemType = Type.LIVETV;
                requestLiveTvTopMenu();
                break;
            case nav_watch_list:
                getWatchList();
                break;
            case nav_tv_guide:
                requestLiveTvTopMenu();
                break;
            case nav_adult:
                // Enable the adult content popup for the Adult nav
                PreferenceUtils.instance(mContext).setBooleanPreference("pref_key_show_adult_popup", true);

                // Adding them manually for Adult nav
                TopMenu.Menu channel = new TopMenu.Menu();
                // loadFragment passes these ids on as "key_code" and picks the page type by the
                // name, so the "Channels" name must stay equal to the string checked there.
                channel.setId("69");
                channel.setName("Channels");

                TopMenu.Menu movie = new TopMenu.Menu();
                movie.setId("tt6969696");
                movie.setName("Movies");

                menuList.add(channel);
                menuList.add(movie);
                // No request is made for this nav type, so the tabs appear as soon as the adapter
                // is notified.
                viewPagerAdapter.notifyDataSetChanged();
                showProgress(false);
                break;
        }
    }

    /**
     * Appends the server's movie categories to menuList. The TV show and live TV requests below
     * follow the same callback shape.
     */
    private void requestMoviesTopMenu(){
        LogUtil.e(TAG, "#requestMoviesTopMenu");
        mConnectionHelper.getMoviesMenu(new ResponseListener<TopMenu>() {
            @Override
            public void onSuccess(TopMenu success) {
                // The response can arrive after the fragment is detached, when getString and
                // getActivity are no longer usable, so the whole callback is skipped unless the
                // fragment is still added.
                if (isAdded()) {
                    if(success != null) {
                        // Appended rather than replaced: onCreateView emptied menuList, so one
                        // response per view yields one set of tabs.
                        menuList.addAll(success.getMenuList());
                        viewPagerAdapter.notifyDataSetChanged();
                        // Notifying the adapter makes the TabLayout recreate its tab views, so the
                        // font applied in onActivityCreated has to be applied again.
                        changeFontInViewGroup(mMenuTab, getString(R.string.lato_regular));
                    }
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                if (isAdded()) {
                    LogUtil.e(TAG, "#requestMoviesTopMenu#onFailure");
                    showProgress(false);
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    // The error message is always shown first; only codes 12, 6 and 3 also send
                    // the user to the login screen.
                    if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3)
                        NavigationUtil.instance(getActivity()).navigateToLogIn();
                }
            }
        });
    }

    /**
     * Same flow as requestMoviesTopMenu, against the TV show menu.
     */
    private void requestTvShowTopMenu(){
        LogUtil.e(TAG, "#requestTvShowTopMenu");
        mConnectionHelper.getTvShowMenu(new ResponseListener<TopMenu>() {
            @Override
            public void onSuccess(TopMenu success) {
                if (isAdded()) {
                    if (success != null) {
                        menuList.addAll(success.getMenuList());
                        viewPagerAdapter.notifyDataSetChanged();
                        changeFontInViewGroup(mMenuTab, getString(R.string.lato_regular));
                    }
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3)
                        NavigationUtil.instance(getActivity()).navigateToLogIn();
                }
            }
        });
    }

    /**
     * Same flow as requestMoviesTopMenu, against the live TV menu. It serves both the live TV and
     * the TV guide navigation.
     */
    private void requestLiveTvTopMenu(){
        LogUtil.e(TAG, "#requestLiveTvTopMenu");
        mConnectionHelper.getLiveTVMenu(new ResponseListener<TopMenu>() {
            @Override
            public void onSuccess(TopMenu success) {
                if (isAdded()) {
                    if (success != null) {
                        menuList.addAll(success.getMenuList());
                        viewPagerAdapter.notifyDataSetChanged();
                        changeFontInViewGroup(mMenuTab, getString(R.string.lato_regular));
                    }
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3)
                        NavigationUtil.instance(getActivity()).navigateToLogIn();
                }
            }
        });
    }

    /**
     * Builds the watch list tabs on the client: parses the response text, sorts its entries into
     * the three lists, then adds one tab per non-empty list.
     */
    private void getWatchList(){
        LogUtil.e(TAG, "#getWatchList");
        mConnectionHelper.getWatchList(new ResponseListener<String>() {
            @Override
            public void onSuccess(String success) {
                if (isAdded()) {
                    try {
                        // Text that is not a JSON object throws here, and the outer catch skips
                        // every tab, though the progress indicator is still hidden below.
                        JSONObject mWatchListResponse = new JSONObject(success);
                        if(mWatchListResponse != null) {
                            if(mWatchListResponse.has("imdb")) {
                                try {
                                    JSONObject imdbJSONObject = mWatchListResponse.getJSONObject("imdb");
                                    JSONObject singleObject;
                                    if(imdbJSONObject != null){
                                        Iterator<String> imdbKeys = imdbJSONObject.keys();
                                        while(imdbKeys.hasNext()){
                                            // A value that is not an object throws JSONException,
                                            // and the inner catch ends this loop while keeping the
                                            // entries already added.
                                            singleObject = imdbJSONObject.getJSONObject(imdbKeys.next());
                                            if (singleObject != null) {
                                                // An entry counts as a TV show only when "tvdb" is
                                                // present, non-empty and not "0". For example,
                                                // {"tvdb":"123"} becomes a TvShow, while
                                                // {"tvdb":"0"} or no "tvdb" key becomes a Movie.
                                                if (singleObject.has("tvdb") && !singleObject.getString("tvdb").isEmpty() && !singleObject.getString("tvdb").equalsIgnoreCase("0")) {
                                                    mWatchListShows.add(DataHelper.getInstance().getDataFromJSONObject(singleObject, TvShow.class));
                                                } else {
                                                    mWatchListMovies.add(DataHelper.getInstance().getDataFromJSONObject(singleObject, Movie.class));
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {}
                            }
                            // Adding TV Channels from the Favourite IPTV List
                            if(mWatchListResponse.has("channels")) {
                                try {
                                    JSONObject channelsJSONObject = mWatchListResponse.getJSONObject("channels");
                                    JSONObject singleObject;
                                    if(channelsJSONObject != null){
                                        Iterator<String> channelsKeys = channelsJSONObject.keys();
                                        while(channelsKeys.hasNext()){
                                            singleObject = channelsJSONObject.getJSONObject(channelsKeys.next());
                                            if (singleObject != null)
                                                mWatchListLiveTV.add(DataHelper.getInstance().getDataFromJSONObject(singleObject, LiveTV.class));
                                        }
                                    }
                                } catch (JSONException e) {}
                            }
                            // Manually adding Movies, TV Shows and Live TV tabs as per the number of
                            // watch list entries
                            if(mWatchListMovies.size() > 0){
                                TopMenu.Menu mMenu = new TopMenu.Menu();
                                mMenu.setId(Type.nav_movies.getValue());
                                mMenu.setName(mContext.getResources().getString(R.string.movies));
                                menuList.add(mMenu);
                            }
                            if(mWatchListShows.size() > 0){
                                TopMenu.Menu mMenu = new TopMenu.Menu();
                                mMenu.setId(Type.nav_tv_shows.getValue());
                                mMenu.setName(mContext.getResources().getString(R.string.tv_shows));
                                menuList.add(mMenu);
                            }
                            if(mWatchListLiveTV.size() > 0){
                                TopMenu.Menu mMenu = new TopMenu.Menu();
                                mMenu.setId(Type.nav_live_tv.getValue());
                                mMenu.setName(mContext.getResources().getString(R.string.live_tv));
                                menuList.add(mMenu);
                            }

                            LogUtil.e(TAG, "#getWatchList#menuList :: "+menuList.size());

                            // With no entries at all, the adapter is not notified, so the pager
                            // stays empty and only the message is shown.
                            if(menuList.size() > 0) {
                                viewPagerAdapter.notifyDataSetChanged(); // Notifying ViewpagerAdapter to instantiate created Tabs.
                                changeFontInViewGroup(mMenuTab, getString(R.string.lato_regular));
                            } else
                                Toast.makeText(mContext, "No watchlist data found!!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Runs after both success and a parse error, so the indicator never stays on
                    // once a response arrives while the fragment is added.
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    if(error.getCode() == 12 || error.getCode() == 6 || error.getCode() == 3)
                        NavigationUtil.instance(getActivity()).navigateToLogIn();
                }
            }
        });
    }

    /**
     * Provide the watch list data related to {@code mWatchListType}
     */
    List getWatchListData(Type mWatchListType){
        // Returns the fragment's own list object, so entries appended later by getWatchList are
        // seen by whoever holds it. Any type other than LIVETV, MOVIE or TVSHOW gives null.
        List mData = null;
        switch (mWatchListType){
            case LIVETV:
                mData = mWatchListLiveTV;
                break;
            case MOVIE:
                mData = mWatchListMovies;
                break;
            case TVSHOW:
                mData = mWatchListShows;
                break;
        }

        return mData;
    }

    /**
     * Needs the view from onCreateView. Every call shows the date label; nothing here hides it
     * again.
     */
    public void setEPGDate(String epgDate) {
        AppCompatTextView mEPGDate = view.findViewById(R.id.epg_date);
        mEPGDate.setText(epgDate);
        mEPGDate.setVisibility(View.VISIBLE);
    }

    /**
     * Only records the flag when focus is released. On a true value it moves focus onto the
     * selected tab.
     */
    public void toggleTabsFocusability(boolean isFocusable){
        LogUtil.e(TAG, "#toggleTabsFocusability#isFocusable :: " + isFocusable);
        isMenuFocused = isFocusable;
        // The selected tab takes the focus; the guide takes it back itself
        if (isFocusable)
            ((ViewGroup) mMenuTab.getChildAt(0)).getChildAt(mMenuTab.getSelectedTabPosition()).requestFocus();
    }

    /**
     * Walks the view tree depth first. It applies the font to every AppCompatTextView, including
     * subclasses, and recurses into nested groups; a null group does nothing.
     */
    void changeFontInViewGroup(ViewGroup viewGroup, String fontPath) {
        if(viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (AppCompatTextView.class.isAssignableFrom(child.getClass())) {
                    CalligraphyUtils.applyFontToTextView(child.getContext(), (AppCompatTextView) child, fontPath);
                } else if (ViewGroup.class.isAssignableFrom(child.getClass())) {
                    changeFontInViewGroup((ViewGroup) viewGroup.getChildAt(i), fontPath);
                }
            }
        }
    }

    public boolean getMenuFocusability(){
        LogUtil.e(TAG, "#getMenuFocusability#isMenuFocused :: "+isMenuFocused);
        return isMenuFocused;
    }

    /**
     * Returns Fragment with its relevant data and Categories to a particular Tab
     *
     * @param position Tab position, used to access the correct category of data from the tab list
     */

    private Fragment loadFragment(int position) {
        LogUtil.e(TAG, "#loadFragment#positin :: "+position);
        // Position comes from the adapter and stays below getCount, that is, below
        // menuList.size().
        String mCode = menuList.get(position).getId();
        LogUtil.e(TAG, "#loadFragment#mCode :: " + mCode);
        LogUtil.e(TAG, "#loadFragment#mNavType :: " + (mNavType != null ? mNavType.getValue():""));
        Bundle mBundle = new Bundle();
        // Grid pages get the tab code as "key_code" and a "key_data_type". Watch list pages get
        // "key_is_watchlist" instead of a code and read their data from getWatchListData. Guide
        // pages get an EPGFragment with the code only.
        switch (mNavType) {

            case nav_movies:
                mItemType = Type.MOVIE;
                mBundle.putString("key_code", mCode);
                mBundle.putString("key_data_type", Type.MOVIE.getValue());
                mFragment = new GridFragment();
                mFragment.setArguments(mBundle);
                break;
            case nav_tv_shows:
                mItemType = Type.TVSHOW;
                mBundle.putString("key_code", mCode);
                mBundle.putString("key_data_type", Type.TVSHOW.getValue());
                mFragment = new GridFragment();
                mFragment.setArguments(mBundle);
                break;
            case nav_live_tv:
                mItemType = Type.LIVETV;
                mBundle.putString("key_code", mCode);
                mBundle.putString("key_data_type", Type.LIVETV.getValue());
                mFragment = new GridFragment();
                mFragment.setArguments(mBundle);
                break;
            case nav_watch_list:
                // The code here is one of the nav type values that getWatchList gave its tabs,
                // compared without regard to case.
                if(mCode.equalsIgnoreCase(Type.nav_movies.getValue())){
                    mItemType = Type.MOVIE;
                    mBundle.putBoolean("key_is_watchlist", true);
                    mBundle.putString("key_data_type", Type.MOVIE.getValue());
                    mFragment = new GridFragment();
                    mFragment.setArguments(mBundle);
                } else if(mCode.equalsIgnoreCase(Type.nav_live_tv.getValue())){
                    mItemType = Type.LIVETV;
                    mBundle.putBoolean("key_is_watchlist", true);
                    mBundle.putString("key_data_type", Type.LIVETV.getValue());
                    mFragment = new GridFragment();
                    mFragment.setArguments(mBundle);
                } else if(mCode.equalsIgnoreCase(Type.nav_tv_shows.getValue())){
                    mItemType = Type.TVSHOW;
                    mBundle.putBoolean("key_is_watchlist", true);
                    mBundle.putString("key_data_type", Type.TVSHOW.getValue());
                    mFragment = new GridFragment();
                    mFragment.setArguments(mBundle);
                }
                break;
            case nav_tv_guide:
                // Each time a guide page is built, the menu focus flag is cleared.
                toggleTabsFocusability(false);
                mBundle.putString("key_code", mCode);
                mFragment = new EPGFragment();
                mFragment.setArguments(mBundle);
                break;
            case nav_adult:
                // The adult tabs are told apart by name: "Channels" opens a live TV grid, and any
                // other name opens a grid with the ADULT_TVSHOW data type plus the adult nav type,
                // while mItemType is set to MOVIE.
                if(menuList.get(position).getName().equalsIgnoreCase("Channels")){
                    mItemType = Type.LIVETV;
                    mBundle.putString("key_code", mCode);
                    mBundle.putString("key_data_type", Type.LIVETV.getValue());
                    mFragment = new GridFragment();
                    mFragment.setArguments(mBundle);
                } else {
                    mItemType = Type.MOVIE;
                    mBundle.putString("key_code", mCode);
                    mBundle.putString("key_data_type", Type.ADULT_TVSHOW.getValue());
                    mBundle.putString("key_nav_type", Type.nav_adult.getValue());
                    mFragment = new GridFragment();
                    mFragment.setArguments(mBundle);
                }
                break;
        }
        // For a nav type with no case above, this returns whatever page was built last, or null if
        // none was.
        return mFragment;
    }

    // Adapter
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The fragment manager is chosen in onCreateView: the activity's manager for the guide and
         * the child manager for every other nav type.
         */
        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The state adapter calls this only when a page at this position has no live fragment, so
         * loadFragment runs once per page creation, not on every display.
         */
        @Override
        public Fragment getItem(int position) {
            LogUtil.e(TAG, "#ViewPagerAdapter#getItem#position :: "+position);
            return loadFragment(position);
        }

        /**
         * Reads menuList directly, so every change to the list must be followed by
         * notifyDataSetChanged; otherwise ViewPager throws an IllegalStateException when it sees
         * the count change.
         */
        @Override
        public int getCount() {
            return menuList.size();
        }

        /**
         * These titles become the tab labels through the TabLayout set up in onCreateView.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            TopMenu.Menu menu = menuList.get(position);
            return menu.getName();
        }
    }
}
