/*
 * Runs the home screen: a navigation drawer whose choices switch the main content, open search or
 * the TV guide, unlock adult content with a PIN, or log out. onCreate first initializes
 * ConnectionHelper, and only its success callback builds the toolbar and drawer through
 * initActivity and loads the watch list into WatchListHelper. Drawer clicks map menu ids to Type
 * values and pass through switchFragment, which hands content changes to NavigationUtil.
 * selectedMenu decides which kind of search the toolbar opens, prevSelectedMenu lets the drawer
 * highlight return to the shown content, and callAPI blocks a second logout request while one is
 * pending.
 */
package com.zalvozo.apg.activity;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalvozo.apg.R;
import com.zalvozo.apg.data.WatchListHelper;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private Resources resources;
    private NavigationView navigationView;
    /**
     * Resource id of the drawer item whose content is on screen; it stays 0 until initActivity
     * runs, which is why onResume skips restoring it then.
     */
    private int prevSelectedMenu;
    private ProgressBar progressBar;
    /**
     * Starts as nav_movies, so the first switchFragment call in initActivity shows movies;
     * onOptionsItemSelected later reads it to choose the search type.
     */
    private Type selectedMenu = Type.nav_movies;
    /**
     * Set to false while a logout request is in flight, so a second Log out tap sends no second
     * request; both logout callbacks set it back to true.
     */
    private boolean callAPI = true;
    private WatchListHelper mWatchListHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            // A permitAll policy turns off StrictMode's thread checks, so disk or network work on
            // the main thread raises no StrictMode penalty.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The views and drawer are set up only after initialization succeeds; onFailure does
        // nothing, so on failure navigationView and progressBar stay null and the layout keeps its
        // bare state.
        ConnectionHelper.init(this, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                initActivity();
                getWatchList();
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks are needed: navigationView is null until initActivity has run, and
        // prevSelectedMenu is 0 until then.
        if (navigationView != null && prevSelectedMenu != 0) {
            navigationView.setCheckedItem(prevSelectedMenu);
        }
    }

    private void initActivity() {
        resources = getResources();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The adult preference is read only here, so the inflated menu matches the setting at the
        // time initActivity runs.
        if (PreferenceUtils.instance(this).getBooleanPreference("pref_key_show_adult_menu")) {
            navigationView.inflateMenu(R.menu.navigation_menu_with_adult);
        } else {
            navigationView.inflateMenu(R.menu.navigation_menu);
        }
        navigationView.setNavigationItemSelectedListener(this);

        // default as nav_movies
        prevSelectedMenu = R.id.nav_movies;
        navigationView.setCheckedItem(R.id.nav_movies);

        // With selectedMenu still nav_movies this goes through
        // NavigationUtil.performItemClick(null, nav_movies) and then hides the progress bar.
        switchFragment(selectedMenu);
        setTitle(getString(R.string.menu_movies));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean state = false;
        if (id == R.id.search) {
            // Only the movies, TV shows and live TV selections open a search; with watch list,
            // profile or adult selected, no case matches, yet the search item still counts as
            // handled.
            switch (selectedMenu) {
                case nav_movies:
                    NavigationUtil.instance(this).navigateToSearch(Type.MOVIE);
                    break;
                case nav_tv_shows:
                    NavigationUtil.instance(this).navigateToSearch(Type.TVSHOW);
                    break;
                case nav_live_tv:
                    NavigationUtil.instance(this).navigateToSearch(Type.LIVETV);
                    break;
            }
            state = true;
        } else {
            state = super.onOptionsItemSelected(item);
        }
        return state;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        LogUtil.e(TAG, "#onNavigationItemSelected");
        int id = item.getItemId();
        Type mClickedItem = null;

        // TV guide and adult set neither the title nor prevSelectedMenu here, and log out sets
        // only the title, since none of them replaces the main content at this point.
        if (id == R.id.nav_movies) {
            setTitle(getString(R.string.menu_movies));
            mClickedItem = Type.nav_movies;
            prevSelectedMenu = R.id.nav_movies;
        } else if (id == R.id.nav_tv_shows) {
            setTitle(getString(R.string.menu_tv_shows));
            mClickedItem = Type.nav_tv_shows;
            prevSelectedMenu = R.id.nav_tv_shows;
        } else if (id == R.id.nav_live_tv) {
            setTitle(getString(R.string.menu_live_tv));
            mClickedItem = Type.nav_live_tv;
            prevSelectedMenu = R.id.nav_live_tv;
        } else if (id == R.id.nav_tv_guide) {
            mClickedItem = Type.nav_tv_guide;
        } else if (id == R.id.nav_watch_list) {
            setTitle(getString(R.string.menu_watch_list));
            mClickedItem = Type.nav_watch_list;
            prevSelectedMenu = R.id.nav_watch_list;
        } else if (id == R.id.nav_profile) {
            setTitle(getString(R.string.menu_profile));
            mClickedItem = Type.nav_profile;
            prevSelectedMenu = R.id.nav_profile;
        } else if (id == R.id.nav_adult) {
            mClickedItem = Type.nav_adult;
        } else if (id == R.id.nav_log_out) {
            setTitle(getString(R.string.menu_log_out));
            mClickedItem = Type.nav_log_out;
        }
        LogUtil.e(TAG, "#onNavigationItemSelected#mClickedItem :: " + mClickedItem);
        LogUtil.e(TAG, "#onNavigationItemSelected#selectedMenu :: " + selectedMenu);
        // Choosing adult leaves selectedMenu unchanged; only a correct PIN in the dialog switches
        // it.
        if (mClickedItem.equals(Type.nav_adult)) {
            switchFragment(mClickedItem);
        } else if (mClickedItem.equals(Type.nav_tv_guide)) {
            switchFragment(mClickedItem);
            navigationView.setCheckedItem(prevSelectedMenu);
        } else {
            // Every other choice becomes the current selection, which later drives search and
            // switchFragment.
            selectedMenu = mClickedItem;
            switchFragment(selectedMenu);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A String argument resolves to this overload instead of Activity.setTitle(CharSequence), so
     * these calls change only the action bar title, and only when an action bar exists.
     */
    private void setTitle(String mTitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    private void switchFragment(Type mType) {
        LogUtil.e(TAG, "#switchFragment :: " + mType.getValue());
        // Every route through here first sets the adult popup preference to false.
        PreferenceUtils.instance(this).setBooleanPreference("pref_key_show_adult_popup", false);
        switch (mType) {
            case nav_movies:
            case nav_tv_shows:
            case nav_live_tv:
            case nav_watch_list:
            case nav_profile:
                NavigationUtil.instance(this).performItemClick(null, mType);
                break;
            case nav_adult:
                showAdultDialogPin();
                break;
            case nav_tv_guide:
                NavigationUtil.instance(this).navigateToTVGuide();
                break;
            case nav_log_out:
                // For example, tapping Log out twice quickly: the first tap sets callAPI to false
                // and shows the bar, and the second sees false and returns without a request.
                if (callAPI) {
                    callAPI = false;
                    showProgressBar();
                    ConnectionHelper.getmInstance().logOut(new ResponseListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            callAPI = true;
                            // After the server confirms logout, the login screen opens and the
                            // guard is reset so a later logout can run.
                            NavigationUtil.instance(HomeActivity.this).navigateToLogIn();
                            hideProgressBar();
                        }

                        @Override
                        public void onFailure(com.zalvozo.api.data.model.Error error) {
                            // The server's error message is shown, and the guard is reset so the
                            // user can try again.
                            Toast.makeText(HomeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            callAPI = true;
                            hideProgressBar();
                        }
                    });
                }
                // The bar stays up until the server answers.
                return;

        }
        // Every non-logout route ends by hiding the progress bar, whatever state it was in.
        hideProgressBar();

    }

    /**
     * progressBar is assigned only in initActivity, so these two methods expect it to have run.
     */
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void getWatchList() {
        LogUtil.e(TAG, "#getWatchList");
        // The helper is a shared instance, so lists stored in it here are visible to the rest of
        // the app.
        mWatchListHelper = WatchListHelper.getInstance();
        // If no connection instance exists yet, ConnectionHelper is initialized again, and the
        // init success response is parsed as the watch list with the same rules.
        if (ConnectionHelper.getmInstance() != null) {
            ConnectionHelper.getmInstance().getWatchList(new ResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject mWatchListResponse = new JSONObject(response);
                        // Only the keys of the "imdb" object are kept; for {"imdb":{"a":1,"b":2}}
                        // the stored list holds "a" and "b", and the values are ignored.
                        if (mWatchListResponse.has("imdb")) {
                            try {
                                JSONObject imdbJSONObject = mWatchListResponse.getJSONObject("imdb");
                                Iterator<String> imdbKeys = imdbJSONObject.keys();
                                ArrayList<String> mIMDBWatchListArray = new ArrayList<>();
                                while (imdbKeys.hasNext()) {
                                    mIMDBWatchListArray.add(imdbKeys.next());
                                }
                                // If "imdb" is not an object, the JSONException is swallowed and
                                // the earlier IMDB list stays unchanged, while "channels" is still
                                // read on its own.
                                mWatchListHelper.setmIMDBWatchListArray(mIMDBWatchListArray);
                            } catch (JSONException ignore) {
                            }
                        }
                        // Channel keys are collected the same way and stored separately; a
                        // response without "channels" leaves the earlier channel list in place.
                        if (mWatchListResponse.has("channels")) {
                            try {
                                JSONObject channelsJSONObject = mWatchListResponse.getJSONObject("channels");
                                Iterator<String> channelsKeys = channelsJSONObject.keys();
                                ArrayList<String> mChannelWatchListArray = new ArrayList<>();
                                while (channelsKeys.hasNext()) {
                                    mChannelWatchListArray.add(channelsKeys.next());
                                }
                                mWatchListHelper.setmChannelWatchListArray(mChannelWatchListArray);
                            } catch (JSONException ignore) {
                            }
                        }
                    } catch (Exception e) {
                        // A response that is not valid JSON sets neither list.
                        e.printStackTrace();
                    }
                }

                // A failed request changes nothing, so the helper keeps whatever lists it held
                // before.
                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                }
            });
        } else {
            ConnectionHelper.init(this, new ResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject mWatchListResponse = new JSONObject(response);
                        if (mWatchListResponse.has("imdb")) {
                            try {
                                JSONObject imdbJSONObject = mWatchListResponse.getJSONObject("imdb");
                                Iterator<String> imdbKeys = imdbJSONObject.keys();
                                ArrayList<String> mIMDBWatchListArray = new ArrayList<>();
                                while (imdbKeys.hasNext()) {
                                    mIMDBWatchListArray.add(imdbKeys.next());
                                }
                                mWatchListHelper.setmIMDBWatchListArray(mIMDBWatchListArray);
                            } catch (JSONException ignore) {
                            }
                        }
                        if (mWatchListResponse.has("channels")) {
                            try {
                                JSONObject channelsJSONObject = mWatchListResponse.getJSONObject("channels");
                                Iterator<String> channelsKeys = channelsJSONObject.keys();
                                ArrayList<String> mChannelWatchListArray = new ArrayList<>();
                                while (channelsKeys.hasNext()) {
                                    mChannelWatchListArray.add(channelsKeys.next());
                                }
                                mWatchListHelper.setmChannelWatchListArray(mChannelWatchListArray);
                            } catch (JSONException ignore) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                }
            });
        }
    }

    // add popup for adult pin dialog.
    private void showAdultDialogPin() {
        // The dialog uses the custom full-screen style and is built anew on each adult selection.
        final Dialog dialog = new Dialog(this, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_adult_pin_popup);
        final EditText mPinEditText = (EditText) dialog.findViewById(R.id.input_pin);
        Button action_confirm = (Button) dialog.findViewById(R.id.action_confirm);
        Button action_cancel = (Button) dialog.findViewById(R.id.action_cancel);
        action_confirm.setTag(getResources().getString(R.string.action_confirm));
        action_cancel.setTag(getResources().getString(R.string.action_cancel));
        action_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text must exactly match the stored PIN preference; the check is
                // case-sensitive and nothing is trimmed.
                if (mPinEditText.getText().toString().equals(PreferenceUtils.instance(HomeActivity.this).getStringPreference("pref_key_adult_content_pin"))) {
                    // Only a correct PIN makes adult the current selection and the item to restore
                    // on resume, then shows its content and closes the dialog.
                    selectedMenu = Type.nav_adult;
                    prevSelectedMenu = R.id.nav_adult;
                    setTitle(getString(R.string.menu_adult));
                    NavigationUtil.instance(HomeActivity.this).performItemClick(null, Type.nav_adult);
                    dialog.dismiss();
                } else {
                    // A wrong PIN leaves the dialog open so the user can try again.
                    Toast.makeText(HomeActivity.this, "Please enter a correct pin!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer may now show adult as checked, so cancelling moves the highlight back
                // to the content still on screen.
                navigationView.setCheckedItem(prevSelectedMenu);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
