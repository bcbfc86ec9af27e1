/*
 * Robolectric end-to-end tests of the Movies, TV shows, Live TV and Watch list sections and
 * search, all signed in as ALICE against the stub backend. Expected lists are read from
 * stubs/backend/data.json, so grid contents are checked in file order rather than against fixed
 * lists. The "started" helper takes queued intents without launching activities, so a test can
 * click every cell of a grid while staying on the home screen. The watch list test changes the
 * account's list on the server through ConnectionHelper, then removes what it added.
 */
package com.zalvozo.apg;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.LiveDetailsActivity;
import com.zalvozo.apg.activity.MovieDetailsActivity;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.apg.activity.SearchActivity;
import com.zalvozo.apg.activity.TVShowDetailsActivity;
import com.zalvozo.apg.fragment.common.GridFragment;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.connection_helper.ResponseListener;
import com.zalvozo.api.data.model.Error;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.PlayerChannelList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Movies, TV shows, Live TV and Watch list sections and search. */
public class BrowseJobsTest extends JobTestBase {

    @Test
    public void moviesTabsAndGridOpenDetails() throws Exception {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        // Tab titles are compared in order, not as a set.
        assertEquals(Arrays.asList("Action", "Comedy", "Drama"), tabs(home, 3));
        RecyclerView grid = grid(home, "action");
        List<String> shown = new ArrayList<>();
        // Each click only queues an intent, which started() takes off the queue, so the grid stays
        // on screen for the next cell.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            cell(grid, i).performClick();
            shown.add(((Movie) started(MovieDetailsActivity.class).getSerializableExtra("key_data")).getImdb());
        }
        // The keys must match, one for one and in order, the "action" items of data.json.
        assertEquals(fromData("movies", "imdb", "action"), shown);
        // This click goes through waitForActivity, which waits for the details screen itself,
        // where the title and year are shown with no space between them.
        cell(grid, 0).performClick();
        waitForText(waitForActivity(MovieDetailsActivity.class).getWindow().getDecorView(), R.id.movie_title, "Harbour Lights(2001)");
    }

    @Test
    public void tvShowCellsShowSeasonsAndOpenDetails() throws Exception {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        drawer(home, R.id.nav_tv_shows);
        assertEquals(Arrays.asList("Drama", "Comedy", "Sci-Fi"), tabs(home, 3));
        RecyclerView grid = grid(home, "drama");
        // the Movies pages went with the Movies tab host
        for (Fragment f : pages(home))
            assertFalse(f instanceof GridFragment && Type.MOVIE.getValue().equals(f.getArguments().getString("key_data_type")));
        assertEquals(fromData("shows", "title", "drama").size(), grid.getAdapter().getItemCount());
        View cell = cell(grid, 0);
        // Night Chemist: last aired episode is season 2, episode 2 (released 1237075200)
        assertEquals("Night Chemist", text(cell, R.id.show_title));
        // The expected text puts the year, the season count and the rating together.
        assertEquals("2008-2 Seasons - 9.3", text(cell, R.id.show_meta_data));
        // Release time 1237075200 s × 1000 = 1237075200000 ms for Date. SimpleDateFormat with no
        // locale uses the default one, so the expected text follows the test machine's locale.
        assertEquals("Last - " + new SimpleDateFormat("dd MMM yyyy").format(new Date(1237075200000L)), text(cell, R.id.last_episode_info));
        cell.performClick();
        Activity details = waitForActivity(TVShowDetailsActivity.class);
        // The details screen gets the series key as a string extra, not a serialized TvShow.
        assertEquals("tt9100001", details.getIntent().getStringExtra("key_code"));
        waitForText(details.getWindow().getDecorView(), R.id.show_title, "Night Chemist");
    }

    @Test
    public void liveChannelOpensPlayerWithCategoryChannels() throws Exception {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        drawer(home, R.id.nav_live_tv);
        assertEquals(Arrays.asList("All Channels", "News", "Sports", "Kids"), tabs(home, 4));
        RecyclerView grid = grid(home, "all");
        // Cell 1 of the "all" grid, the second channel, is expected to be "World Report", id
        // "102".
        assertEquals("World Report", text(cell(grid, 1), R.id.channel_name));
        cell(grid, 1).performClick();
        Activity player = waitForActivity(PlayerActivity.class);
        // The intent carries a PlayItem that wraps both the channel and the stream link.
        PlayItem item = (PlayItem) player.getIntent().getSerializableExtra("key_data");
        assertEquals("102", ((LiveTV) item.getmPlayItem()).getId());
        assertEquals("https://static.tvhost.test/stream/live-102.wav", item.getmStreamResponse().getLink());
        List<String> channels = new ArrayList<>();
        // PlayerChannelList is a singleton. It must hold the "all" category's channels in
        // data.json order after the click.
        for (LiveTV c : PlayerChannelList.getInstance().getLiveTVList())
            channels.add(c.getId());
        assertEquals(fromData("channels", "id", "all"), channels);
        waitForText(player.getWindow().getDecorView(), R.id.player_control_channel, "World Report");
    }

    @Test
    public void watchListShowsATabPerKindOnTheServer() throws Exception {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        ConnectionHelper api = ConnectionHelper.getmInstance();
        final List<String> answers = new ArrayList<>();
        // Listeners only append the answer text or a "failed: " line, so the test counts answers
        // instead of waiting on callbacks.
        api.addMovieToWatchList("tt9000003", collect(answers));
        api.addChannelToWatchList("201", collect(answers));
        // Both adds must be answered before the list is fetched, or the fetched list might not
        // contain them.
        waitForAnswers(answers, 2);
        api.getWatchList(collect(answers));
        waitForAnswers(answers, 3);
        // other tests may have left a show on alice's list: then the server's list holds three kinds
        JSONObject imdb = new JSONObject(answers.get(2)).getJSONObject("imdb");
        boolean show = false;
        for (Iterator<String> it = imdb.keys(); it.hasNext(); ) {
            String tvdb = imdb.getJSONObject(it.next()).optString("tvdb");
            // optString gives "" when "tvdb" is missing. Only a value other than "" and "0" marks
            // an entry as a show.
            show |= !tvdb.isEmpty() && !tvdb.equals("0");
        }
        List<String> expected = show ? Arrays.asList("Movies", "TV Shows", "Live TV") : Arrays.asList("Movies", "Live TV");

        drawer(home, R.id.nav_watch_list);
        // The strip is expected to hold two or three tabs, depending on whether a show was found
        // above.
        assertEquals(expected, tabs(home, expected.size()));
        RecyclerView movies = grid(home, "movie");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < movies.getAdapter().getItemCount(); i++) {
            // As in the Movies test, the clicks only queue intents, so every cell can be read.
            cell(movies, i).performClick();
            shown.add(((Movie) started(MovieDetailsActivity.class).getSerializableExtra("key_data")).getImdb());
        }
        assertTrue(shown.toString(), shown.contains("tt9000003"));
        ((TabLayout) home.findViewById(R.id.menu_tab)).getTabAt(expected.indexOf("Live TV")).select();
        RecyclerView channels = grid(home, "livetv");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getAdapter().getItemCount(); i++)
            names.add(text(cell(channels, i), R.id.channel_name));
        assertTrue(names.toString(), names.contains("Sport One"));

        // leave alice's list as it was
        api.removeFromWatchList(Type.MOVIE, "tt9000003", collect(answers));
        api.removeFromWatchList(Type.LIVETV, "201", collect(answers));
        // Five answers: three from earlier, plus the two removals, which must not fail either.
        waitForAnswers(answers, 5);
    }

    @Test
    public void searchInEachSectionOpensDetails() throws Exception {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        // The "road" search in the Movies section must give exactly one result.
        RecyclerView results = search(home, "road", 1);
        cell(results, 0).performClick();
        assertEquals("tt9000001", ((Movie) started(MovieDetailsActivity.class).getSerializableExtra("key_data")).getImdb());

        drawer(home, R.id.nav_tv_shows);
        results = search(home, "orbit", 1);
        assertEquals("Office Orbit", text(cell(results, 0), R.id.show_title));
        cell(results, 0).performClick();
        assertEquals("tt9100002", started(TVShowDetailsActivity.class).getStringExtra("key_code"));

        drawer(home, R.id.nav_live_tv);
        results = search(home, "goal", 1);
        // A search hit opens LiveDetailsActivity with the LiveTV extra, while a grid cell in the
        // Live TV test opens the player directly.
        cell(results, 0).performClick();
        assertEquals("202", ((LiveTV) started(LiveDetailsActivity.class).getSerializableExtra("key_data")).getId());
    }

    @Test
    public void blankSearchGivesToastAndNoRequest() {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        home.findViewById(R.id.search).performClick();
        SearchActivity search = waitForActivity(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_keyword)).setText("   ");
        ((EditText) search.findViewById(R.id.search_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("please enter search keyword", ShadowToast.getTextOfLatestToast());
        // Gives any request that was wrongly sent time to come back. A null adapter shows that no
        // result list was ever bound.
        idle(500);
        assertNull(((RecyclerView) search.findViewById(R.id.search_result_recycler_view)).getAdapter());
    }

    // ---- helpers ----

    /** Waits for the section's tab strip to hold the given number of tabs and returns their titles. */
    private static List<String> tabs(HomeActivity home, final int count) {
        // The strip may still be filling, so the titles are read only once the tab count matches.
        final TabLayout tabs = (TabLayout) home.findViewById(R.id.menu_tab);
        waitFor(count + " tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == count;
            }
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++)
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** Opens search from the toolbar of the current section, submits the query and waits for the results. */
    private static RecyclerView search(HomeActivity home, String query, final int results) {
        home.findViewById(R.id.search).performClick();
        SearchActivity search = waitForActivity(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_keyword)).setText(query);
        ((EditText) search.findViewById(R.id.search_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView grid = (RecyclerView) search.findViewById(R.id.search_result_recycler_view);
        waitFor(results + " results for " + query, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the number of laid-out children must match, so the
                // cells exist before a caller clicks cell 0.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == results && grid.getChildCount() == results;
            }
        });
        return grid;
    }

    /** The next started activity of the given class, without creating it. */
    private static Intent started(final Class<? extends Activity> activity) {
        // A one-element array lets the anonymous Callable hand the intent back, since locals it
        // captures must be effectively final.
        final Intent[] started = new Intent[1];
        waitFor(activity.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from Robolectric's queue. An intent
                // for another class is taken here and is then gone.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().equals(activity.getName());
            }
        });
        return started[0];
    }

    /** The given field of the items of a category in stubs/backend/data.json, in file order. */
    private static List<String> fromData(String kind, String field, String category) throws Exception {
        // The path is relative to the working directory the tests run in, and the file is read
        // again on each call.
        JSONArray items = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8")).getJSONArray(kind);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            if (items.getJSONObject(i).getJSONArray("_cats").toString().contains("\"" + category + "\""))
                out.add(items.getJSONObject(i).getString(field));
        return out;
    }

    private static ResponseListener<String> collect(final List<String> answers) {
        return new ResponseListener<String>() {
            @Override
            public void onSuccess(String success) {
                answers.add(success);
            }

            @Override
            public void onFailure(Error error) {
                // The "failed: " prefix lets waitForAnswers count failures as answers and then
                // fail the test on them.
                answers.add("failed: " + error.getMessage());
            }
        };
    }

    private static void waitForAnswers(final List<String> answers, final int count) {
        waitFor(count + " server answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses >= because the same list gathers answers across several calls.
                return answers.size() >= count;
            }
        });
        // Checks every answer gathered so far, not only the newest ones.
        for (String a : answers)
            assertTrue(a, !a.startsWith("failed"));
    }
}
