/*
 * Wraps the app's requests to its content backend, covering session, catalogue, watch list,
 * playback, subtitle, guide and search calls. Each request method fills placeholders in a URL
 * template, runs it through AsyncTaskUtil, and reports a parsed model or an Error to its
 * ResponseListener. init creates the single shared instance, and the constructor resolves
 * API_DOMAIN from preferences or from a download before it reports back, so callers should wait
 * for init's listener before making requests. Session data lives in PreferenceUtils: login stores
 * the token JSON, and later requests read the token and host prefix from getToken. Most JSON
 * handlers turn a body with an error key into an Error carrying the server's code and message, and
 * turn any parse failure into the generic error.
 */
package com.zalvozo.api.data.connection_helper;

import android.content.Context;
import android.net.Uri;

import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.model.AdultMovieEpisode;
import com.zalvozo.api.data.model.AdultMovieListResponse;
import com.zalvozo.api.data.model.EPGProgram;
import com.zalvozo.api.data.model.EPGResponse;
import com.zalvozo.api.data.model.EPGResponseList;
import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.LiveTVListResponse;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.MovieListResponse;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.Profile;
import com.zalvozo.api.data.model.SeasonEpisode;
import com.zalvozo.api.data.model.StreamResponse;
import com.zalvozo.api.data.model.Token;
import com.zalvozo.api.data.model.TopMenu;
import com.zalvozo.api.data.model.TvShowDetailsResponse;
import com.zalvozo.api.data.model.TvShowListResponse;
import com.zalvozo.api.util.Constants;
import com.zalvozo.api.util.LogUtil;
import com.zalvozo.api.util.PreferenceUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectionHelper {
    private static final String TAG = ConnectionHelper.class.getSimpleName();
    /**
     * Element and attribute names that getSingleChannelEPG matches, ignoring case, while it
     * pull-parses a guide XML document.
     */
    private static final String TAG_PROGRAMME = "programme";
    private static final String TAG_TITLE = "title";
    private static final String TAG_DESC = "desc";
    private static final String ATTRIBUTE_START = "start";
    private static final String ATTRIBUTE_STOP = "stop";
    private static final String ATTRIBUTE_CHANNEL = "channel";
    /**
     * Set by the constructor before any network work starts, and cleared again when the domain
     * lookup fails so that a later init builds a fresh instance.
     */
    private static ConnectionHelper mInstance;
    private Context mContext;
    private PreferenceUtils mPreferenceUtils;
    /**
     * Base domain that every request template puts in place of its domain placeholder. The
     * constructor loads it from the stored preference, and getDomain overwrites it when it
     * downloads a new value.
     */
    private String API_DOMAIN;
    // 1 while the stream request is retried after signing in again
    private int mAutoLogin = 0;

    /**
     * Registers itself as the instance at once, so an init call made while the domain lookup is
     * still running gets the fixed already-initialized message and does not start a second lookup.
     * With a usable stored domain it reports that domain at once. Otherwise it downloads the
     * domain and then looks up the time zone, and the value it reports depends on which of those
     * steps succeeds.
     */
    private ConnectionHelper(Context mContext, ResponseListener<String> mStringResponseListener) {
        LogUtil.e(TAG, "#ConnectionHelper");
        mInstance = this;
        this.mContext = mContext;
        this.mPreferenceUtils = PreferenceUtils.instance(mContext);
        API_DOMAIN = mPreferenceUtils.getStringPreference("pref_key_domain");

        // A null or empty value counts as unset, and so does the fallback value that getDomain
        // stores when the server returns a blank result. Any of these starts a fresh lookup
        // instead of building URLs with it.
        if (API_DOMAIN == null || API_DOMAIN.isEmpty() || API_DOMAIN.length() < 1 || API_DOMAIN.equalsIgnoreCase("media.example"))
            getDomain(new ResponseListener<String>() {
                @Override
                public void onSuccess(String domain) {
                    LogUtil.e(TAG, "#ConnectionHelper#getDomain :: " + domain);
                    // The time zone lookup runs only after the domain is known, because its URL is
                    // built from API_DOMAIN. It also stores the offset preference that getOffset
                    // later appends to the multi-channel guide request.
                    getTimeZone(new ResponseListener<String>() {
                        @Override
                        public void onSuccess(String timeZone) {
                            // On this path the listener gets the time zone string, not the domain.
                            // A first launch with a working lookup therefore reports something
                            // like a zone name, while a launch with a stored domain reports the
                            // domain.
                            mStringResponseListener.onSuccess(timeZone);
                        }

                        @Override
                        public void onFailure(Error error) {
                            // A failed time zone lookup does not fail init, because the domain is
                            // already resolved and stored, so the domain is reported as the
                            // success value.
                            mStringResponseListener.onSuccess(domain);
                        }
                    });
                }

                @Override
                public void onFailure(Error error) {
                    // Clearing the instance lets the next init call construct a new helper and try
                    // the lookup again, instead of getting the already-initialized message with no
                    // domain.
                    mInstance = null;
                    mStringResponseListener.onFailure(error);
                }
            });
        else
            mStringResponseListener.onSuccess(API_DOMAIN);
    }

    /**
     * Returns null until init has run the constructor, and also after a failed domain lookup has
     * cleared the instance.
     */
    public static ConnectionHelper getmInstance() {
        return mInstance == null ? null : mInstance;
    }

    /**
     * Only the first call, or the first call after a failed lookup, builds the helper. Later calls
     * report success with a fixed message rather than the domain, and do not resolve anything
     * again.
     */
    public static void init(Context mContext, ResponseListener<String> mStringResponseListener) {
        LogUtil.e(TAG, "#init");
        if (mInstance == null)
            mInstance = new ConnectionHelper(mContext, mStringResponseListener);
        else
            mStringResponseListener.onSuccess("Already initialized!!");
    }

    /**
     * Rereads the preference instead of trusting the field, and downloads a domain only when the
     * stored value is unusable, which is the only case in which the constructor calls this method.
     */
    private void getDomain(ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#getDomain");

        API_DOMAIN = mPreferenceUtils.getStringPreference("pref_key_domain");
        if (API_DOMAIN == null || API_DOMAIN.isEmpty() || API_DOMAIN.length() < 1 || API_DOMAIN.equalsIgnoreCase("media.example")) {
            // The preference is emptied before the request. A failed lookup therefore leaves it
            // empty, and the next constructor sees it as unset and tries again.
            mPreferenceUtils.setStringPreference("pref_key_domain", "");
            new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
                @Override
                public void onResponseReceived(String jsonString) {
                    LogUtil.e(TAG, "#getDomain#onResponseReceived :: " + jsonString);
                    try {
                        JSONObject responseObject = new JSONObject(jsonString);

                        // getString throws when the response has no result key, and the catch
                        // below turns that into the generic error.
                        API_DOMAIN = responseObject.getString("result");

                        // A blank result is replaced by the fallback value. The constructor's
                        // check treats that value as unset, so the next start looks the domain up
                        // again.
                        if (API_DOMAIN == null || API_DOMAIN.isEmpty())
                            API_DOMAIN = "media.example";

                        // Persisting the domain lets later constructions skip the download,
                        // because they find a usable value in the preference.
                        mPreferenceUtils.setStringPreference("pref_key_domain", API_DOMAIN);
                        LogUtil.e(TAG, "#getDomain#onResponseReceived#API_DOMAIN :: " + API_DOMAIN);
                        mResponseListener.onSuccess(API_DOMAIN);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mResponseListener.onFailure(getGenericError());
                    }
                }

                @Override
                public void onErrorReceived(Error error) {
                    mResponseListener.onFailure(error);
                }
            }).start("https://repo.example/master/domain.txt");
        }

    }

    /**
     * Asks the api host for time zone details and reports the timeZone field on each successful
     * call. It stores the full JSON and the numeric offset only when no time zone string is stored
     * yet, so the first stored value is kept until a failure clears it.
     */
    public void getTimeZone(ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#getTimeZone");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                LogUtil.e(TAG, "#getTimeZone#onResponseReceived :: " + jsonString);
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    // The null case and the empty case store the same things. A non-empty stored
                    // string leaves both preferences as they are, even when the new response
                    // differs.
                    if (mPreferenceUtils.getStringPreference("pref_key_timezone") == null) {
                        mPreferenceUtils.setStringPreference("pref_key_timezone", jsonString);
                        // The offset is read as a double and narrowed to float, because getOffset
                        // reads it back through getFloatPreference.
                        mPreferenceUtils.setFloatPreference("pref_key_offset", (float) responseObject.getDouble("offest"));
                    } else if (mPreferenceUtils.getStringPreference("pref_key_timezone").isEmpty()) {
                        mPreferenceUtils.setStringPreference("pref_key_timezone", jsonString);
                        mPreferenceUtils.setFloatPreference("pref_key_offset", (float) responseObject.getDouble("offest"));
                    }

                    // The time zone is reported even when the stored preferences were left
                    // unchanged. A missing timeZone key throws and goes to the catch.
                    mResponseListener.onSuccess(responseObject.getString("timeZone"));

                } catch (Exception e) {
                    e.printStackTrace();

                    // Any parse failure resets both preferences. The next successful call stores
                    // fresh values, and until then getOffset appends a zero offset, shown as
                    // "&offset=0.0" because Java prints a float zero that way.
                    mPreferenceUtils.setStringPreference("pref_key_timezone", "");
                    mPreferenceUtils.setFloatPreference("pref_key_offset", 0f);
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                // A network failure resets only the offset and leaves any stored time zone string
                // as it is.
                mPreferenceUtils.setFloatPreference("pref_key_offset", 0f);
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/myip.php";
        // API_DOMAIN must already be set here, which init's flow makes sure of before its listener
        // reports success.
        API = API.replace("[DOMAIN]", API_DOMAIN);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Sends the credentials to the login endpoint and parses a successful body into a Token. It
     * updates the adult-content flags from that token and stores the raw JSON under the token
     * preference, which later requests read through mPreferenceUtils.getToken(). The stored token
     * is emptied on every outcome before any new value is saved.
     */
    public void login(String email, String password, ResponseListener<Token> mResponseListener) {
        LogUtil.e(TAG, "#login");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {

            @Override
            public void onResponseReceived(String jsonString) {
                // The old token is dropped as soon as any body arrives, so a server-side error or
                // a parse failure leaves no earlier session in place.
                mPreferenceUtils.setStringPreference("pref_key_token", "");

                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    // A body with an error key becomes an Error with the server's numeric code. A
                    // missing code makes getInt throw, which ends in the generic error instead.
                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else {
                        Token token = DataHelper.getInstance().getDataFromJSONObject(responseObject, Token.class);

                        // A value of exactly 1 allows adult content. Any other value disallows it
                        // and also switches off the show-adult-menu preference when that was on,
                        // so both flags agree with the new account.
                        if (token.getAdult() == 1)
                            mPreferenceUtils.setBooleanPreference("pref_key_is_adult_content_allowed", true);
                        else {
                            mPreferenceUtils.setBooleanPreference("pref_key_is_adult_content_allowed", false);
                            if (mPreferenceUtils.getBooleanPreference("pref_key_show_adult_menu"))
                                mPreferenceUtils.setBooleanPreference("pref_key_show_adult_menu", false);
                        }

                        // The raw response text is stored only after the adult flags are set, and
                        // the caller gets the parsed Token. Requests made later read this stored
                        // session back through getToken.
                        mPreferenceUtils.setStringPreference("pref_key_token", jsonString);

                        mResponseListener.onSuccess(token);
                    }

                } catch (Exception e) {
                    // A mapping failure leaves the session empty, as the earlier clear does for
                    // server errors.
                    mPreferenceUtils.setStringPreference("pref_key_token", "");
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                // A network failure also clears the token, so a failed login always ends signed
                // out.
                mPreferenceUtils.setStringPreference("pref_key_token", "");
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/login/?email=[EMAIL]&password=[PASSWORD]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        // Uri.encode escapes reserved characters so that the values cannot break the query. For
        // example, a password of a&b is sent as a%26b instead of splitting into a second
        // parameter.
        API = API.replace("[EMAIL]", Uri.encode(email));
        API = API.replace("[PASSWORD]", Uri.encode(password));

        mAsyncTaskUtil.start(API);
    }

    /**
     * Tells the server the session has ended. Any body that arrives, whether success, server error
     * or unparsable, empties the stored token, while a network failure leaves it in place.
     */
    public void logOut(ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#logOut");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {

            @Override
            public void onResponseReceived(String jsonString) {
                // The token is emptied before parsing, so the local session ends whatever the
                // server answers.
                mPreferenceUtils.setStringPreference("pref_key_token", "");
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else {
                        mPreferenceUtils.setStringPreference("pref_key_token", "");
                        // On success the listener gets the raw response text, not a parsed model.
                        mResponseListener.onSuccess(jsonString);
                    }

                } catch (Exception e) {
                    mPreferenceUtils.setStringPreference("pref_key_token", "");
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/logout/?token=[TOKEN]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches the account details for the stored token and maps them to Profile. Each response
     * empties the cached profile first, and only a successful body is stored back as raw JSON.
     */
    public void getProfile(ResponseListener<Profile> mResponseListener) {
        LogUtil.e(TAG, "#getProfile");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {

            @Override
            public void onResponseReceived(String jsonString) {
                mPreferenceUtils.setStringPreference("pref_key_profile", "");
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else {
                        mPreferenceUtils.setStringPreference("pref_key_profile", jsonString);
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, Profile.class));
                    }

                } catch (Exception e) {
                    // Parse failures and network failures both leave the profile cache empty, so
                    // no earlier profile stays cached after a failed refresh.
                    mPreferenceUtils.setStringPreference("pref_key_profile", "");
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mPreferenceUtils.setStringPreference("pref_key_profile", "");
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/account/?&token=[TOKEN]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches the movie category menu and maps the whole body to TopMenu. The list, menu,
     * show-details, search and multi-channel guide requests all pass true as AsyncTaskUtil's
     * second argument, while getMovieDetails and the api-host requests use the one-argument form.
     */
    public void getMoviesMenu(ResponseListener<TopMenu> mResponseListener) {
        LogUtil.e(TAG, "#getMoviesMenu");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {

            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, TopMenu.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/list/movie/menu.json";
        // The first host label comes from the token's json field when a session exists, and is
        // "json" otherwise. With a json value of abc, for example, the host becomes abc followed
        // by the resolved domain.
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches one movie category, using id as the JSON file name, and maps the whole body to
     * MovieListResponse.
     */
    public void getMovieList(String id, ResponseListener<MovieListResponse> adultMovieListResponseListener) {
        LogUtil.e(TAG, "#getMovieList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        adultMovieListResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        adultMovieListResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, MovieListResponse.class));

                } catch (Exception e) {
                    adultMovieListResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                adultMovieListResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/list/movie/[ID].json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API.replace("[ID]", id);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Uses the same info path as the detail requests, but maps the whole body to
     * AdultMovieListResponse instead of its result child.
     */
    public void getAdultMovieList(String id, ResponseListener<AdultMovieListResponse> adultMovieListResponseListener) {
        LogUtil.e(TAG, "#getAdultMovieList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        adultMovieListResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        adultMovieListResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, AdultMovieListResponse.class));

                } catch (Exception e) {
                    adultMovieListResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                adultMovieListResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/info/[ID].json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API.replace("[ID]", id);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches one movie's info document and maps only its result object to Movie. When result is
     * missing, getJSONObject throws and the caller gets the generic error.
     */
    public void getMovieDetails(String id, ResponseListener<Movie> mResponseListener) {
        LogUtil.e(TAG, "#getMovieDetails");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {

            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject.getJSONObject("result"), Movie.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://[json].[DOMAIN]/info/[IMDB_ID].json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API.replace("[IMDB_ID]", id);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches the TV category menu and maps the whole body to TopMenu, in the same way as the
     * movie menu.
     */
    public void getTvShowMenu(ResponseListener<TopMenu> mResponseListener) {
        LogUtil.e(TAG, "#getTvShowMenu");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, TopMenu.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/list/tv/menu.json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches one TV category by id and maps the whole body to TvShowListResponse.
     */
    public void getTvShowList(String id, ResponseListener<TvShowListResponse> mResponseListener) {
        LogUtil.e(TAG, "#getTvShowList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, TvShowListResponse.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/list/tv/[ID].json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API.replace("[ID]", id);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Reads the same info path as getMovieDetails, but maps the result object to
     * TvShowDetailsResponse.
     */
    public void getShowDetails(String id, ResponseListener<TvShowDetailsResponse> mResponseListener) {
        LogUtil.e(TAG, "#getShowDetails");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject.getJSONObject("result"), TvShowDetailsResponse.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/info/[IMDB_ID].json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API.replace("[IMDB_ID]", id);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches the live TV category menu and maps it to TopMenu.
     */
    public void getLiveTVMenu(ResponseListener<TopMenu> mResponseListener) {
        LogUtil.e(TAG, "#getLiveTVMenu");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, TopMenu.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/list/livetv/menu.json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        mAsyncTaskUtil.start(API);
    }

    /**
     * Fetches the channels of one live TV category, using categoryId as the file name, and maps
     * them to LiveTVListResponse.
     */
    public void getLiveTvList(String categoryId, ResponseListener<LiveTVListResponse> mResponseListener) {
        LogUtil.e(TAG, "#getLiveTvList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, LiveTVListResponse.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/list/livetv/[CATEGORY_ID].json";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API.replace("[CATEGORY_ID]", categoryId);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Loads the watch list for the stored token. A successful body is cached whole under the
     * watchlist preference, and only its result string is passed to the listener. Failures leave
     * any earlier cached copy untouched.
     */
    public void getWatchList(ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#getWatchList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else {
                        mPreferenceUtils.setStringPreference("pref_key_watchlist", jsonString);
                        mResponseListener.onSuccess(responseObject.getString("result"));
                    }

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        mAsyncTaskUtil.start(API);
    }

    /**
     * Adds a movie through the same endpoint that episodes use, with season and episode both fixed
     * at 0.
     */
    public void addMovieToWatchList(String imdbID, ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#addMovieToWatchList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);


                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(responseObject.getString("result"));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=add&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        API = API.replace("[IMDB]", imdbID);
        // The zero season and episode are the same values that removeFromWatchList sends for movie
        // and TV show entries.
        API = API.replace("[SEASON]", "0");
        API = API.replace("[EPISODE]", "0");

        mAsyncTaskUtil.start(API);
    }

    /**
     * Adds a specific episode. The season and episode strings go into the URL exactly as given, so
     * they must already be safe to put in a query.
     */
    public void addTvShowToWatchList(String imdbID, String season, String episode, ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#addTvShowToWatchList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);


                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(responseObject.getString("result"));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=add&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        API = API.replace("[IMDB]", imdbID);
        API = API.replace("[SEASON]", season);
        API = API.replace("[EPISODE]", episode);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Adds a live channel by its id, using the channel form of the watch list endpoint, which has
     * no imdb or episode fields.
     */
    public void addChannelToWatchList(String channel, ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#addChannelToWatchList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(responseObject.getString("result"));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=add&channel=[CHANNEL_ID]";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        API = API.replace("[CHANNEL_ID]", channel);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Removes an entry. Movies and TV shows share the imdb form with season and episode 0, and
     * live TV uses the channel form with id as the channel id.
     */
    public void removeFromWatchList(Type mType, String id, ResponseListener<String> mResponseListener) {
        LogUtil.e(TAG, "#removeFromWatchList");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(responseObject.getString("result"));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });

        String API = "";

        switch (mType) {
            case MOVIE:
            case TVSHOW:
                API = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=remove&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
                API = API.replace("[IMDB]", id);
                API = API.replace("[SEASON]", "0");
                API = API.replace("[EPISODE]", "0");
                break;
            case LIVETV:
                API = "https://api.[DOMAIN]/watchlist/?token=[TOKEN]&watchlist=remove&channel=[CHANNEL_ID]";
                API = API.replace("[CHANNEL_ID]", id);
                break;
        }

        // The domain and the token are filled in after the switch because both templates contain
        // those placeholders.
        API = API.replace("[DOMAIN]", API_DOMAIN);

        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        mAsyncTaskUtil.start(API);
    }

    /**
     * Builds a play request from mType and the runtime class of playObject, and picks the title
     * the player shows. The casts throw ClassCastException right away if playObject does not match
     * mType, for example a LiveTV passed with MOVIE. A successful response becomes a PlayItem.
     */
    public void getStreamURL(Type mType, Object playObject, ResponseListener<PlayItem> mResponseListener) {
        LogUtil.e(TAG, "#getStreamURL :: " + mType.getValue());
        String API = "";
        String mPlayTitle = "";
        switch (mType) {
            case MOVIE:
                API = "https://api.[DOMAIN]/play/?token=[TOKEN]&imdb=[IMDB]&season=0&episode=0";
                API = API.replace("[IMDB]", ((Movie) playObject).getImdb());
                mPlayTitle = ((Movie) playObject).getTitle();
                break;
            case TVSHOW:
                // TV shows accept two kinds of item. SeasonEpisode supplies its own imdb id,
                // season and episode, while AdultMovieEpisode is handled in the branch below.
                if (playObject instanceof SeasonEpisode) {
                    API = "https://api.[DOMAIN]/play/?token=[TOKEN]&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
                    API = API.replace("[IMDB]", ((SeasonEpisode) playObject).getImdb());
                    API = API.replace("[SEASON]", ((SeasonEpisode) playObject).getSeason());
                    API = API.replace("[EPISODE]", ((SeasonEpisode) playObject).getEpisode());
                    mPlayTitle = ((SeasonEpisode) playObject).getTitle();
                } else if (playObject instanceof AdultMovieEpisode) {
                    API = "https://api.[DOMAIN]/play/?token=[TOKEN]&imdb=[IMDB]&season=[SEASON]&episode=[EPISODE]";
                    // For this kind the imdb parameter is a fixed literal. The item is identified
                    // by getMainId in the season slot and getId in the episode slot, and its name
                    // becomes the title.
                    API = API.replace("[IMDB]", "tt6969696");

                    API = API.replace("[SEASON]", ((AdultMovieEpisode) playObject).getMainId());
                    API = API.replace("[EPISODE]", ((AdultMovieEpisode) playObject).getId());
                    mPlayTitle = ((AdultMovieEpisode) playObject).getName();
                }
                break;
            case LIVETV:
                API = "https://api.[DOMAIN]/play/?token=[TOKEN]&channel=[CHANNEL_ID]";
                API = API.replace("[CHANNEL_ID]", ((LiveTV) playObject).getId());
                // For live TV the player title is the channel's current guide entry, not the
                // channel's name.
                mPlayTitle = ((LiveTV) playObject).getEpgNow();
                break;
        }

        API = API.replace("[DOMAIN]", API_DOMAIN);
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[TOKEN]", mPreferenceUtils.getToken().getToken());

        // The anonymous callback below can only capture an effectively final local variable, and
        // mPlayTitle is reassigned in the switch, so it is copied here.
        String mPlayerTitle = mPlayTitle;

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                // The shared flag is read and reset at the start of every response. For example, a
                // first response with code 6 sees 0 and logs in again. The retry's response then
                // sees 1, resets the flag to 0, and reports a second code 6 instead of looping.
                int autoLogin = mAutoLogin;
                mAutoLogin = 0;
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error")) {
                        // Error code 6: session expired, log in again with the saved credentials and retry once
                        if (autoLogin == 0 && responseObject.getInt("code") == 6) {
                            // The saved credentials are read from the username and password
                            // preferences, and the current response is not used for them.
                            String mUserName = PreferenceUtils.instance(mContext).getStringPreference("pref_key_username");
                            String mPassword = PreferenceUtils.instance(mContext).getStringPreference("pref_key_password");

                            // Without both saved values no login is tried, and the original server
                            // error is reported.
                            if (mUserName != null && !mUserName.isEmpty() && mPassword != null && !mPassword.isEmpty())
                                login(mUserName, mPassword, new ResponseListener<Token>() {
                                    @Override
                                    public void onSuccess(Token success) {
                                        // The flag is set just before the retry, so that the
                                        // retry's response sees it and cannot start another login.
                                        mAutoLogin = 1;
                                        getStreamURL(mType, playObject, mResponseListener);
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        // When the login fails, the caller gets the stream's
                                        // original error rather than the login error, taken from
                                        // the captured responseObject.
                                        try {
                                            mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                                        } catch (JSONException e1) {
                                            mResponseListener.onFailure(getGenericError());
                                        }
                                    }
                                });
                            else
                                mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                        } else
                            mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    } else {
                        // The parsed StreamResponse is combined with the type, the item and the
                        // title chosen above. The subtitles attached come from the preference that
                        // getSubtitle fills, so a getSubtitle call that finished first supplies
                        // them, and an empty string is attached otherwise.
                        PlayItem playItem = new PlayItem(mType, playObject, mPlayerTitle, DataHelper.getInstance().getDataFromJSONObject(responseObject, StreamResponse.class));
                        playItem.setSubtitles(mPreferenceUtils.getStringPreference("pref_key_subtitles"));
                        mResponseListener.onSuccess(playItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        });
        mAsyncTaskUtil.start(API);
    }

    /**
     * Looks up subtitles for a movie or a TV episode and stores the raw JSON in the subtitles
     * preference that getStreamURL reads. The preference is emptied when the call starts and again
     * when the response arrives, so subtitles from an earlier item are not attached to the next
     * PlayItem.
     */
    public void getSubtitle(Type mType, Object playObject, ResponseListener<JSONObject> mResponseListener) {
        LogUtil.e(TAG, "#getSubtitle :: " + mType.getValue());

        mPreferenceUtils.setStringPreference("pref_key_subtitles", "");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                mPreferenceUtils.setStringPreference("pref_key_subtitles", "");
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    // A body shorter than 10 characters is treated as a failure even when it
                    // parses. For example, {} is 2 characters long and gets the generic error
                    // instead of an empty success.
                    if (jsonString.length() < 10)
                        mResponseListener.onFailure(getGenericError());
                    else if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else {
                        // Only a successful body is stored, and the caller gets the parsed
                        // JSONObject.
                        mPreferenceUtils.setStringPreference("pref_key_subtitles", jsonString);
                        mResponseListener.onSuccess(responseObject);
                    }

                } catch (Exception e) {
                    mPreferenceUtils.setStringPreference("pref_key_subtitles", "");
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                // A network failure leaves the preference empty, as the clear at the start of the
                // call set it.
                mResponseListener.onFailure(error);
            }
        });

        String API = "";
        switch (mType) {
            case MOVIE:
                API = "https://subs.[DOMAIN]/?imdb=[IMDB_ID]";
                API = API.replace("[IMDB_ID]", ((Movie) playObject).getImdb());
                break;
            case TVSHOW:
                API = "https://subs.[DOMAIN]/?imdb=[IMDB_ID]&season=[SEASON]&episode=[EPISODE]";
                // TV shows are read as SeasonEpisode here, so an AdultMovieEpisode passed with
                // TVSHOW throws ClassCastException.
                API = API.replace("[IMDB_ID]", ((SeasonEpisode) playObject).getImdb());
                API = API.replace("[SEASON]", ((SeasonEpisode) playObject).getSeason());
                API = API.replace("[EPISODE]", ((SeasonEpisode) playObject).getEpisode());
                break;
        }

        API = API.replace("[DOMAIN]", API_DOMAIN);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Downloads the guide XML for one channel, named by its epg id in lower case, and pull-parses
     * it into a list of EPGProgram objects. The EPGResponse carries the epg id as its channel id,
     * together with the LiveTV object.
     */
    public void getSingleChannelEPG(LiveTV mLiveTV, ResponseListener<EPGResponse> epgResponseResponseListener) {
        String channelId = mLiveTV.getEpg();
        LogUtil.e(TAG, "#getSingleChannelEPG#channelId :: " + channelId);
        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String xmlString) {
                try {
                    EPGResponse mEpgResponse = new EPGResponse();
                    mEpgResponse.setChannelId(channelId);
                    mEpgResponse.setChannel(mLiveTV);
                    List<EPGProgram> epgPrograms = new ArrayList<>();
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(xmlString));

                    int eventType = xpp.getEventType();
                    EPGProgram mEpgProgram = null;

                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            // A new program is started at each programme start tag. Once one
                            // exists, the attribute loop runs on every start tag, including title
                            // and desc, so a matching attribute name on those elements would also
                            // be written into the current program.
                            if (xpp.getName().equalsIgnoreCase(TAG_PROGRAMME))
                                mEpgProgram = new EPGProgram();


                            if (mEpgProgram != null) {
                                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                    if (xpp.getAttributeName(i).equalsIgnoreCase(ATTRIBUTE_START))
                                        mEpgProgram.setStart(xpp.getAttributeValue(i));
                                    else if (xpp.getAttributeName(i).equalsIgnoreCase(ATTRIBUTE_STOP))
                                        mEpgProgram.setStop(xpp.getAttributeValue(i));
                                    else if (xpp.getAttributeName(i).equalsIgnoreCase(ATTRIBUTE_CHANNEL))
                                        mEpgProgram.setChannel(xpp.getAttributeValue(i));

                                }

                                // For a title element, next() moves to its text event and stores
                                // that text. An empty title returns an end tag instead and sets
                                // nothing.
                                if (xpp.getName() != null && xpp.getName().equalsIgnoreCase(TAG_TITLE))
                                    if (xpp.next() == XmlPullParser.TEXT)
                                        mEpgProgram.setTitle(xpp.getText());


                                // After the title branch has moved to a text event, getName
                                // returns null there, so this check tests for null before
                                // comparing names.
                                if (xpp.getName() != null && xpp.getName().equalsIgnoreCase(TAG_DESC))
                                    if (xpp.next() == XmlPullParser.TEXT)
                                        mEpgProgram.setDescription(xpp.getText());
                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            // The current program is added when its programme element closes, so a
                            // program whose closing tag is never reached is not added.
                            if (xpp.getName().equalsIgnoreCase(TAG_PROGRAMME))
                                epgPrograms.add(mEpgProgram);
                        }
                        // The loop advances one event at a time. When a title or desc branch has
                        // already consumed the text event, this call moves on to that element's
                        // end tag.
                        eventType = xpp.next();
                    }
                    mEpgResponse.setEpgs(epgPrograms);

                    // A document that parses but has no programme elements is reported as the
                    // generic failure, not as an empty success.
                    if (epgPrograms.size() == 0)
                        epgResponseResponseListener.onFailure(getGenericError());
                    else
                        epgResponseResponseListener.onSuccess(mEpgResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                    epgResponseResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                epgResponseResponseListener.onFailure(error);
            }
        });

        String API = "https://static.[DOMAIN]/guide/[CHANNEL_ID].xml";
        API = API.replace("[DOMAIN]", API_DOMAIN);
        // mLiveTV must have a non-null epg id, because it is lowercased here on the calling thread
        // before the request starts.
        API = API.replace("[CHANNEL_ID]", channelId.toLowerCase());
        mAsyncTaskUtil.start(API);
    }

    /**
     * Asks for the guides of several channels in one request. The response is expected to be a
     * JSON object keyed by lowercase epg id, each holding an array of programs. Every requested
     * channel whose key is present becomes one EPGResponse, and the call succeeds if at least one
     * does.
     */
    public void getMultipleChannelEPG(ResponseListener<EPGResponseList> epgResponseResponseListener, List<LiveTV> mLiveTVItems) {
        LogUtil.e(TAG, "#getMultipleChannelEPG#mLiveTVItems :: " + mLiveTVItems.size());
        String channelIds = "";
        // Channels with a null or empty epg id are left out. For example, channels with epg ids A1
        // and b2 plus one without an id give "a1","b2".
        for (LiveTV mLiveTV : mLiveTVItems)
            if (mLiveTV.getEpg() != null && !mLiveTV.getEpg().isEmpty()) {
                if (channelIds.isEmpty())
                    channelIds = "\"" + mLiveTV.getEpg().toLowerCase() + "\"";
                else
                    channelIds = channelIds + "," + "\"" + mLiveTV.getEpg().toLowerCase() + "\"";
            }
        LogUtil.e(TAG, "#getMultipleChannelEPG#channelIds :: " + channelIds);
        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    EPGResponseList mEpgResponseList = new EPGResponseList();
                    List<EPGResponse> epgResponseList = new ArrayList<>();
                    mEpgResponseList.setEpgResponseList(epgResponseList);

                    JSONObject mJsonObject = new JSONObject(jsonString);

                    // The requested list, not the response keys, drives this loop, so the results
                    // keep the order of mLiveTVItems and ignore any extra keys in the response.
                    for (int i = 0; i < mLiveTVItems.size(); i++) {
                        LiveTV mRequestedChannel = mLiveTVItems.get(i);
                        // A null epg id is skipped, because lowercasing it would throw.
                        if (mRequestedChannel.getEpg() == null)
                            continue;
                        String requestedChannelEPGId = mRequestedChannel.getEpg().toLowerCase();

                        LogUtil.e(TAG, "#getMultipleChannelEPG#requestedChannelEPGId :: " + requestedChannelEPGId);

                        if (mJsonObject.has(requestedChannelEPGId)) {
                            try {
                                JSONArray channelEPGArray = mJsonObject.getJSONArray(requestedChannelEPGId);
                                LogUtil.e(TAG, "#getMultipleChannelEPG#channelEPGArray :: " + channelEPGArray.length());
                                if (channelEPGArray != null) {
                                    EPGResponse epgResponse = new EPGResponse();
                                    // Unlike the single-channel call, the EPGResponse here carries
                                    // the channel's own id rather than its epg id.
                                    epgResponse.setChannelId(mRequestedChannel.getId());
                                    epgResponse.setChannel(mRequestedChannel);
                                    epgResponse.setEpgs(DataHelper.getInstance().getDataFromArray(channelEPGArray, EPGProgram.class));

                                    epgResponseList.add(epgResponse);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    LogUtil.e(TAG, "#getMultipleChannelEPG#epgResponseList :: " + epgResponseList.size());
                    // Success needs at least one channel with guide data. A response with none of
                    // the requested keys gets the generic error.
                    if (epgResponseList.size() > 0)
                        epgResponseResponseListener.onSuccess(mEpgResponseList);
                    else
                        epgResponseResponseListener.onFailure(getGenericError());

                } catch (Exception e) {
                    e.printStackTrace();
                    epgResponseResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                epgResponseResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/epg.php?ids=";
        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        // The ids are added as JSON array text, followed by the offset, so two channels give
        // ids=["a1","b2"]&offset=1.5 when the stored offset is 1.5.
        API = API + "[" + channelIds + "]";
        API = API + getOffset();
        mAsyncTaskUtil.start(API);
    }

    /**
     * Runs a movie search. The keyword is URL-encoded and added after the search parameter, so
     * star wars is sent as star%20wars. The whole body is mapped to MovieListResponse.
     */
    public void getMovieSearchResult(String searchKeyword, ResponseListener<MovieListResponse> adultMovieListResponseListener) {
        LogUtil.e(TAG, "#getMovieSearchResult");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        adultMovieListResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        adultMovieListResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, MovieListResponse.class));

                } catch (Exception e) {
                    adultMovieListResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                adultMovieListResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/search.php?type=movie&search=";

        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API + Uri.encode(searchKeyword);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Runs a TV show search the same way as the movie search, with the tv type, and maps the body
     * to TvShowListResponse.
     */
    public void getTvShowSearchResult(String searchKeyword, ResponseListener<TvShowListResponse> mResponseListener) {
        LogUtil.e(TAG, "#getTvShowSearchResult");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, TvShowListResponse.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/search.php?type=tv&search=";

        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API + Uri.encode(searchKeyword);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Runs a channel search with the livetv type and maps the body to LiveTVListResponse, the same
     * model that category channel lists use.
     */
    public void getChannelSearchResult(String searchKeyword, ResponseListener<LiveTVListResponse> mResponseListener) {
        LogUtil.e(TAG, "#getChannelSearchResult");

        AsyncTaskUtil mAsyncTaskUtil = new AsyncTaskUtil(mContext, new AsyncTaskUtil.AsyncTaskCallBack() {
            @Override
            public void onResponseReceived(String jsonString) {
                try {
                    JSONObject responseObject = new JSONObject(jsonString);

                    if (responseObject.has("error"))
                        mResponseListener.onFailure(new Error(responseObject.getInt("code"), responseObject.getString("error")));
                    else
                        mResponseListener.onSuccess(DataHelper.getInstance().getDataFromJSONObject(responseObject, LiveTVListResponse.class));

                } catch (Exception e) {
                    mResponseListener.onFailure(getGenericError());
                }
            }

            @Override
            public void onErrorReceived(Error error) {
                mResponseListener.onFailure(error);
            }
        }, true);

        String API = "https://[json].[DOMAIN]/search.php?type=livetv&search=";

        if (mPreferenceUtils != null && mPreferenceUtils.getToken() != null)
            API = API.replace("[json]", mPreferenceUtils.getToken().getJson());
        else
            API = API.replace("[json]", "json");

        API = API.replace("[DOMAIN]", API_DOMAIN);
        API = API + Uri.encode(searchKeyword);

        mAsyncTaskUtil.start(API);
    }

    /**
     * Used for local parse and mapping failures, while server-reported errors keep the code and
     * message the server sent.
     */
    private Error getGenericError() {
        return new Error(Constants.ERROR_GENERIC, Constants.ERROR_GENERIC_MESSAGE);
    }

    /**
     * Turns the stored offset into a query suffix, for example 5.5 gives "&offset=5.5" and an
     * unset or reset value gives "&offset=0.0". If reading the preference throws, an empty string
     * is returned and the guide request goes out with no offset.
     */
    private String getOffset() {
        try {
            return "&offset=" + mPreferenceUtils.getFloatPreference("pref_key_offset");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
