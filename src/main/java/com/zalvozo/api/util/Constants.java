/*
 * Holds the shared constants the app's utility code reads: keys for stored preferences and passed
 * values, fixed messages and defaults, numeric error codes, and request URL templates.
 * PreferenceUtils and Utils use the PREF_KEY_ values as keys into a single preference store.
 * Changing the text of one of those keys changes where the data is saved, and anything already
 * stored under the old text is no longer read. The URL templates hold bracketed placeholders that
 * nothing in this class fills in, so each one must be replaced before a template forms a usable
 * address.
 */
package com.zalvozo.api.util;

/**
 * Only static constants; the class keeps no instance state.
 */
public class Constants {

    /**
     * The stored value is a JSON object that PreferenceUtils.getToken parses into a Token; an
     * empty string here reads back as no token at all.
     */
    public static final String PREF_KEY_TOKEN = "pref_key_token";
    public static final String PREF_KEY_USERNAME = "pref_key_username";
    public static final String PREF_KEY_PASSWORD = "pref_key_password";
    /**
     * Emptied together with the token and watchlist entries by PreferenceUtils.clearUserData.
     */
    public static final String PREF_KEY_PROFILE = "pref_key_profile";
    public static final String PREF_KEY_TIMEZONE = "pref_key_timezone";
    public static final String PREF_KEY_WATCHLIST = "pref_key_watchlist";
    public static final String PREF_KEY_SAVE_LOGIN_INFO = "pref_key_save_login_info";
    public static final String PREF_KEY_DOMAIN = "pref_key_domain";
    public static final String PREF_KEY_SUBTITLES = "pref_key_subtitles";
    public static final String PREF_KEY_SUBTITLE_FONT_SIZE = "pref_key_subtitle_font_size";
    public static final String PREF_KEY_OFFSET = "pref_key_offset";
    /**
     * Rewritten on every Utils.isTokenExpired call, and true only while a stored, unexpired token
     * has its adult field equal to 1.
     */
    public static final String PREF_KEY_IS_ADULT_CONTENT_ALLOWED = "pref_key_is_adult_content_allowed";
    public static final String PREF_KEY_SHOW_ADULT_POPUP = "pref_key_show_adult_popup";
    /**
     * Forced to false by Utils.isTokenExpired whenever a valid token does not allow adult content.
     */
    public static final String PREF_KEY_SHOW_ADULT_MENU = "pref_key_show_adult_menu";
    public static final String PREF_KEY_ADULT_CONTENT_PIN = "pref_key_adult_content_pin";
    public static final String PREF_KEY_ACCEPTED_PRIVACY_POLICY = "pref_key_accepted_privacy_policy";
    /**
     * These KEY_ values follow the same naming style as the preference keys, but neither
     * PreferenceUtils nor Utils reads them.
     */
    public static final String KEY_NAV_TYPE = "key_nav_type";
    public static final String KEY_DATA_TYPE = "key_data_type";
    public static final String KEY_ID = "key_id";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_IS_WATCHLIST = "key_is_watchlist";
    public static final String KEY_GENRE = "key_genre";
    public static final String KEY_IMAGE_URL = "key_image_url";
    public static final String KEY_CODE = "key_code";

    public static final String NO_RESULTS = "NO RESULTS";
    public static final String DEFAULT_DOMAIN = "streamhost.example";
    public static final String DEFAULT_PIN = "123456";
    public static final String ERROR_GENERIC_MESSAGE = "oops something went wrong!!";

    /**
     * Numeric error codes are identified only by their constant names, and every value here is
     * distinct.
     */
    public static final int ERROR_MEMBERSHIP_EXPIRED = 3;
    public static final int ERROR_SLOTS_FULL = 6;
    public static final int ERROR_ALREADY_LOGGED_IN = 12;
    public static final int ERROR_GENERIC = 11100;
    public static final int ERROR_SERVER = 222200;

    //=======================================================================================================
    //                                              URLS
    //=======================================================================================================

