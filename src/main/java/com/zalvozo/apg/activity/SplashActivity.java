/*
 * Starts the app by wrapping the context for Calligraphy fonts and seeding three preferences with
 * defaults when they are missing or invalid. If the device is online, it then initialises
 * ConnectionHelper. After init succeeds it waits 150 ms and fetches the time zone, and whatever
 * that returns, it goes to login when the token has expired or to home otherwise. An init failure
 * or no connection leaves the user on this screen with an error message and the spinner hidden.
 */
package com.zalvozo.apg.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import com.zalvozo.apg.R;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.util.Constants;
import com.zalvozo.api.util.PreferenceUtils;
import com.zalvozo.api.util.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends FragmentActivity {

    private final String TAG = SplashActivity.class.getSimpleName();
    private ProgressBar mProgressBar;
    private AppCompatTextView mErrorTextView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before any view is inflated lets the Calligraphy library apply
        // its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mErrorTextView = (AppCompatTextView) findViewById(R.id.error_text_view);

        String pinForAdultContent = PreferenceUtils.instance(this).getStringPreference("pref_key_adult_content_pin");
        // A null or empty PIN is replaced with Constants.DEFAULT_PIN; any other stored value is
        // kept.
        if (pinForAdultContent == null) {
            PreferenceUtils.instance(this).setStringPreference("pref_key_adult_content_pin", Constants.DEFAULT_PIN);
        } else {
            if (pinForAdultContent.isEmpty())
                PreferenceUtils.instance(this).setStringPreference("pref_key_adult_content_pin", Constants.DEFAULT_PIN);
        }

        String saveLoginInfo = PreferenceUtils.instance(this).getStringPreference("pref_key_save_login_info");
        // Save-login defaults to the string "true" under the same null-or-empty rule.
        if (saveLoginInfo == null) {
            PreferenceUtils.instance(this).setStringPreference("pref_key_save_login_info", "true");
        } else {
            if (saveLoginInfo.isEmpty())
                PreferenceUtils.instance(this).setStringPreference("pref_key_save_login_info", "true");
        }

        try {
            // A stored size below 1, such as 0, is set to the text_size_8 dimension in pixels. Any
            // exception here is ignored, so startup continues.
            if (PreferenceUtils.instance(this).getIntPreference("pref_key_subtitle_font_size") < 1){
                PreferenceUtils.instance(this).setIntPreference("pref_key_subtitle_font_size", (int) getResources().getDimension(R.dimen.text_size_8));
            }
        }catch (Exception e){
        }

        if (Utils.checkForInternet(SplashActivity.this)) {
            // Navigation starts only inside this success callback, so
            // ConnectionHelper.getmInstance() is not used before init has reported success.
            ConnectionHelper.init(this, new ResponseListener<String>() {
                @Override
                public void onSuccess(String success) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both outcomes of the time zone request route the same way, so its
                            // failure never blocks startup; only the token check decides between
                            // login and home.
                            ConnectionHelper.getmInstance().getTimeZone(new ResponseListener<String>() {
                                @Override
                                public void onSuccess(String success) {
                                    if (Utils.isTokenExpired(SplashActivity.this)) {
                                        NavigationUtil.instance(SplashActivity.this).navigateToLogIn();
                                    } else {
                                        NavigationUtil.instance(SplashActivity.this).navigateToHome();
                                    }
                                    mProgressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onFailure(com.zalvozo.api.data.model.Error error) {
                                    mProgressBar.setVisibility(View.GONE);
                                    if (Utils.isTokenExpired(SplashActivity.this)) {
                                        NavigationUtil.instance(SplashActivity.this).navigateToLogIn();
                                    } else {
                                        NavigationUtil.instance(SplashActivity.this).navigateToHome();
                                    }
                                }
                            });
                        }
                    }, 150);
                }

                @Override
                public void onFailure(com.zalvozo.api.data.model.Error error) {
                    mProgressBar.setVisibility(View.GONE);
                    // The activity stays open showing the message, and no retry is attempted.
                    mErrorTextView.setText(error.getMessage());
                }
            });
        } else {
            mProgressBar.setVisibility(View.GONE);
            mErrorTextView.setText(getResources().getString(R.string.errorInternet));
        }
    }
}
