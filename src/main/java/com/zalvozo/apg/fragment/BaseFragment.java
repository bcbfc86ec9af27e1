/*
 * Finds a progress bar and an error panel in a layout and toggles them from any thread.
 * initBasicViews must run first with the inflated view. Each show method then posts its change
 * through the activity's runOnUiThread, and does nothing when the fragment has no activity. The
 * error panel comes in three forms: with a retry button wired to a callback, with the button
 * hidden, or as a plain visibility toggle.
 */
package com.zalvozo.apg.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalvozo.apg.R;
import com.zalvozo.apg.interfaces.ErrorCallback;

public class BaseFragment extends Fragment {

    private ProgressBar mProgressBar;
    private RelativeLayout errorLayout;
    private AppCompatTextView mErrorText;
    private AppCompatButton mActionTryAgain;

    public void initBasicViews(View view) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorLayout = (RelativeLayout) view.findViewById(R.id.errorLayout);
        mErrorText = (AppCompatTextView) view.findViewById(R.id.error_text);
        mActionTryAgain = (AppCompatButton) view.findViewById(R.id.action_try_again);
    }

    public void showProgress(final boolean show) {

        // getActivity is null when the fragment is detached, and the update is then dropped, not
        // queued.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Shows the button again, as the two-argument form hides it.
     */
    public void showErrorView(final boolean show, final String title, final ErrorCallback mErrorCallback) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                    // The text and the button are used without null checks, so initBasicViews must
                    // have found them first.
                    mErrorText.setText(title);
                    // Retry hides the error panel and shows the progress bar before calling the
                    // callback, so the spinner is visible while the retry runs.
                    mActionTryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showErrorView(false);
                            showProgress(true);
                            mErrorCallback.onRetryClicked();
                        }
                    });

                    mActionTryAgain.setVisibility(View.VISIBLE);
                    // Making the button focusable and requesting focus lets key navigation land on
                    // it at once.
                    mActionTryAgain.setFocusable(true);
                    mActionTryAgain.requestFocus();
                }
            });
        }
    }

    public void showErrorView(final boolean show, final String title) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                    mErrorText.setText(title);
                    // Hiding the button and turning off its focusability keeps focus off a retry
                    // that has no callback in this form. A listener set by an earlier call stays
                    // attached but cannot be clicked while the button is gone.
                    mActionTryAgain.setVisibility(View.GONE);
                    mActionTryAgain.setFocusable(false);
                }
            });
        }
    }

    /**
     * Changes only the panel's visibility, so the text and the button keep whatever an earlier
     * call set.
     */
    public void showErrorView(final boolean show) {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }
}
