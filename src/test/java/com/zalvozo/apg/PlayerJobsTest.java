/*
 * Exercises the live player (PlayerActivity with ExoPlayer) and the VOD player
 * (VLCPlayerActivity), reaching them either through sign-in, Home's drawer or tabs and a grid
 * cell, or by building the activity directly with a PlayItem put in the Intent's "key_data" extra.
 * Next and previous on the live player step through the channel list held by the PlayerChannelList
 * singleton, whose instance the base class resets before every test. chooseSubtitle and
 * assertChannel wrap the repeated dialog handling and the polling of the playing media, and json
 * builds model objects from inline JSON with Gson.
 */
package com.zalvozo.apg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.MovieDetailsActivity;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.apg.activity.VLCPlayerActivity;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.data.model.LiveTV;
import com.zalvozo.api.data.model.Movie;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.data.model.PlayerChannelList;
import com.zalvozo.api.data.model.StreamResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live player (ExoPlayer) and the VOD player (libVLC stand-in). */
public class PlayerJobsTest extends JobTestBase {

    /**
     * Prefix of every stream link the tests expect; assertChannel appends the stream name and
     * ".wav" to it.
     */
    private static final String STREAM = "https://static.tvhost.test/stream/";
    /**
     * Text of the first two cues of the English subtitle file, as checked in the subtitle tests.
     */
    private static final String CUE_1 = "Where does this road end?", CUE_2 = "Wherever we stop driving.";

    @Test
    public void liveNextAndPreviousChannel() {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        drawer(home, R.id.nav_live_tv);
        cell(grid(home, "all"), 0).performClick();
        PlayerActivity player = waitForActivity(PlayerActivity.class);
        // The expected channels are read from the same singleton the player steps through, so
        // indexes 0, 1 and size-1 follow whatever order that list holds.
        List<LiveTV> channels = PlayerChannelList.getInstance().getLiveTVList();
        assertChannel(player, channels.get(0), "News One", "live-101");
        player.findViewById(R.id.player_control_next).performClick();
        assertChannel(player, channels.get(1), "World Report", "live-102");
        player.findViewById(R.id.player_control_previous).performClick();
        assertChannel(player, channels.get(0), "News One", "live-101");
        // before the first channel comes the category's last one
        player.findViewById(R.id.player_control_previous).performClick();
        // Previous from index 0 wraps to the last entry, size() - 1, here "live-404".
        assertChannel(player, channels.get(channels.size() - 1), "Comedy Central Park", "live-404");
    }

