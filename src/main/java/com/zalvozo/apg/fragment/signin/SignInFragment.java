/*
 * Shows a sign-in form with name and password fields, prefills both from stored preferences, and
 * on a login button tap checks that both are non-empty before calling ConnectionHelper.login. The
 * callAPI flag lets only one request run at a time: it is cleared before the call and set again in
 * both the success and failure callbacks. On success the entered name and password are stored when
 * the pref_key_save_login_info preference equals "true" ignoring case, the progress indicator is
 * hidden and, if the fragment is still attached, the app navigates home. On failure the error
 * message is shown in a toast.
 */
package com.zalvozo.apg.fragment.signin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.BaseFragment;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.Token;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

public class SignInFragment extends BaseFragment {
    private static final String TAG = SignInFragment.class.getSimpleName();
    private EditText mInputName;
    private EditText mInputPassword;
    private TextInputLayout mInputNameLayout;
    private TextInputLayout mInputPasswordLayout;
    /**
     * True while no login request is running; the click handler returns early while it is false.
     */
    private boolean callAPI = true;
    private AppCompatButton actionLogin;

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.e(TAG, "#onCreateView");
        View mView = inflater.inflate(R.layout.fragment_signin, container, false);
        initBasicViews(mView);
        mInputName = (EditText) mView.findViewById(R.id.input_name);
        mInputPassword = (EditText) mView.findViewById(R.id.input_password);
        // A null or empty stored value leaves the field as inflated.
        String savedUserName = PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_username");
        if (savedUserName != null && !savedUserName.isEmpty()) {
            mInputName.setText(savedUserName);
        }
        String savedPassword = PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_password");
        if (savedPassword != null && !savedPassword.isEmpty()) {
            mInputPassword.setText(savedPassword);
        }
        mInputNameLayout = (TextInputLayout) mView.findViewById(R.id.input_layout_name);
        mInputPasswordLayout = (TextInputLayout) mView.findViewById(R.id.input_layout_password);
        actionLogin = (AppCompatButton) mView.findViewById(R.id.action_login);
        actionLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored once the fragment is detached, because getActivity would then
                // return null.
                if (isAdded()) {
                    // skip while a login request is still running
                    if (!validated() || !callAPI) {
                        return;
                    }
                    LogUtil.e(TAG, "#actionLogin");
                    // Cleared before the request, so a second tap during the network call does
                    // nothing until a callback sets it back.
                    callAPI = false;
                    showProgress(true);
                    ConnectionHelper.getmInstance().login(mInputName.getText().toString(), mInputPassword.getText().toString(), new ResponseListener<Token>() {
                        @Override
                        public void onSuccess(Token success) {
                            // Any exception thrown while reading or writing these preferences is
                            // caught, so saving is skipped and the callback still hides progress
                            // and navigates.
                            try {
                                if (PreferenceUtils.instance(getActivity()).getStringPreference("pref_key_save_login_info").equalsIgnoreCase("true")) {
                                    PreferenceUtils.instance(getActivity()).setStringPreference("pref_key_username", mInputName.getText().toString());
                                    PreferenceUtils.instance(getActivity()).setStringPreference("pref_key_password", mInputPassword.getText().toString());
                                }
                            } catch (Exception e) {

                            }
                            showProgress(false);
                            // The user may have left the screen before the answer came
                            if (isAdded())
                                NavigationUtil.instance(getActivity()).navigateToHome();
                            callAPI = true;
                        }

                        @Override
                        public void onFailure(com.zalvozo.api.data.model.Error error) {
                            showProgress(false);
                            if (isAdded())
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            // Reset on failure as well, otherwise the button would ignore every
                            // later tap.
                            callAPI = true;
                        }
                    });
                }
            }
        });
        // The form starts with the progress indicator hidden.
        showProgress(false);
        return mView;
    }

    /**
     * Clears any earlier error on both layouts, then reports only the first empty field by toast.
     * An empty name shows errorEmailField without checking the password, and a filled name with an
     * empty password shows errorPasswordField. Returns true only when both are non-empty; for
     * example name "a" with password "" returns false.
     */
    private boolean validated() {
        mInputNameLayout.setErrorEnabled(false);
        mInputNameLayout.setError("");
        mInputPasswordLayout.setErrorEnabled(false);
        mInputPasswordLayout.setError("");
        boolean validated = false;
        String username = mInputName.getText().toString();
        String password = mInputPassword.getText().toString();
        if (username != null && !username.isEmpty()) {
            if (password != null && !password.isEmpty()) {
                validated = true;
            } else {
                Toast.makeText(getActivity(), getString(R.string.errorPasswordField), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.errorEmailField), Toast.LENGTH_SHORT).show();
        }
        return validated;
    }
}
