/*
 * Static helpers for display formatting, network and user-agent checks, and session state.
 * isTokenExpired is the one helper with side effects: it reads the stored Token through
 * PreferenceUtils and, based on its expiry and adult field, clears the token and rewrites the
 * adult-content flags. The date helpers use SimpleDateFormat with the device's default locale and
 * time zone, so the same instant can print differently on different devices.
 */
package com.zalvozo.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zalvozo.api.R;
import com.zalvozo.api.data.model.Token;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * The two icon arrays match up to the profile icon. The adult array inserts ic_adult before
     * logout, so logout sits at index 7 there and at index 6 in the other.
     */
    public static int[] menuIconsAdultArray = new int[]{R.drawable.movies, R.drawable.tv_shows, R.drawable.ic_livetv, R.drawable.tv_guide, R.drawable.watchlist, R.drawable.profile, R.drawable.ic_adult, R.drawable.logout};
    public static int[] menuIconsArray = new int[]{R.drawable.movies, R.drawable.tv_shows, R.drawable.ic_livetv, R.drawable.tv_guide, R.drawable.watchlist, R.drawable.profile, R.drawable.logout};

    public static String getFormattedDate(long dateInMilliSec){

        Date date = new Date(dateInMilliSec);
        // Day, abbreviated month name and four-digit year, separated by spaces.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

        return dateFormat.format(date);
    }

    public static String getTimeInTwelveHourseFormat(long timeInMilliSec){
        Calendar calendar = Calendar.getInstance();
        // hh gives 01 to 12 and aa adds the AM/PM marker, so 13:05 prints as 01:05 PM.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        calendar.setTimeInMillis(timeInMilliSec);

        return timeFormat.format(calendar.getTime());
    }

    /**
     * Inserts a comma every three digits. For example, "1234567": the first pass takes 567 and
     * leaves 1234, the second takes 234 and leaves 1, giving "1,234,567".
     */
    public static String getFormattedNumber(String number){

        LogUtil.d(TAG, "#getFormattedNumber :: " + number);
        String formattedNumber = number;

        try {

            long quotient = Long.parseLong(number);
            String lowerGroups = "";

            while(quotient >= 1000) {
                int reminder = (int) (quotient % 1000);
                quotient = (int)(quotient / 1000);

                // each group after the first one is padded to three digits
                String group = reminder >= 100 ? ("" + reminder) : (reminder >= 10 ? ("0" + reminder) : ("00" + reminder));

                if (lowerGroups.isEmpty()) {
                    lowerGroups += group;
                }
                else {
                    lowerGroups = group + "," + lowerGroups;
                }
            }

            // Values under 1000, and all negative values because the loop never runs, come back as
            // the plain parsed number.
            formattedNumber = lowerGroups.isEmpty() ? ("" + quotient) : (quotient + "," + lowerGroups);
            LogUtil.d(TAG, "#getFormattedNumber#formattedNumber :: " + formattedNumber);

        } catch (Exception e){

            // Non-numeric or null input falls back to the original string.
            formattedNumber = number;
            e.printStackTrace();
        }

        return formattedNumber;
    }

    public static boolean checkForInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result depends only on an active network being reported, not on its connected state.
        return (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null);
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Produces text such as "MyApp/1.2 (Linux;Android 13) " with a trailing space; the version
        // reads "?" when the package lookup fails.
        return applicationName + "/" + versionName + " (Linux;" + "Android " + Build.VERSION.RELEASE + ") ";
    }

    /**
     * Returns true for a missing, unparseable or expired token, and on every call also updates the
     * adult flags from the token.
     */
    public static boolean isTokenExpired(Context mContext){

        boolean isTokenExpired = false;

        if(PreferenceUtils.instance(mContext).getToken() != null){

            Token mToken = PreferenceUtils.instance(mContext).getToken();

            LogUtil.e(TAG, "#System.currentTimeMillis() :: " + System.currentTimeMillis());
            LogUtil.e(TAG, "#mToken.getExpire() :: " + mToken.getExpire() * 1000l);

            // getExpire() is in seconds, so it is scaled to milliseconds before the comparison:
            // 1700000000 becomes 1700000000000.
            if(System.currentTimeMillis() > (mToken.getExpire() * 1000l)){

                LogUtil.e(TAG, "Token Expired!!");

                // The expired token is erased, so later getToken calls return null, and adult
                // access is revoked along with it.
                PreferenceUtils.instance(mContext).setStringPreference(Constants.PREF_KEY_TOKEN, "");
                PreferenceUtils.instance(mContext).setBooleanPreference(Constants.PREF_KEY_IS_ADULT_CONTENT_ALLOWED, false);

                isTokenExpired = true;
            }
            else {

                if(mToken.getAdult() == 1){

                    PreferenceUtils.instance(mContext).setBooleanPreference(Constants.PREF_KEY_IS_ADULT_CONTENT_ALLOWED, true);

                } else {

                    PreferenceUtils.instance(mContext).setBooleanPreference(Constants.PREF_KEY_IS_ADULT_CONTENT_ALLOWED, false);

                    // Without adult rights the adult menu is hidden too; the write happens only
                    // when the menu is currently shown.
                    if(PreferenceUtils.instance(mContext).getBooleanPreference(Constants.PREF_KEY_SHOW_ADULT_MENU)){
                        PreferenceUtils.instance(mContext).setBooleanPreference(Constants.PREF_KEY_SHOW_ADULT_MENU, false);
                    }
                }

                // NOT expired
                isTokenExpired = false;
            }

        } else {

            // No usable token means no adult access.
            PreferenceUtils.instance(mContext).setBooleanPreference(Constants.PREF_KEY_IS_ADULT_CONTENT_ALLOWED, false);

            isTokenExpired = true;
        }




        return isTokenExpired;
    }

    public static String parseEpochToDate(long timeInMilli) {

        Date date = new Date(timeInMilli);
        // 24-hour clock with seconds, and the day before the month.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        return formatter.format(date);

    }
}
