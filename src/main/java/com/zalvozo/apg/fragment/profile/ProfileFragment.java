/*
 * Profile and settings screen. onAttach reads stored settings, fills a map of time zones keyed by
 * raw offset and starts the profile request. onCreateView then binds the views for the time zone,
 * subtitle size, adult content and saved login, and the profile callback fills the user fields, so
 * that callback relies on arriving after the views are built. The picker and the font dialog work
 * through shared fields (mSelectedTimeZoneOffset, mSubtitleFontSize) and write the results to
 * preferences. The firstTime flag lets the adult checkbox tell a change made in code from one made
 * by the user.
 */
package com.zalvozo.apg.fragment.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalvozo.apg.R;
import com.zalvozo.apg.fragment.BaseFragment;
import com.zalvozo.apg.utils.NavigationUtil;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.DataHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.Profile;
import com.zalvozo.api.data.model.TimeZone;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    private Context mContext;
    private PreferenceUtils mPreferenceUtils;
    private LinearLayout mUserInfoView;
    private AppCompatTextView mUserName, mAccount, mExpiry, mTimezoneOffset, mSelectedFontSize, mAppVersion;
    private LinearLayout mTimezoneLayout, mActionChangeSubtitleSize;
    /**
     * Zones keyed by raw offset in milliseconds. TreeMap keeps the keys ascending, so the picker
     * lists them from most negative to most positive. Zones that share an offset collapse into one
     * entry, and the ID put last wins.
     */
    private final TreeMap<Integer, TimeZone> timeZoneMap = new TreeMap<>();
    /**
     * Raw offset in milliseconds of the selected zone. It is compared against the int keys of
     * timeZoneMap to pre-check a radio button.
     */
    private double mSelectedTimeZoneOffset;
    private Resources mResources;
    /**
     * Default subtitle size in pixels, from the text_size_14 dimension truncated to int.
     */
    private int text_default;
    /**
     * Current subtitle size in the units that setTextSize and the "px" label use. The font dialog
     * changes it step by step.
     */
    private int mSubtitleFontSize;
    private LinearLayout mAdultContentLayout;
    private AppCompatButton mActionSetAdultPin;
    private CheckBox mAdultContentCheckBox, mSaveLoginInfoCheckbox;
    /**
     * Makes the adult checkbox listener skip one event. If the adult menu is on, getProfile's
     * setChecked(true) fires that event. Otherwise getProfile clears the flag itself.
     */
    private boolean firstTime = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mPreferenceUtils = PreferenceUtils.instance(mContext);
        this.mResources = mContext.getResources();
        // getDimension returns pixels for the current density, and the cast drops the fraction.
        this.text_default = (int) mResources.getDimension(R.dimen.text_size_14);
        this.mSubtitleFontSize = mPreferenceUtils.getIntPreference("pref_key_subtitle_font_size");
        // The map is built before any view exists, so the picker and setTimeZoneOffset can look up
        // offsets from the start.
        getAllTimeZones();
        // Async. Its callback writes to views assigned in onCreateView.
        getProfile();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_profile, container, false);
        setHasOptionsMenu(true);

        initBasicViews(mView);

        this.mUserName = (AppCompatTextView) mView.findViewById(R.id.user_name);
        this.mAccount = (AppCompatTextView) mView.findViewById(R.id.account);
        this.mExpiry = (AppCompatTextView) mView.findViewById(R.id.expiry);

        this.mTimezoneLayout = (LinearLayout) mView.findViewById(R.id.timezone_layout);
        this.mTimezoneOffset = (AppCompatTextView) mView.findViewById(R.id.timezone_offset);
        this.mTimezoneOffset.setOnClickListener(onClickListener);

        this.mActionChangeSubtitleSize = (LinearLayout) mView.findViewById(R.id.action_change_subtitle_size);
        this.mActionChangeSubtitleSize.setOnClickListener(onClickListener);
        this.mSelectedFontSize = (AppCompatTextView) mView.findViewById(R.id.selected_font_size);

        // A stored zone is shown at once. Otherwise the zone is requested, and on success
        // setTimeZoneOffset rereads the preference.
        if (mPreferenceUtils.getStringPreference("pref_key_timezone") != null &&
                !mPreferenceUtils.getStringPreference("pref_key_timezone").isEmpty()) {
            setTimeZoneOffset();
        } else {
            getTimeZone();
        }

        this.mAdultContentLayout = (LinearLayout) mView.findViewById(R.id.adult_content_layout);
        this.mActionSetAdultPin = (AppCompatButton) mView.findViewById(R.id.action_set_adult_pin);
        // When adult content is not allowed, the whole section is hidden and the pin button is
        // disabled and cannot take focus.
        if (mPreferenceUtils.getBooleanPreference("pref_key_is_adult_content_allowed")) {
            this.mAdultContentLayout.setVisibility(View.VISIBLE);
            this.mActionSetAdultPin.setEnabled(true);
            this.mActionSetAdultPin.setFocusable(true);
            this.mActionSetAdultPin.setFocusableInTouchMode(true);
        } else {
            this.mAdultContentLayout.setVisibility(View.GONE);
            this.mActionSetAdultPin.setEnabled(false);
            this.mActionSetAdultPin.setFocusable(false);
            this.mActionSetAdultPin.setFocusableInTouchMode(false);
        }
        this.mActionSetAdultPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdultPinPopUp();
            }
        });
        this.mAdultContentCheckBox = (CheckBox) mView.findViewById(R.id.adult_content_checkbox);
        // A user change to checked, while the adult menu is still off, asks for the pin first. Any
        // other change, whether unchecked or checked while the menu is already on, turns the menu
        // preference off and returns home.
        this.mAdultContentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!firstTime) {
                    if (isChecked && !mPreferenceUtils.getBooleanPreference("pref_key_show_adult_menu")) {
                        showAdultDialogPin();
                    } else {
                        mPreferenceUtils.setBooleanPreference("pref_key_show_adult_menu", false);
                        NavigationUtil.instance(getActivity()).navigateToHome();
                    }
                } else {
                    firstTime = false;
                }
            }
        });
        this.mSaveLoginInfoCheckbox = (CheckBox) mView.findViewById(R.id.save_login_info_checkbox);
        // Only a stored value equal to "true" (ignoring case) checks the box. The listener is
        // attached after this, so the initial setChecked does not write back.
        if (mPreferenceUtils.getStringPreference("pref_key_save_login_info").equalsIgnoreCase("true")) {
            this.mSaveLoginInfoCheckbox.setChecked(true);
        }
        this.mSaveLoginInfoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferenceUtils.setStringPreference("pref_key_save_login_info", isChecked ? "true" : "false");
            }
        });

        this.mUserInfoView = (LinearLayout) mView.findViewById(R.id.user_info_view);
        // INVISIBLE, not GONE, so the section keeps its space until getProfile's success shows it.
        this.mUserInfoView.setVisibility(View.INVISIBLE);

        // A stored size of zero or less falls back to the 14-size dimension. Either way the value
        // is written back, so the preference is positive from here on.
        if (mSubtitleFontSize > 0) {
            this.mSelectedFontSize.setText(mSubtitleFontSize + " px");
            mPreferenceUtils.setIntPreference("pref_key_subtitle_font_size", mSubtitleFontSize);
        } else {
            this.mSelectedFontSize.setText(text_default + " px");
            mSubtitleFontSize = text_default;
            mPreferenceUtils.setIntPreference("pref_key_subtitle_font_size", text_default);
        }

        this.mAppVersion = (AppCompatTextView) mView.findViewById(R.id.app_version);
        this.mAppVersion.setText("App Version : 1.0.7");

        return mView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu removes any options items the host would otherwise show on this
        // screen.
        menu.clear();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the subtitle size row has its own case. The only other view using this listener
            // is the time zone text, so the default branch opens the zone picker.
            switch (v.getId()) {
                case R.id.action_change_subtitle_size:
                    final Dialog mDialog = new Dialog(mContext);
                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setCancelable(true);
                    mDialog.setContentView(R.layout.dialog_font_size);
                    // The layout is set after setContentView so the dialog spans the full width
                    // and wraps its height.
                    mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final AppCompatTextView mPreviewText = (AppCompatTextView) mDialog.findViewById(R.id.preview_text);
                    final LinearLayout mActionMinus = (LinearLayout) mDialog.findViewById(R.id.action_minus);
                    final LinearLayout mActionPlus = (LinearLayout) mDialog.findViewById(R.id.action_plus);
                    final AppCompatTextView mFontSize = (AppCompatTextView) mDialog.findViewById(R.id.font_size);

                    // The plus and minus buttons change mSubtitleFontSize right away. Only
                    // Apply writes the preference and updates the label. A dismissed dialog still
                    // leaves the field changed, so the next dialog opens at that value.
                    mPreviewText.setTextSize(mSubtitleFontSize);
                    mFontSize.setText(mSubtitleFontSize + " px");

                    mActionMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The lower bound 14 and the upper bound 50 stop further steps out of
                            // range. A size already outside them is not clamped.
                            if (mSubtitleFontSize <= 14) {
                                Toast.makeText(mContext, "Minimum Font is selected!!", Toast.LENGTH_SHORT).show();
                            } else {
                                mSubtitleFontSize = mSubtitleFontSize - 1;
                                mFontSize.setText(mSubtitleFontSize + " px");
                                mPreviewText.setTextSize(mSubtitleFontSize);
                            }
                        }
                    });
                    // Long press takes the same single step as a tap. Returning false does not
                    // consume the event.
                    mActionMinus.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mSubtitleFontSize <= 14) {
                                Toast.makeText(mContext, "Minimum Font is selected!!", Toast.LENGTH_SHORT).show();
                            } else {
                                mSubtitleFontSize = mSubtitleFontSize - 1;
                                mFontSize.setText(mSubtitleFontSize + " px");
                                mPreviewText.setTextSize(mSubtitleFontSize);
                            }
                            return false;
                        }
                    });
                    mActionPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mSubtitleFontSize >= 50) {
                                Toast.makeText(mContext, "Maximum Font is selected!!", Toast.LENGTH_SHORT).show();
                            } else {
                                mSubtitleFontSize = mSubtitleFontSize + 1;
                                mFontSize.setText(mSubtitleFontSize + " px");
                                mPreviewText.setTextSize(mSubtitleFontSize);
                            }
                        }
                    });
                    // Mirrors the minus long press with the upper bound 50.
                    mActionPlus.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mSubtitleFontSize >= 50) {
                                Toast.makeText(mContext, "Maximum Font is selected!!", Toast.LENGTH_SHORT).show();
                            } else {
                                mSubtitleFontSize = mSubtitleFontSize + 1;
                                mFontSize.setText(mSubtitleFontSize + " px");
                                mPreviewText.setTextSize(mSubtitleFontSize);
                            }
                            return false;
                        }
                    });

                    // Apply writes the current size and updates the screen label. Closing the
                    // dialog any other way writes nothing.
                    AppCompatButton mActionApply = (AppCompatButton) mDialog.findViewById(R.id.action_apply);
                    mActionApply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPreferenceUtils.setIntPreference("pref_key_subtitle_font_size", mSubtitleFontSize);
                            mSelectedFontSize.setText(mSubtitleFontSize + " px");
                            mDialog.dismiss();
                        }
                    });

                    mDialog.show();
                    break;

                default:
                    // A new dialog with fresh radio buttons is built on each click, so the checked
                    // button always follows mSelectedTimeZoneOffset.
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_timezone);
                    final ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.scrollView);
                    final RadioGroup mRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);

                    // With more than two zones, the scroll view gets a fixed height from
                    // dialog_timezone_scroll_height instead of growing with its content.
                    if (timeZoneMap.size() > 2) {
                        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.dialog_timezone_scroll_height)));
                    }

                    for (Map.Entry<Integer, TimeZone> entry : timeZoneMap.entrySet()) {
                        final TimeZone timeZone = entry.getValue();
                        final RadioButton mRadioButton = new RadioButton(mContext);
                        // The double field is compared by value with the int key. Only an exact
                        // millisecond match pre-checks a button.
                        if (mSelectedTimeZoneOffset == entry.getKey()) {
                            mRadioButton.setChecked(true);
                        } else {
                            mRadioButton.setChecked(false);
                        }
                        mRadioButton.setText(timeZone.getTimeZoneDisplayName());
                        // The button ID is the offset key. The change listener uses checkedId to
                        // look the zone back up in timeZoneMap.
                        mRadioButton.setId(entry.getKey());
                        mRadioButton.setTextColor(getResources().getColor(R.color.white));
                        mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_6));
                        RadioGroup.LayoutParams mLayoutParams =
                                new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        mRadioButton.setLayoutParams(mLayoutParams);
                        mRadioButton.setPadding((int) getResources().getDimension(R.dimen.padding_5),
                                (int) getResources().getDimension(R.dimen.padding_5),
                                (int) getResources().getDimension(R.dimen.padding_5),
                                (int) getResources().getDimension(R.dimen.padding_5));
                        // Focus highlighting lets a button be seen as selected when moving focus,
                        // not only on touch.
                        mRadioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    mRadioButton.setBackgroundColor(getResources().getColor(R.color.menu_item_selected));
                                } else {
                                    mRadioButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            }
                        });
                        mRadioGroup.addView(mRadioButton);
                    }

                    // Picking a button applies the zone at once and closes the dialog. No confirm
                    // step follows.
                    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {

                            LogUtil.e(TAG, "#setOnItemClickListener#checkedId :: " + checkedId);
                            // The field takes the raw offset so that the next picker pre-checks
                            // this zone.
                            mSelectedTimeZoneOffset = checkedId;
                            mTimezoneOffset.setText(timeZoneMap.get(checkedId).getTimeZone());
                            // setTimeZoneOffset later parses this string as a JSON object, so the
                            // model's toString must give that form.
                            mPreferenceUtils.setStringPreference("pref_key_timezone",
                                    timeZoneMap.get(checkedId).toString());
                            try {
                                // checkedId is the offset in milliseconds. TimeUnit truncates
                                // toward zero, so hours and min share its sign.
                                int offset = checkedId;
                                long hours = TimeUnit.MILLISECONDS.toHours(offset);
                                long min = TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours);
                                // Any minute remainder is stored as its share of an hour, with the
                                // hours' sign. For example, 19800000 ms is 5 h 30 min and is stored
                                // as 5.5, 20700000 ms (5 h 45 min) as 5.75, and -16200000 ms
                                // (-4 h 30 min) as -4.5. A zero remainder stores the whole hours alone.
                                if (min > 0) {
                                    mPreferenceUtils.setFloatPreference("pref_key_offset", (float) (hours + min / 60.0));
                                } else if (min < 0) {
                                    mPreferenceUtils.setFloatPreference("pref_key_offset", (float) (hours + min / 60.0));
                                } else {
                                    mPreferenceUtils.setFloatPreference("pref_key_offset", (float) hours);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Dismissing here closes the picker after any change, including the
                            // one from the first selection.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    private void getAllTimeZones() {

        // Every ID the runtime knows is visited, and each becomes a picker entry unless a later ID
        // has the same offset.
        String[] timezones = java.util.TimeZone.getAvailableIDs();
        for (String tzId : timezones) {
            java.util.TimeZone tz = java.util.TimeZone.getTimeZone(tzId);

            // The raw offset leaves out daylight saving, so the keys stay stable across the year.
            int offset = tz.getRawOffset();

            long hours = TimeUnit.MILLISECONDS.toHours(offset);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours);

            // avoid -4:-30 issue
            minutes = Math.abs(minutes);
            String name;
            // Only positive hours get an explicit plus sign. Zero and negative hours print as they
            // are, so an offset of 0 reads "(GMT0:00)".
            if (hours > 0) {
                name = String.format("(GMT+%d:%02d) %s", hours, minutes, tz.getID());
            } else {
                name = String.format("(GMT%d:%02d) %s", hours, minutes, tz.getID());
            }
            TimeZone timeZone = new TimeZone();
            // The model keeps the offset as a double. The map key stays the int offset.
            timeZone.setOffest((double) offset);
            timeZone.setTimeZoneDisplayName(name);
            timeZone.setTimeZone(tz.getID());
            // put replaces any zone already stored at this offset.
            timeZoneMap.put(offset, timeZone);
        }
    }

    private void getTimeZone() {
        // The response string is not used. setTimeZoneOffset works from the stored preference.
        ConnectionHelper.getmInstance().getTimeZone(new ResponseListener<String>() {
            @Override
            public void onSuccess(String success) {
                setTimeZoneOffset();
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                // The row is hidden but keeps its space, so the layout below does not shift.
                mTimezoneLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Parses the stored zone JSON and derives mSelectedTimeZoneOffset from the raw offset of its
     * ID. An unknown ID resolves to GMT, offset 0. If parsing fails, the row is hidden.
     */
    private void setTimeZoneOffset() {
        try {
            String timeZoneStr = mPreferenceUtils.getStringPreference("pref_key_timezone");
            LogUtil.e(TAG, "#getAllTimeZones#timeZoneStr :: " + timeZoneStr);
            TimeZone timeZone = DataHelper.getInstance().getDataFromJSONObject(new JSONObject(timeZoneStr), TimeZone.class);
            this.mTimezoneOffset.setText(timeZone.getTimeZone());
            // Resolving the ID again, rather than reading a stored offset, gives the same raw
            // offset that getAllTimeZones used as the key.
            this.mSelectedTimeZoneOffset = java.util.TimeZone.getTimeZone(timeZone.getTimeZone()).getRawOffset();

        } catch (Exception e) {
            e.printStackTrace();
            mTimezoneLayout.setVisibility(View.INVISIBLE);
        }

        try {
            // Replaces the plain ID with the picker's display name when the offset has an entry.
            this.mTimezoneOffset.setText(timeZoneMap.get((int) this.mSelectedTimeZoneOffset).getTimeZoneDisplayName());
        } catch (Exception e) {

        }
        // If the first try failed, this logs the offset from a previous selection, or 0.
        LogUtil.e(TAG, "#onCreateView#mSelectedTimeZoneOffset :: " + this.mSelectedTimeZoneOffset);
    }

    /**
     * Last step of turning the adult menu on, after showAdultDialogPin has checked the pin.
     * setCancelable(false) means only the two buttons close it.
     */
    private void showAdultContentPopup() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.style_adult_content);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(R.string.adult_content_message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        mPreferenceUtils.setBooleanPreference("pref_key_show_adult_menu", true);
                        // The adult menu preference is set before going home, so the next screen
                        // can read it.
                        NavigationUtil.instance(getActivity()).navigateToHome();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog. The checkbox stays as it is.
                    public void onClick(DialogInterface dialog, int which) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });
        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.adult_content);
        alert.show();
    }

    private void getProfile() {
        // The progress indicator stays up until one of the callbacks hides it while the fragment
        // is added.
        showProgress(true);
        ConnectionHelper.getmInstance().getProfile(new ResponseListener<Profile>() {
            @Override
            public void onSuccess(Profile success) {
                // isAdded guards against a response that arrives after the fragment has left its
                // activity.
                if (isAdded()) {
                    // An expiry of "0" together with account "NO Data" sends the user to login and
                    // finishes the activity. The code below still runs and fills the fields.
                    if (success.getExpire().equalsIgnoreCase("0") &&
                            success.getAccount().equalsIgnoreCase("NO Data")) {
                        NavigationUtil.instance(getActivity()).navigateToLogIn();
                        getActivity().finish();
                    }
                    mUserName.setText(success.getNicename());
                    mAccount.setText(success.getAccount());
                    mExpiry.setText(success.getExpire());

                    // setChecked(true) fires the checkbox listener, which uses up firstTime. With
                    // the menu off, no event fires, so the flag is cleared here instead.
                    if (mPreferenceUtils.getBooleanPreference("pref_key_show_adult_menu")) {
                        mAdultContentCheckBox.setChecked(true);
                    } else {
                        firstTime = false;
                    }
                    mUserInfoView.setVisibility(View.VISIBLE);
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(com.zalvozo.api.data.model.Error error) {
                // Any profile failure sends the user back to login and finishes the current
                // activity.
                if (isAdded()) {
                    showProgress(false);
                    NavigationUtil.instance(getActivity()).navigateToLogIn();
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Changes the adult content PIN. The user must enter the stored PIN, then a new PIN twice.
     */
    private void setAdultPinPopUp() {
        final Dialog dialog = new Dialog(mContext, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_chnage_adult_pin_popup);

        final EditText mOldPin = (EditText) dialog.findViewById(R.id.input_old_pin);
        final EditText mNewPin = (EditText) dialog.findViewById(R.id.input_new_pin);
        final EditText mReenterPin = (EditText) dialog.findViewById(R.id.input_reenter_pin);
        Button action_confirm = (Button) dialog.findViewById(R.id.action_confirm);
        Button action_cancel = (Button) dialog.findViewById(R.id.action_cancel);

        // The tags hold the localized button labels. Nothing in this file reads them back.
        action_confirm.setTag(mContext.getResources().getString(R.string.action_confirm));
        action_cancel.setTag(mContext.getResources().getString(R.string.action_cancel));

        action_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e("DialogHelper", "#setOnClickListener#mOldPin length :: " + mOldPin.getText().length());
                LogUtil.e("DialogHelper", "#setOnClickListener#mNewPin length :: " + mNewPin.getText().length());
                LogUtil.e("DialogHelper", "#setOnClickListener#mReenterPin length :: " + mReenterPin.getText().length());

                // Checks run in order and stop at the first failure, which shows a toast and
                // leaves the dialog open. An empty re-entry shows the same "does not match"
                // message as a mismatch.
                if (mOldPin.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please enter current pin!!", Toast.LENGTH_SHORT).show();
                } else if (!mOldPin.getText().toString().equals(PreferenceUtils.instance(mContext).getStringPreference("pref_key_adult_content_pin"))) {
                    Toast.makeText(mContext, "Please enter correct current pin!!", Toast.LENGTH_SHORT).show();
                } else if (mNewPin.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Please enter new pin!!", Toast.LENGTH_SHORT).show();
                } else if (mReenterPin.getText().toString().isEmpty()) {
                    Toast.makeText(mContext, "Pin does not match!!", Toast.LENGTH_SHORT).show();
                } else if (!mReenterPin.getText().toString().equals(mNewPin.getText().toString())) {
                    Toast.makeText(mContext, "Pin does not match!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The new PIN is saved only after all checks pass, and then the dialog closes.
                    PreferenceUtils.instance(mContext).setStringPreference("pref_key_adult_content_pin", mNewPin.getText().toString());
                    Toast.makeText(mContext, "Pin has been updated!!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Asks for the PIN when the user checks the adult box. A correct PIN leads to the confirmation
     * popup.
     */
    private void showAdultDialogPin() {
        final Dialog dialog = new Dialog(mContext, R.style.style_custom_dialog_full_screen);
        dialog.setContentView(R.layout.dialog_adult_pin_popup);

        final EditText mPinEditText = (EditText) dialog.findViewById(R.id.input_pin);
        Button action_confirm = (Button) dialog.findViewById(R.id.action_confirm);
        Button action_cancel = (Button) dialog.findViewById(R.id.action_cancel);

        action_confirm.setTag(mContext.getResources().getString(R.string.action_confirm));
        action_cancel.setTag(mContext.getResources().getString(R.string.action_cancel));

        action_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text must equal the stored PIN exactly. A wrong PIN keeps the dialog open.
                if (mPinEditText.getText().toString().equals(PreferenceUtils.instance(mContext).getStringPreference("pref_key_adult_content_pin"))) {
                    showAdultContentPopup();
                    dialog.dismiss();
                } else {
                    Toast.makeText(mContext, "Please enter a correct pin!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking fires the checkbox listener with firstTime already false. That takes
                // its else branch, which turns the adult menu preference off and navigates home.
                mAdultContentCheckBox.setChecked(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