    public static final String API_GET_TIMEZONE = "https://api.[DOMAIN]/myip.php";
    /**
     * The only template with no placeholder: a fixed address of a plain text file.
     */
    public static final String API_GET_DOMAIN = "https://raw.githubusercontent.com/example-owner/example-repo/master/domain.txt";
    /**
     * Shares the info/<id>.json path shape with the detail templates below but takes a generic
     * [ID].
     */
    public static final String API_ADULT_MOVIE_LIST = "https://[json].[DOMAIN]/info/[ID].json";
    /**
     * The search templates stop right after "search=", so the query text is appended as-is after
     * the equals sign.
     */
    public static final String API_SEARCH_CHANNEL = "https://[json].[DOMAIN]/search.php?type=livetv&search=";
    public static final String API_SEARCH_MOVIE = "https://[json].[DOMAIN]/search.php?type=movie&search=";
    public static final String API_SEARCH_TV_SHOW = "https://[json].[DOMAIN]/search.php?type=tv&search=";
    /**
     * The movie and TV show detail templates are the same text, and both take [IMDB_ID].
     */
    public static final String API_MOVIE_DETAILS = "https://[json].[DOMAIN]/info/[IMDB_ID].json";
    public static final String API_TV_SHOW_DETAILS = "https://[json].[DOMAIN]/info/[IMDB_ID].json";
    /**
     * Email and password are both placed in the query string as placeholders.
     */
    public static final String API_LOGIN = "https://api.[DOMAIN]/login/?email=[EMAIL]&password=[PASSWORD]";
    public static final String API_LOG_OUT = "https://api.[DOMAIN]/logout/?token=[TOKEN]";
    public static final String API_PROFILE = "https://api.[DOMAIN]/account/?&token=[TOKEN]";
    public static final String API_WATCHLIST = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]";
    /**
     * Add and remove differ only in the watchlist=add or watchlist=remove value. Movie and show
     * entries are keyed by IMDB id plus season and episode, while the channel versions below take
     * a channel id instead.
     */
    public static final String API_ADD_TO_WATCHLIST_MOVIE_TV_SHOW = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=add&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
    public static final String API_REMOVE_WATCHLIST_MOVIE_TV_SHOW = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=remove&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
    public static final String API_ADD_TO_WATCHLIST_CHANNEL = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=add&channel=[CHANNEL_ID]";
    public static final String API_REMOVE_WATCHLIST_CHANNEL = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=remove&channel=[CHANNEL_ID]";
    /**
     * [CATEGORY_ID] names the JSON file under list/livetv.
     */
    public static final String API_LIVE_TV_LIST = "https://[json].[DOMAIN]/list/livetv/[CATEGORY_ID].json";
    public static final String API_PLAY_CHANNEL = "https://api.[DOMAIN]/play/?token=[TOKEN]&channel=[CHANNEL_ID]";
    /**
     * Same text as API_PLAY_CHANNEL.
     */
    public static final String API_CHANNEL_STREAM = "https://api.[DOMAIN]/play/?token=[TOKEN]&channel=[CHANNEL_ID]";
    /**
     * Ends at "ids=", so channel ids are appended directly after it.
     */
    public static final String API_EPG_MULTIPLE_CHANNEL = "https://[json].[DOMAIN]/epg.php?ids=";
    /**
     * The single-channel guide is an XML file from the static host, not JSON.
     */
    public static final String API_EPG_SINGLE_CHANNEL = "https://static.[DOMAIN]/guide/[CHANNEL_ID].xml";
    /**
     * The three top-menu templates differ only in the list segment: livetv, movie or tv.
     */
    public static final String API_LIVE_TV_TOP_MENU = "https://[json].[DOMAIN]/list/livetv/menu.json";
    public static final String API_MOVIES_TOP_MENU = "https://[json].[DOMAIN]/list/movie/menu.json";
    public static final String API_TV_SHOW_TOP_MENU = "https://[json].[DOMAIN]/list/tv/menu.json";
    public static final String API_MOVIE_LIST = "https://[json].[DOMAIN]/list/movie/[ID].json";
    public static final String API_TV_SHOW_LIST = "https://[json].[DOMAIN]/list/tv/[ID].json";
    /**
     * Same text as API_SHOW_STREAM.
     */
    public static final String API_PLAY_MOVIE_TV_SHOW = "https://api.[DOMAIN]/play/?token=[TOKEN]&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
    /**
     * Subtitle templates use the subs host, and the TV show version adds season and episode.
     */
    public static final String API_MOVIE_SUBTITLE = "https://subs.[DOMAIN]/?imdb=[IMDB_ID]";
    public static final String API_TVSHOW_SUBTITLE = "https://subs.[DOMAIN]/?imdb=[IMDB_ID]&season=[SEASON]&episode=[EPISODE]";
    /**
     * Fixes season and episode at 0 instead of taking placeholders, unlike API_SHOW_STREAM.
     */
    public static final String API_MOVIE_STREAM = "https://api.[DOMAIN]/play/?token=[TOKEN]&imdb=[IMDB]&season=0&episode=0";
    public static final String API_SHOW_STREAM = "https://api.[DOMAIN]/play/?token=[TOKEN]&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
}
