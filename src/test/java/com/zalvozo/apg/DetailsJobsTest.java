/*
 * Drives the movie, show and channel details screens end to end under Robolectric. Each test signs
 * in as bob, waits for the watch list to be saved in preferences, then opens a details screen
 * through the drawer, the toolbar search and the first result. It checks the fields shown, flips
 * the watch-list buttons against the server's own list, and presses Play to read the PlayItem
 * handed to the player activity. The helpers share the saved token: token() and onServerList query
 * the server with it, while playWithExpiredToken overwrites it. Some screens are also built
 * directly with Robolectric.buildActivity and crafted "key_data" or "key_code" extras.
 */
package com.zalvozo.apg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvozo.apg.activity.HelperActivity;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.LiveDetailsActivity;
import com.zalvozo.apg.activity.MovieDetailsActivity;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.apg.activity.SearchActivity;
import com.zalvozo.apg.activity.TVShowDetailsActivity;
import com.zalvozo.apg.activity.VLCPlayerActivity;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie, show and channel details screens, reached through search. */
public class DetailsJobsTest extends JobTestBase {

    @Test
    public void movieDetailsShowFieldsToggleWatchListAndPlay() throws Exception {
        HomeActivity home = signInWithWatchList();
        final MovieDetailsActivity d = openFromSearch(home, 0, "Long Road", MovieDetailsActivity.class);
        String plot = "Two strangers share a long drive across the country and find out they are running from the same past.";
        // The title is joined to the year in parentheses with no space.
        assertEquals("The Long Road(1994)", text(d, R.id.movie_title));
        // Only the first two genres appear, then a newline and the release date; the day is
        // matched as any two digits. The actual text is passed as the failure message.
        assertTrue(text(d, R.id.movie_genre_release_date), text(d, R.id.movie_genre_release_date).matches("Drama/Crime\n\\d\\d Sep 1994"));
        // Votes go through the same comma grouping as Utils.getFormattedNumber, so "1234567" shows
        // as "1,234,567".
        assertEquals("1,234,567", text(d, R.id.movie_votes));
        assertEquals("8.9", text(d, R.id.movie_rating));
        assertEquals(plot, text(d, R.id.movie_plot));
        // The poster loads asynchronously, so the test waits for a drawable instead of checking at
        // once.
        waitFor("poster", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) d.findViewById(R.id.movie_poster)).getDrawable() != null;
            }
        });
        // Tapping the plot opens the read-more popup, which dialogText reads from the latest
        // dialog.
        d.findViewById(R.id.movie_plot).performClick();
        assertEquals(plot, dialogText());

        // Movies sit under the "imdb" key of the server's watch list, keyed by their imdb id.
        toggleWatchList(d, "imdb", "tt9000001");

        d.findViewById(R.id.action_play).performClick();
        // Movies go to VLCPlayerActivity; the stream link ends with the movie's id.
        PlayItem play = played(VLCPlayerActivity.class);
        assertTrue(play.getmStreamResponse().getLink().endsWith("/stream/tt9000001.wav"));
        assertTrue(play.getSubtitles().contains("English"));

        // a plot over 250 characters is cut with "Read more..."; the popup shows all of it
        String longPlot = new String(new char[30]).replace("\0", "0123456789");
        // longPlot is 30 copies of "0123456789", 300 characters in all, so 50 of them fall past
        // the 250-character cut.
        Movie movie = new Gson().fromJson("{\"imdb\":\"tt9000001\",\"title\":\"T\",\"year\":\"1\",\"plot\":\"" + longPlot + "\"}", Movie.class);
        // Built directly with the Movie under "key_data", bypassing search and the server.
        Activity cut = Robolectric.buildActivity(MovieDetailsActivity.class,
                new Intent(d, MovieDetailsActivity.class).putExtra("key_data", movie)).setup().get();
        // The shown text is the first 250 characters plus " Read more...".
        assertEquals(longPlot.substring(0, 250) + " Read more...", text(cut, R.id.movie_plot));
        cut.findViewById(R.id.movie_plot).performClick();
        assertEquals(longPlot, dialogText());

        // opened without its movie, the screen says so and closes
        assertTrue(Robolectric.buildActivity(MovieDetailsActivity.class).setup().get().isFinishing());
        // The toast comes from the activity that finished for lack of its movie.
        assertEquals(d.getString(R.string.something_went), ShadowToast.getTextOfLatestToast());

        playWithExpiredToken(cut);
    }

    @Test
    public void showDetailsSeasonsEpisodesWatchListAndPlay() throws Exception {
        HomeActivity home = signInWithWatchList();
        // Shows are searched from the TV shows drawer section, which sets what search returns.
        final TVShowDetailsActivity d = openFromSearch(home, R.id.nav_tv_shows, "Night Chemist", TVShowDetailsActivity.class);
        // The title arrives after a server call, so the test waits for the text rather than
        // reading it at once.
        waitForText(d.getWindow().getDecorView(), R.id.show_title, "Night Chemist(2008)");
        assertEquals(View.VISIBLE, d.findViewById(R.id.show_details_layout).getVisibility());
        assertEquals("1,500,000", text(d, R.id.show_votes));
        // newest season first, and its episodes fill the row
        assertEquals("Season 2", text(d, R.id.seasons));
        final RecyclerView row = (RecyclerView) d.findViewById(R.id.season_episode_recyclerview);
        // Season 2 opens with 2 episodes.
        assertEquals(2, row.getAdapter().getItemCount());

        toggleWatchList(d, "imdb", "tt9100001");

        d.findViewById(R.id.seasons).performClick();
        // The season picker lists seasons newest first, as radio buttons in the popup.
        RadioGroup seasons = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        assertEquals("Season 2", ((TextView) seasons.getChildAt(0)).getText().toString());
        assertEquals("Season 1", ((TextView) seasons.getChildAt(1)).getText().toString());
        seasons.getChildAt(1).performClick();
        assertEquals("Season 1", text(d, R.id.seasons));
        // Picking Season 1 refills the same row with its 3 episodes.
        assertEquals(3, row.getAdapter().getItemCount());

        // The row lays out its cells asynchronously; cell() needs position 0 bound before
        // clicking.
        waitFor("episode row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewHolderForAdapterPosition(0) != null;
            }
        });
        cell(row, 0).performClick();
        // Choosing an episode reveals the episode panel with its label and title.
        assertEquals(View.VISIBLE, d.findViewById(R.id.episode_layout).getVisibility());
        assertEquals("SEASON 1 EP 1", text(d, R.id.season_and_episode));
        assertEquals("Pilot", text(d, R.id.episode_title));

        d.findViewById(R.id.action_play).performClick();
        PlayItem play = played(VLCPlayerActivity.class);
        // The episode stream link is the show id, then season, then episode, joined by dashes.
        assertTrue(play.getmStreamResponse().getLink().endsWith("/stream/tt9100001-1-1.wav"));
        assertEquals("Pilot", play.getPlayTitle());

        // a season whose episode has no date yet lists the episode
        TVShowDetailsActivity undated = Robolectric.buildActivity(TVShowDetailsActivity.class,
                new Intent(d, TVShowDetailsActivity.class).putExtra("key_code", "tt9100003")).setup().get();
        // The episode with no date is found inside the undated show's own row.
        waitForText(undated.findViewById(R.id.season_episode_recyclerview), R.id.episode_title, "Second Ship");

        playWithExpiredToken(d);
    }

    @Test
    public void channelDetailsFromSearchShowRemoveForServerListAndPlay() throws Exception {
        // the channel is on the server's list before sign-in, so the screen offers "remove"
        JSONObject login = server("login/?email=" + BOB + "&password=" + BOB_PASSWORD);
        // A separate server login gives bob's token, so channel 101 is listed before the app signs
        // in.
        server("watchlist/?token=" + login.getString("token") + "&watchlist=add&channel=101");
        HomeActivity home = signInWithWatchList();
        LiveDetailsActivity d = openFromSearch(home, R.id.nav_live_tv, "News One", LiveDetailsActivity.class);
        // The channel reaches the screen as the serialized LiveTV under "key_data".
        LiveTV channel = (LiveTV) d.getIntent().getSerializableExtra("key_data");
        assertEquals("101", channel.getId());
        // The current programme must be non-empty, or the "Live Now" check below would prove
        // little.
        assertTrue(channel.getEpgNow().length() > 0);
        assertEquals("Live TV / News One", text(d, R.id.channel_title));
        assertEquals("Live Now: " + channel.getEpgNow(), text(d, R.id.live_now));
        assertEquals("Live Next: " + channel.getEpgNext(), text(d, R.id.live_next));
        // Because 101 was pre-listed, only the remove button shows.
        assertEquals(View.VISIBLE, d.findViewById(R.id.action_remove_from_watchlist).getVisibility());

        // Channels sit under the "channels" key of the server's list.
        toggleWatchList(d, "channels", "101");

        d.findViewById(R.id.action_play).performClick();
        // Live channels open PlayerActivity, not the VLC player used for movies and shows.
        PlayItem play = played(PlayerActivity.class);
        assertTrue(play.getmStreamResponse().getLink().endsWith("/stream/live-101.wav"));
        // toggleWatchList ends with the channel listed again, so this removal restores the list as
        // it was before the test.
        server("watchlist/?token=" + token() + "&watchlist=remove&channel=101");
    }

    /** With the saved token run out, each Play opens sign-in and leaves the screen usable. */
    private static void playWithExpiredToken(Activity d) {
        // The saved token JSON carries expire 1, which the screen must treat as run out and answer
        // with the sign-in screen.
        PreferenceUtils.instance(RuntimeEnvironment.getApplication()).setStringPreference("pref_key_token", "{\"token\":\"0123456789abcdef\",\"expire\":1,\"adult\":0,\"json\":\"json\"}");
        // Two presses check that the first one leaves the screen able to handle a second.
        for (int i = 0; i < 2; i++) {
            d.findViewById(R.id.action_play).performClick();
            waitForActivity(HelperActivity.class);
        }
        // After the redirect the spinner is hidden and FLAG_NOT_TOUCHABLE is cleared, so the
        // screen takes touches again.
        assertEquals(View.GONE, d.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** Signs in as bob and waits until home has loaded the server's watch list. */
    private HomeActivity signInWithWatchList() {
        HomeActivity home = signIn(BOB, BOB_PASSWORD);
        waitFor("watch list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home stores the server's list under "pref_key_watchlist"; a null or empty value
                // means it has not loaded yet.
                String list = PreferenceUtils.instance(RuntimeEnvironment.getApplication()).getStringPreference("pref_key_watchlist");
                return list != null && !list.isEmpty();
            }
        });
        return home;
    }

    /** Drawer section (0: Movies, home's first), toolbar search, query, first result. */
    private static <T extends Activity> T openFromSearch(HomeActivity home, int section, String query, Class<T> details) {
        // Section 0 stays on home's first section; instead of a drawer change, it idles 300 ms so
        // home can settle.
        if (section != 0)
            drawer(home, section);
        else
            idle(300);
        shadowOf(home).clickMenuItem(R.id.search);
        SearchActivity search = waitForActivity(SearchActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.search_keyword);
        keyword.setText(query);
        // The search runs on the keyboard's search action, not on each text change.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_result_recycler_view);
        waitFor("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.findViewHolderForAdapterPosition(0) != null;
            }
        });
        cell(results, 0).performClick();
        // Returns the details activity started by tapping the first result.
        return waitForActivity(details);
    }

    /**
     * The visible button matches the server's list; pressing it twice flips the button and the
     * server's list each time.
     */
    private void toggleWatchList(Activity d, String kind, String id) throws Exception {
        // Three checks and two presses: states before and after each press are compared, so it
        // ends with the item as it started.
        for (int i = 0; i < 3; i++) {
            boolean listed = onServerList(kind, id);
            assertEquals(listed ? View.GONE : View.VISIBLE, d.findViewById(R.id.action_add_to_watchlist).getVisibility());
            assertEquals(listed ? View.VISIBLE : View.GONE, d.findViewById(R.id.action_remove_from_watchlist).getVisibility());
            if (i == 2)
                return;
            // The button pressed is the one the current server state makes visible.
            d.findViewById(listed ? R.id.action_remove_from_watchlist : R.id.action_add_to_watchlist).performClick();
            waitForToast(d.getString(listed ? R.string.removed_from_watchlist : R.string.added_to_watchlist));
            // Each press must flip the server's list, not just the buttons.
            assertEquals(!listed, onServerList(kind, id));
        }
    }

    private static boolean onServerList(String kind, String id) throws Exception {
        // Reads the server's watch list with the saved token and reports whether the id is a key
        // under the given kind.
        return server("watchlist/?token=" + token()).getJSONObject("result").getJSONObject(kind).has(id);
    }

    private static String token() {
        // Valid only after sign-in has saved a token.
        return PreferenceUtils.instance(RuntimeEnvironment.getApplication()).getToken().getToken();
    }

    private static PlayItem played(Class<? extends Activity> player) {
        // Waits for the given player to start and returns the PlayItem from its "key_data" extra.
        return (PlayItem) waitForActivity(player).getIntent().getSerializableExtra("key_data");
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing; its read_more_text view holds the full text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.read_more_text)).getText().toString();
    }
}
