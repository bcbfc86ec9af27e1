/*
 * Static helpers for the guide: formatting a time as 12-hour text, loading an image into a Glide
 * target with a fallback drawable, and turning a compact date-time string into epoch milliseconds.
 */
package com.zalvozo.apg.fragment.tvguide.misc;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BaseTarget;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EPGUtil {
    /**
     * hh is 12-hour with an AM/PM marker, so 13:05 prints as 01:05 followed by the PM marker in
     * the default zone and locale.
     */
    private static final DateTimeFormatter dtfShortTime = DateTimeFormat.forPattern("hh:mm a");

    public static String getShortTime(long timeMillis) {
        return dtfShortTime.print(timeMillis);
    }

    public static void loadImageInto(Context context, String URL, int prefferedWidth, int prefferedHeight, BaseTarget target, int default_poster) {
        // A null target skips the load entirely. The same drawable serves as both placeholder and
        // error image, and override sets the decoded size.
        if (target != null)
            Glide.with(context)
                    .load(URL)
                    .asBitmap()
                    .error(default_poster).placeholder(default_poster).override(prefferedWidth, prefferedHeight).into(target);
    }

    // Parses "yyyyMMddHHmmss" followed by a timezone offset; returns -1 on parse failure
    public static long getTimeInMillisecond(Context mContext, String dateTime) {
        long result = -1;
        try {
            String dateAndTime;
            // Keeps the text up to one character before the sign. For 14 digits, a space and
            // +0100, the sign is at index 15, so the first 14 digits remain. With neither sign,
            // indexOf gives -1 and substring throws, which the catch below handles.
            if (dateTime.contains("+"))
                dateAndTime = dateTime.substring(0, dateTime.indexOf('+') - 1);
            else
                dateAndTime = dateTime.substring(0, dateTime.indexOf('-') - 1);
            String parseDate = dateAndTime.substring(0, 4) + "/"
                    + dateAndTime.substring(4, 6) + "/"
                    + dateAndTime.substring(6, 8);
            String parseTime = dateAndTime.substring(8, 10) + ":"
                    + dateAndTime.substring(10, 12) + ":"
                    + dateAndTime.substring(12);
            String myDate = parseDate + " " + parseTime;
            // The offset after the sign is not used; the text is parsed in the device's default
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            result = sdf.parse(myDate).getTime();
        } catch (ParseException | IndexOutOfBoundsException e) {

        }

        return result;
    }
}
