/*
 * Hosts either the sign-in page or the TV guide tabs in one fragment container, chosen by the
 * "key_nav_type" intent extra. That extra must be present, because its value is compared without a
 * null check. A back-stack listener keeps childFragment in step with the fragments in that
 * container. onBackPressed sets callOnResume so that the next back-stack change calls onResume on
 * the fragment left showing. Key events go to a visible EPGFragment while isReceiveKeyEvents is
 * true; the guide turns this off through setReceiveKeyEvents and a D-pad down turns it back on.
 */
package com.zalvozo.apg.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.common.TabFragment;
import com.zalvozo.apg.fragment.signin.SignInFragment;
import com.zalvozo.apg.fragment.tvguide.EPGFragment;
import com.zalvozo.apg.interfaces.FragmentKeyListener;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HelperActivity extends AppCompatActivity implements FragmentKeyListener {

    private final String TAG = HelperActivity.class.getSimpleName();
    private Toolbar mToolbar;
    /**
     * Set by onBackPressed and cleared by the listener after it resumes the current fragment.
     */
    private boolean callOnResume = false;
    private boolean isReceiveKeyEvents = true;
    /**
     * Fragments hosted in fragment_layout, rebuilt on each back-stack change; the last entry
     * counts as the top page.
     */
    private ArrayList<Fragment> childFragment = new ArrayList<>();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        mToolbar = findViewById(R.id.toolbar);

        try {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent().getStringExtra("key_nav_type").equalsIgnoreCase(Type.nav_log_in.getValue())) {
            SignInFragment mFragment = new SignInFragment();
            try {
                // The sign-in page gets an empty title and no up arrow.
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_layout, mFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
        }
        else if (getIntent().getStringExtra("key_nav_type").equalsIgnoreCase(Type.nav_tv_guide.getValue())) {
            mToolbar.setTitle(getString(R.string.tv_guide));
            getSupportActionBar().setTitle(getString(R.string.tv_guide));
            TabFragment mTabFragment = new TabFragment();
            Bundle mBundle = new Bundle();
            // Tells the tab page which section it shows.
            mBundle.putString("key_nav_type", Type.nav_tv_guide.getValue());
            mTabFragment.setArguments(mBundle);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragment_layout, mTabFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commitAllowingStateLoss();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                LogUtil.e(TAG, "#onBackStackChanged :: " + callOnResume);
                try {
                    // Cleared first so that fragments no longer attached are dropped on each
                    // rebuild.
                    childFragment.clear();
                    List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                    for (Fragment mFragment : fragmentList) {
                        if (mFragment.getId() == R.id.fragment_layout) {
                            childFragment.add(mFragment);
                        }
                    }
                    // Only a back press triggers the extra onResume; other back-stack changes just
                    // rebuild the list.
                    if (callOnResume) {
                        callCurrentFragmentsOnResume();
                        callOnResume = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        LogUtil.e(TAG, "#onBackPressed");
        callOnResume = true;
        // Checks the framework fragment manager's back stack: when it is empty the default back
        // handling runs, otherwise one entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean callSuperOnKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Hands the D-pad keys to the guide page on screen. After the guide gave the focus to its tab
     * strip (setReceiveKeyEvents(false)), down hands them back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Down is checked first so that it both re-enables routing and is itself routed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            isReceiveKeyEvents = true;
        // The range covers D-pad up, down, left, right and center; Enter is added separately.
        if (isReceiveKeyEvents && (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            for (Fragment mFragment : getSupportFragmentManager().getFragments()) {
                if (mFragment instanceof EPGFragment && mFragment.isResumed() && mFragment.getUserVisibleHint()) {
                    ((EPGFragment) mFragment).onKeyUp(keyCode, event);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setReceiveKeyEvents(boolean receiveKeyEvents) {
        isReceiveKeyEvents = receiveKeyEvents;
    }

    public boolean isOnTopFragment(Fragment mFragment) {
        LogUtil.e(TAG, "#isOnTopFragment");
        // True when nothing has been recorded yet or the fragment is the last one recorded; with
        // [A, B], B gives true and A false, and an empty list gives true for any fragment.
        return childFragment.size() < 1 || mFragment.equals(childFragment.get(childFragment.size() - 1));
    }

    private void callCurrentFragmentsOnResume() {
        LogUtil.e(TAG, "#callCurrentFragmentsOnResume#onResume");
        // Resumes whatever fragment fills the container after the pop.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        currentFragment.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
