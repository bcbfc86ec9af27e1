/*
 * Wraps one private SharedPreferences file named by PREF_NAME behind a lazily created singleton,
 * with typed getters and setters that write synchronously through one shared editor. getToken
 * turns the stored token JSON into a Token. clearUserData empties the token, profile and watchlist
 * entries, after which getToken yields null.
 */
package com.zalvozo.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvozo.api.data.connection_helper.DataHelper;
import com.zalvozo.api.data.model.Token;

import org.json.JSONObject;

public class PreferenceUtils {

    public static final String PREF_NAME = "apollogroup_Preference";
    /**
     * Created on the first instance() call and kept from then on. The Context passed on that first
     * call decides which preferences are used, and later Context arguments are ignored.
     */
    private static PreferenceUtils mInstance;
    private Context mContext;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private PreferenceUtils(Context mContext) {
        this.mContext = mContext;
        this.sharedPreferences = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

        this.editor = this.sharedPreferences.edit();
    }

    public static PreferenceUtils instance(Context mContext) {
        if (mInstance == null)
            mInstance = new PreferenceUtils(mContext);

        return mInstance;
    }

    public Token getToken() {
        Token token = null;
        try {
            // An empty stored string makes the JSONObject constructor throw. A missing or cleared
            // token therefore ends in the catch and returns null, just like any other parse
            // failure.
            token = DataHelper.getInstance().getDataFromJSONObject(new JSONObject(getStringPreference(Constants.PREF_KEY_TOKEN)), Token.class);

        } catch (Exception e) {

        }

        return token;
    }

    public void clearUserData() {
        setStringPreference(Constants.PREF_KEY_TOKEN, "");
        setStringPreference(Constants.PREF_KEY_PROFILE, "");
        setStringPreference(Constants.PREF_KEY_WATCHLIST, "");
    }

    public void setStringPreference(String preferenceKey, String preferenceValue) {

        // commit() writes to storage before returning, so the next read sees the new value.
        this.editor.putString(preferenceKey, preferenceValue).commit();
    }

    public String getStringPreference(String preferenceKey) {

        // A missing key reads as "", the same value clearUserData writes.
        return this.sharedPreferences.getString(preferenceKey,
                "");

    }

    public void setBooleanPreference(String preferenceKey, Boolean preferenceValue) {

        this.editor.putBoolean(preferenceKey, preferenceValue).commit();
    }

    public Boolean getBooleanPreference(String preferenceKey) {

        return this.sharedPreferences.getBoolean(preferenceKey,
                false);

    }

    public void setIntPreference(String preferenceKey, int preferenceValue) {

        this.editor.putInt(preferenceKey, preferenceValue).commit();
    }

    public int getIntPreference(String preferenceKey) {

        // -1 marks a missing key, so a stored -1 cannot be told apart from no value.
        int defaultPreferenceValue = -1;

        return this.sharedPreferences.getInt(preferenceKey,
                defaultPreferenceValue);

    }

    public void setFloatPreference(String preferenceKey, float preferenceValue) {

        this.editor.putFloat(preferenceKey, preferenceValue).commit();
    }

    public float getFloatPreference(String preferenceKey) {

        // A missing float key reads as 0.
        float defaultPreferenceValue = 0;

        return this.sharedPreferences.getFloat(preferenceKey,
                defaultPreferenceValue);

    }

}