    @Test
    public void liveStreamFailuresShowToasts() {
        signIn(ALICE, ALICE_PASSWORD);
        // the channel's stream file is missing on the server, and the next channel left the line-up
        LiveTV news = json("{\"id\": \"101\", \"name\": \"News One\"}", LiveTV.class);
        // Replaces the channel list with two entries, so "next" from News One goes to id 999,
        // which the server has no stream for.
        PlayerChannelList.getInstance().setLiveTVList(Arrays.asList(news, json("{\"id\": \"999\", \"name\": \"Gone\"}", LiveTV.class)));
        // The link points under /gone/, so loading it gives the 404 that the first toast reports.
        PlayItem item = new PlayItem(Type.LIVETV, news, "News", json("{\"link\": \"https://static.tvhost.test/gone/live-101.wav\"}", StreamResponse.class));
        item.setSubtitles("");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("key_data", item)).setup().get();
        waitForToast("Unable to play this video due to Invalid Response code: 404. Try Again!");
        player.findViewById(R.id.player_control_next).performClick();
        waitForToast("Stream not found");
        // Failing to find the next channel's stream closes the player as well as showing the
        // toast.
        assertTrue(player.isFinishing());
    }

    @Test
    public void playersWithoutPlayItemOrChannelList() {
        // without a play item the VOD player shows its error and closes
        ActivityController<VLCPlayerActivity> vod = Robolectric.buildActivity(VLCPlayerActivity.class).create();
        assertTrue(vod.get().isFinishing());
        // Destroying the controller tears the unused activity down before the second half of the
        // test.
        vod.destroy();
        // a channel played from channel search has no category's channels to step through
        LiveTV news = json("{\"id\": \"101\", \"name\": \"News One\"}", LiveTV.class);
        // No channel list is set here, and the singleton was reset before the test, so next and
        // previous have nothing to step to.
        PlayItem item = new PlayItem(Type.LIVETV, news, "News", json("{\"link\": \"" + STREAM + "live-101.wav\"}", StreamResponse.class));
        item.setSubtitles("");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("key_data", item)).setup().get();
        player.findViewById(R.id.player_control_next).performClick();
        player.findViewById(R.id.player_control_previous).performClick();
        // Pressing next and previous with no list must leave the player open rather than closing
        // it.
        assertFalse(player.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void vodMoviePlaysWithSubtitlesAndResizes() {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        ((TabLayout) home.findViewById(R.id.menu_tab)).getTabAt(2).select();
        cell(grid(home, "drama"), 0).performClick();
        waitForActivity(MovieDetailsActivity.class).findViewById(R.id.action_play).performClick();
        VLCPlayerActivity vod = waitForActivity(VLCPlayerActivity.class);
        // The link is read back from the Intent extra that started the VOD player.
        assertEquals(STREAM + "tt9000001.wav", ((PlayItem) vod.getIntent().getSerializableExtra("key_data")).getmStreamResponse().getLink());
        assertEquals("The Long Road", text(vod, R.id.vlc_control_title));
        // The play button reads "Pause" while playback is running, so the next click pauses it.
        assertEquals("Pause", text(vod, R.id.vlc_control_play));
        // paused within the first cue's time
        vod.findViewById(R.id.vlc_control_play).performClick();
        // Subtitles are chosen while paused near 0 s, so the shown cue must be the first one.
        chooseSubtitle(vod, "English");
        waitForText(vod.getWindow().getDecorView(), R.id.player_subtitle, CUE_1);
        // Layout direction follows the chosen language: left to right for English, right to left
        // for Hebrew.
        assertEquals(View.LAYOUT_DIRECTION_LTR, vod.findViewById(R.id.player_subtitle).getLayoutDirection());
        chooseSubtitle(vod, "Hebrew");
        waitForText(vod.getWindow().getDecorView(), R.id.player_subtitle, "איפה הדרך הזאת נגמרת?");
        assertEquals(View.LAYOUT_DIRECTION_RTL, vod.findViewById(R.id.player_subtitle).getLayoutDirection());

        View frame = vod.findViewById(R.id.video_surface_frame);
        int height = frame.getHeight();
        // The size button toggles between two frame heights: the first click must give a height
        // strictly between 0 and the starting one, and the second must restore it exactly.
        vod.findViewById(R.id.vlc_control_size).performClick();
        idle(200);
        assertTrue(frame.getHeight() + " < " + height, frame.getHeight() > 0 && frame.getHeight() < height);
        vod.findViewById(R.id.vlc_control_size).performClick();
        idle(200);
        assertEquals(height, frame.getHeight());
    }

    @Test
    public void subtitleCueBeforeInsideAndAfter() {
        // Gson fills only imdb and title; other Movie fields keep their defaults.
        Movie movie = json("{\"imdb\": \"tt9000001\", \"title\": \"The Long Road\"}", Movie.class);
        PlayItem item = new PlayItem(Type.MOVIE, movie, "The Long Road", json("{\"link\": \"" + STREAM + "tt9000001.wav\"}", StreamResponse.class));
        item.setSubtitles("{\"English\": \"https://subs.tvhost.test/srt/tt9000001.English.srt\"}");
        VLCPlayerActivity vod = Robolectric.buildActivity(VLCPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VLCPlayerActivity.class).putExtra("key_data", item)).setup().get();
        // paused at 0 s: cues 00:00:00-00:00:03 "Where ...", 00:00:03-00:00:06 "Wherever ...", 00:00:06-00:00:09
        vod.findViewById(R.id.vlc_control_play).performClick();
        chooseSubtitle(vod, "English");
        // before the middle cue, the search goes down to the first
        waitForText(vod.getWindow().getDecorView(), R.id.player_subtitle, CUE_1);
        // Resumes playback. Idling the looper 4500 ms puts the position at about 4.5 s, inside the
        // 3–6 s cue, so CUE_2 is shown; trim() drops surrounding whitespace from the cue text.
        vod.findViewById(R.id.vlc_control_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(CUE_2, text(vod, R.id.player_subtitle).trim());
        // after the last cue nothing is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals("", text(vod, R.id.player_subtitle));
    }

    /** Opens the subtitle dialog from the controller, picks the language and confirms. */
    private static void chooseSubtitle(Activity vod, String language) {
        // The click opens the subtitle dialog, which becomes ShadowDialog's latest dialog.
        vod.findViewById(R.id.vlc_control_subtitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // Every radio button whose label equals the language is checked; if none matches, the
        // earlier choice stays checked when confirm is pressed.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(language))
                group.check(button.getId());
        }
        dialog.findViewById(R.id.action_confirm).performClick();
    }

    /** The controller shows the channel and its programme, and the player plays its link. */
    private static void assertChannel(final PlayerActivity player, LiveTV channel, String name, final String stream) {
        waitFor("stream " + stream, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExoPlayer exo = player.getPlayer();
                return exo != null && exo.getCurrentMediaItem() != null
                        && exo.getCurrentMediaItem().playbackProperties.uri.toString().equals(STREAM + stream + ".wav");
            }
        });
        // The name is checked against both the model and the controller label, and the title
        // against the model's current programme.
        assertEquals(name, channel.getName());
        assertEquals(name, text(player, R.id.player_control_channel));
        assertEquals(channel.getEpgNow(), text(player, R.id.player_control_title));
    }

    private static <T> T json(String json, Class<T> type) {
        // A new Gson is built on each call; the JSON keys map onto the model's fields.
        return new Gson().fromJson(json, type);
    }
}
