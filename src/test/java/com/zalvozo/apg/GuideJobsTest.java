package com.zalvozo.apg;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalvozo.apg.activity.HelperActivity;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.apg.fragment.common.TabFragment;
import com.zalvozo.apg.fragment.tvguide.EPG;
import com.zalvozo.apg.fragment.tvguide.EPGFragment;
import com.zalvozo.apg.fragment.tvguide.domain.EPGDatas;
import com.zalvozo.apg.fragment.tvguide.domain.EPGEvent;
import com.zalvozo.apg.fragment.tvguide.misc.EPGDataImplCustom;
import com.zalvozo.api.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The TV guide, its reset button, and the rules EPGFragment lays the programmes out by. */
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class GuideJobsTest extends JobTestBase {

    private static final String NO_INFO = "No Info Available";

    @Test
    public void guideShowsTodayAndPlaysTappedProgramme() {
        HelperActivity guide = openGuide();
        TabLayout tabs = (TabLayout) guide.findViewById(R.id.menu_tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("All Channels", tabs.getTabAt(0).getText().toString());
        assertEquals("Kids", tabs.getTabAt(3).getText().toString());
        EPG epg = epg(guide);
        // category "all" holds 18 channels; the first request brings 15
        assertEquals(15, epg.getEpgData().getChannelCount());
        assertEquals("News One", epg.getEpgData().getChannel(0).getName());
        assertEquals("Movie Max", epg.getEpgData().getChannel(14).getName());

        // the programme on now on the first channel is selected and described
        EPGEvent now = epg.getSelectedEvent();
        String[] expected = newsOneAt(now.getStart());
        assertEquals(expected[0], now.getTitle());
        assertEquals(Long.parseLong(expected[2]), now.getStart());
        assertEquals(Long.parseLong(expected[3]), now.getEnd());
        assertTrue(now.getStart() <= System.currentTimeMillis() && System.currentTimeMillis() < now.getEnd());
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm aa");
        assertEquals(clock.format(new Date(now.getStart())) + "-" + clock.format(new Date(now.getEnd())), text(guide, R.id.program_time));
        assertEquals(expected[0], text(guide, R.id.program_title));
        assertEquals(expected[1], text(guide, R.id.program_description));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(now.getStart())), text(guide, R.id.epg_date));
        final ImageView logo = (ImageView) guide.findViewById(R.id.channel_icon_small);
        waitFor("the channel logo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null;
            }
        });

        // moved on a programme, dragged hours ahead and down the channels, the reset
        // button (72x40dp, 8dp in from the bottom right) brings the grid back to now
        float dp = guide.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        epg.getLocationInWindow(at);
        View window = guide.getWindow().getDecorView();
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        touch(window, at[0] + epg.getWidth() / 2, at[1] + epg.getHeight() / 2, -1100 * dp, -100 * dp);
        touch(window, at[0] + epg.getWidth() - 44 * dp, at[1] + epg.getHeight() - 28 * dp, 0, 0);
        assertSame(now, epg.getSelectedEvent());

        // a tap on the second channel's row (rows of 56dp under a 32dp time bar) plays that channel
        touch(window, at[0] + epg.getWidth() - 20 * dp, at[1] + (32 + 56 + 28) * dp, 0, 0);
        EPGEvent tapped = epg.getSelectedEvent();
        assertEquals("World Report", tapped.getChannel().getName());
        assertTrue(tapped.getStart() < System.currentTimeMillis() + 4 * 3600000);
        PlayerActivity player = waitForActivity(PlayerActivity.class);
        assertEquals("World Report", text(player, R.id.player_control_channel));
        assertEquals(tapped.getTitle(), text(player, R.id.player_control_title));
    }

    @Test
    public void dpadMovesThroughProgrammesChannelsAndPagesThenPlays() {
        HelperActivity guide = openGuide();
        EPG epg = epg(guide);
        EPGEvent now = epg.getSelectedEvent();
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(now.getChannel(), epg.getSelectedEvent().getChannel());
        assertEquals(now.getEnd(), epg.getSelectedEvent().getStart());
        assertEquals(newsOneAt(now.getEnd())[0], text(guide, R.id.program_title));
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(now, epg.getSelectedEvent());
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        EPGEvent below = epg.getSelectedEvent();
        assertEquals("World Report", below.getChannel().getName());
        assertTrue(below.getStart() <= System.currentTimeMillis() && System.currentTimeMillis() < below.getEnd());
        assertEquals(below.getTitle(), text(guide, R.id.program_title));
        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        assertSame(now, epg.getSelectedEvent());

        // up on the first channel hands the keys to the tab strip, down takes them back
        TabFragment tabs = (TabFragment) guide.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tabs.getMenuFocusability());
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(now, epg.getSelectedEvent());
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(tabs.getMenuFocusability());
        assertSame(now, epg.getSelectedEvent());

        // down past the 15th channel loads the remaining 3 of category "all"
        for (int i = 0; i < 14; i++)
            press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Movie Max", epg.getSelectedEvent().getChannel().getName());
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor("the next channels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Classic Cinema".equals(epg.getEpgData().getChannel(0).getName());
            }
        });
        assertEquals(3, epg.getEpgData().getChannelCount());
        assertEquals("Comedy Central Park", epg.getEpgData().getChannel(2).getName());
        EPGEvent selected = epg.getSelectedEvent();
        assertEquals("Classic Cinema", selected.getChannel().getName());

        press(guide, KeyEvent.KEYCODE_DPAD_CENTER);
        PlayerActivity player = waitForActivity(PlayerActivity.class);
        assertEquals("Classic Cinema", text(player, R.id.player_control_channel));
        assertEquals(selected.getTitle(), text(player, R.id.player_control_title));
    }

    @Test
    public void gapsAndDayBoundsOfTheGrid() {
        // the user's zone is 90 minutes behind the device: the server's programmes move 90
        // minutes earlier, so the first ones of each channel start before the guide's first day
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        PreferenceUtils prefs = PreferenceUtils.instance(home);
        prefs.setFloatPreference("pref_key_offset", prefs.getFloatPreference("pref_key_offset") - 1.5f);
        EPGDatas data = epg(openGuide(home)).getEpgData();
        long first = LocalDate.now().minusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long last = LocalDate.now().plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long m = 60000;
        // every channel runs without a hole from the first day's midnight past the last day's,
        // and keeps its own events
        for (int c = 0; c < data.getChannelCount(); c++) {
            List<EPGEvent> events = data.getEvents(c);
            assertEquals(first, events.get(0).getStart());
            for (int i = 1; i < events.size(); i++)
                assertEquals(events.get(i - 1).getEnd(), events.get(i).getStart());
            assertTrue(events.get(events.size() - 1).getEnd() >= last);
            assertEquals(events, ((EPGDataImplCustom) data).getEpgData().get(data.getChannel(c)));
        }
        // News One: "World Today" (23:00-00:30) starts before the first day and is left out
        List<EPGEvent> news = data.getEvents(0);
        assertEvent(news.get(0), NO_INFO, first, first + 30 * m);
        assertEvent(news.get(1), "Evening News", first + 30 * m, first + 90 * m);
        // Movie Max: a long film from before the first day is dropped whole, the day is padded by
        // the hour, the 45 minutes off air become one event, a 120-minute film is cut at 90 into
        // two linked pieces
        List<EPGEvent> movies = data.getEvents(14);
        assertEquals("Movie Max", data.getChannel(14).getName());
        String[] titles = {NO_INFO, NO_INFO, "Behind the Scenes", "Double Bill", "Film Review", NO_INFO, "Feature Film", "Feature Film", "Behind the Scenes"};
        int[] starts = {0, 60, 75, 105, 195, 225, 270, 360, 390, 420};
        for (int i = 0; i < titles.length; i++)
            assertEvent(movies.get(i), titles[i], first + starts[i] * m, first + starts[i + 1] * m);
        assertSame(movies.get(7), movies.get(6).getNextEvent());
        assertSame(movies.get(6), movies.get(7).getPreviousEvent());
    }

    @Test
    public void recreatedGuideLoadsItsFirstChannelsAgain() {
        HelperActivity guide = openGuide();
        // a configuration change keeps the page, which requests its channels again from the first
        Fragment page = page(guide);
        guide.recreate();
        EPGDatas data = waitForGrid((HelperActivity) page.getActivity()).getEpgData();
        assertEquals(15, data.getChannelCount());
        assertEquals("News One", data.getChannel(0).getName());
    }

    private static void assertEvent(EPGEvent event, String title, long start, long end) {
        assertEquals(title, event.getTitle());
        assertEquals(title + " start", start, event.getStart());
        assertEquals(title + " end", end, event.getEnd());
    }

    /** Title, description, start and end of News One's programme at the given time (data.json). */
    private static String[] newsOneAt(long time) {
        // channel 101 cycles the "news" pool from its third entry
        String[][] pool = {{"Weather", "The forecast for the days ahead.", "30"}, {"World Today", "Reports from around the world.", "90"},
                {"Evening News", "The day in review.", "60"}, {"Late Debate", "Guests argue about the day's news.", "45"},
                {"Morning Headlines", "The main stories of the morning.", "60"}, {"Business Update", "Markets and companies.", "30"}};
        long start = serverFirstMidnight();
        for (int i = 0; ; i++) {
            long end = start + Long.parseLong(pool[i % 6][2]) * 60000;
            if (time < end)
                return new String[]{pool[i % 6][0], pool[i % 6][1], "" + start, "" + end};
            start = end;
        }
    }

    /** Where the server lays out its programmes from: the start of News One's first one. */
    private static long serverFirstMidnight() {
        try {
            Scanner xml = new Scanner(new URL("https://static.tvhost.test/guide/newsone.tv.xml").openStream(), "UTF-8");
            String start = xml.findWithinHorizon("start=\"[^\"]*", 0).substring(7);
            xml.close();
            return OffsetDateTime.parse(start, DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")).toInstant().toEpochMilli();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static HelperActivity openGuide() {
        return openGuide(signIn(ALICE, ALICE_PASSWORD));
    }

    /** Drawer item TV Guide, then waits for the first tab's grid with a programme selected. */
    private static HelperActivity openGuide(HomeActivity home) {
        drawer(home, R.id.nav_tv_guide);
        HelperActivity guide = waitForActivity(HelperActivity.class);
        waitForGrid(guide);
        return guide;
    }

    /** Waits for the grid of the page on screen to have a programme selected. */
    private static EPG waitForGrid(final HelperActivity guide) {
        waitFor("the guide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                EPG epg = epg(guide);
                return epg != null && epg.getEpgData() != null && epg.getSelectedEvent() != null;
            }
        });
        idle(300);
        return epg(guide);
    }

    /** The guide page on screen. */
    private static Fragment page(HelperActivity guide) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments())
            if (f instanceof EPGFragment && f.getUserVisibleHint() && f.getView() != null)
                return f;
        return null;
    }

    /** The grid of the guide page on screen. */
    private static EPG epg(HelperActivity guide) {
        Fragment page = page(guide);
        return page == null ? null : (EPG) page.getView().findViewById(R.id.epg_layout);
    }

    /** A finger put down at (x, y) and lifted at (x + dx, y + dy), moving there in steps. */
    private static void touch(View window, float x, float y, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(100);
    }

    /** A remote key press as HelperActivity receives it. */
    private static void press(HelperActivity guide, int key) {
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle(100);
    }
}
