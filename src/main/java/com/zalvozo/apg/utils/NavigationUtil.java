/*
 * A process-wide singleton that starts activities and swaps fragments for the app's screens. Each
 * call to instance stores the given activity in static fields, so every navigation method acts on
 * the activity passed most recently. Whole-screen moves build Intents with "key_nav_type",
 * "key_data_type", "key_data" or "key_code" extras. Menu choices instead replace the fragment in a
 * container chosen by the activity's type. The Type enum drives both: its getValue strings are the
 * extras and fragment tags, and its constants select the branch in each switch.
 */
package com.zalvozo.apg.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalvozo.apg.R;
import com.zalvozo.apg.activity.AdultShowDetailsActivity;
import com.zalvozo.apg.activity.HelperActivity;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.LiveDetailsActivity;
import com.zalvozo.apg.activity.MovieDetailsActivity;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.apg.activity.SearchActivity;
import com.zalvozo.apg.activity.TVShowDetailsActivity;
import com.zalvozo.apg.activity.VLCPlayerActivity;
import com.zalvozo.apg.fragment.common.TabFragment;
import com.zalvozo.apg.fragment.profile.ProfileFragment;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.model.AdultMovie;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.TvShow;
import com.zalvozo.api.util.PreferenceUtils;

public class NavigationUtil {

    private final String TAG = NavigationUtil.class.getSimpleName();

    private static Context mContext;
    /**
     * Created lazily on the first instance call and never reset; later calls return the same
     * object with refreshed static activity fields.
     */
    private static NavigationUtil INSTANCE = null;
    private static FragmentActivity mActivity;
    /**
     * Shared by the navigation methods, so it only holds the Intent built by the latest call.
     */
    private Intent mIntent;

    /**
     * Applies a fade-in/fade-out pending transition on the activity each time the singleton is
     * fetched, then rebinds the static context and activity to it.
     */
    public static NavigationUtil instance(FragmentActivity activity) {
        mContext = activity;
        mActivity = activity;
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if (INSTANCE == null) {
            INSTANCE = new NavigationUtil();
        }
        return INSTANCE;
    }

    public void navigateToHome() {
        mIntent = new Intent(mContext, HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK; together they
        // empty the task so HomeActivity becomes its root and Back does not return to earlier
        // screens.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(mIntent);
    }

    public void navigateToLogIn() {
        // Stored user data is cleared before HelperActivity opens on the log-in screen, and the
        // same clearing flags as navigateToHome drop the signed-in screens from the back stack.
        PreferenceUtils.instance(mContext).clearUserData();
        mIntent = new Intent(mContext, HelperActivity.class);
        mIntent.putExtra("key_nav_type", Type.nav_log_in.getValue());
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(mIntent);
    }

    public void navigateToSearch(Type mDataType) {
        mIntent = new Intent(mContext, SearchActivity.class);
        mIntent.putExtra("key_nav_type", Type.nav_search.getValue());
        // The target receives both the search screen type and the content type to search, as their
        // getValue strings.
        mIntent.putExtra("key_data_type", mDataType.getValue());
        mActivity.startActivity(mIntent);
    }

    public void performItemClick(Object clickedItem, Type mNavigationType) {
        int containerViewId;

        // HomeActivity hosts fragments in fragmentContainer; any other activity is expected to
        // have a fragment_layout view.
        if(mActivity instanceof HomeActivity){
            containerViewId = R.id.fragmentContainer;
        }else{
            containerViewId = R.id.fragment_layout;
        }

        Bundle mBundle = new Bundle();
        switch (mNavigationType) {
            case nav_movies:
            case nav_tv_shows:
            case nav_live_tv:
            case nav_watch_list:
            case nav_tv_guide:
            case nav_adult:
                // The six menu types share TabFragment, which tells them apart only through the
                // "key_nav_type" argument, for example nav_movies yields a TabFragment whose
                // argument is nav_movies.getValue().
                Fragment mFragment = new TabFragment();
                mBundle.putString("key_nav_type", mNavigationType.getValue());
                mFragment.setArguments(mBundle);
                // The nav type value also becomes the fragment tag, and commitAllowingStateLoss
                // lets the swap run even after the activity saved its state, at the cost of the
                // change being lost if that state is restored.
                mActivity.getSupportFragmentManager().beginTransaction().replace(containerViewId, mFragment, mNavigationType.getValue()).commitAllowingStateLoss();

                break;
            case nav_profile:
                // ProfileFragment gets no arguments; types not listed in the switch leave the
                // current fragment in place.
                mFragment = new ProfileFragment();
                mActivity.getSupportFragmentManager().beginTransaction().replace(containerViewId, mFragment, mNavigationType.getValue()).commitAllowingStateLoss();

                break;
            default:
                break;
        }
    }

    private void hidePreviousFragment() {
    }

    public void navigateToDetails(Type mNavType, Object mItem) {
        switch (mNavType) {
            case nav_movie_details:
                Intent mIntent = new Intent(mContext, MovieDetailsActivity.class);
                // The item must be the class matching the nav type, otherwise the cast throws
                // ClassCastException; shows pass only their IMDb code, while other details screens
                // receive the whole object.
                mIntent.putExtra("key_data", (Movie) mItem);
                mContext.startActivity(mIntent);
                break;
            case nav_show_details:
                mIntent = new Intent(mContext, TVShowDetailsActivity.class);
                mIntent.putExtra("key_code", ((TvShow) mItem).getImdb());
                mContext.startActivity(mIntent);
                break;
            case nav_adult_show_details:
                mIntent = new Intent(mContext, AdultShowDetailsActivity.class);
                mIntent.putExtra("key_data", (AdultMovie) mItem);
                mContext.startActivity(mIntent);
                break;
            case nav_channel_details:
                mIntent = new Intent(mContext, LiveDetailsActivity.class);
                mIntent.putExtra("key_data", (LiveTV) mItem);
                mContext.startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    public void navigateToTVGuide() {
        // Unlike the nav_tv_guide case in performItemClick, which swaps in a TabFragment, this
        // opens the guide as a separate HelperActivity screen.
        mIntent = new Intent(mContext, HelperActivity.class);
        mIntent.putExtra("key_nav_type", Type.nav_tv_guide.getValue());
        mActivity.startActivity(mIntent);
    }

    public void navigateToPlayer(PlayItem mPlayItem) {
        Intent mPlayerIntent;
        // LIVETV items use PlayerActivity and every other item type uses VLCPlayerActivity; a null
        // item or item type throws NullPointerException here.
        if (mPlayItem.getmItemType().equals(Type.LIVETV)) {
            mPlayerIntent = new Intent(mContext, PlayerActivity.class);
        } else {
            mPlayerIntent = new Intent(mContext, VLCPlayerActivity.class);
        }
        mPlayerIntent.putExtra("key_data", mPlayItem);
        mActivity.startActivity(mPlayerIntent);

    }
}
