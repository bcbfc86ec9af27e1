/*
 * Checks the Profile screen and the adult section for the two test accounts: each test signs in,
 * opens Profile from Home's drawer and waits until the user info view is visible. Dialogs opened
 * by buttons are reached through ShadowDialog's latest dialog, and results are checked both on
 * screen and in the PreferenceUtils singleton, which the base class resets before every test.
 * Toast checks call ShadowToast.reset() first, so the latest toast can only come from the action
 * being tested.
 */
package com.zalvozo.apg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvozo.apg.activity.AdultShowDetailsActivity;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.VLCPlayerActivity;
import com.zalvozo.api.data.model.PlayItem;
import com.zalvozo.api.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Profile (account, time zone label and offsets, subtitle font size, adult PIN) and the adult section. */
public class ProfileJobsTest extends JobTestBase {

    /**
     * The adult PIN the account starts with; the tests compare the stored preference against it.
     */
    private static final String PIN = "123456";

    @Test
    public void profileShowsAccountAndStoresZoneAndLoginFlag() throws Exception {
        // Name, account and expiry come from Alice's account as the server returns it.
        HomeActivity home = openProfile(ALICE, ALICE_PASSWORD);
        assertEquals("Alice Adams", text(home.findViewById(R.id.user_name)));
        assertEquals(ALICE, text(home.findViewById(R.id.account)));
        assertEquals("31/12/2099", text(home.findViewById(R.id.expiry)));

        home.findViewById(R.id.save_login_info_checkbox).performClick();
        // One click clears the save-login box, and the flag is stored as the string "false".
        assertEquals("false", prefs(home).getStringPreference("pref_key_save_login_info"));

        // "(GMT+5:30) " gives a raw offset of 5.5 h = 5 × 3600000 + 1800000 = 19800000 ms, and the
        // float preference stores 5.5.
        String picked = pickZone(home, "(GMT+5:30) ");
        String zone = new JSONObject(prefs(home).getStringPreference("pref_key_timezone")).getString("timeZone");
        assertEquals(19800000, java.util.TimeZone.getTimeZone(zone).getRawOffset());
        assertEquals(5.5f, prefs(home).getFloatPreference("pref_key_offset"), 0f);

        // the stored zone is shown by its picker name when Profile opens again.
        assertEquals(picked, "(GMT+5:30) " + zone);
        drawer(home, R.id.nav_profile);
        waitForText(home.getWindow().getDecorView(), R.id.timezone_offset, picked);

        // west of GMT the half hour is subtracted too.
        pickZone(home, "(GMT-3:30) ");
        zone = new JSONObject(prefs(home).getStringPreference("pref_key_timezone")).getString("timeZone");
        assertEquals(-12600000, java.util.TimeZone.getTimeZone(zone).getRawOffset());
        assertEquals(-3.5f, prefs(home).getFloatPreference("pref_key_offset"), 0f);
        // a 45-minute zone stores its three quarters
        pickZone(home, "(GMT+5:45) ");
        assertEquals(5.75f, prefs(home).getFloatPreference("pref_key_offset"), 0f);
    }

    @Test
    public void subtitleFontSizeStaysWithin14And50() {
        HomeActivity home = openProfile(ALICE, ALICE_PASSWORD);
        home.findViewById(R.id.action_change_subtitle_size).performClick();
        // The dialog opened by the change-size button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a fresh install's size, below 14, goes no lower
        clickUntilToast(dialog.findViewById(R.id.action_minus), "Minimum Font is selected!!");
        assertEquals(text(home, R.id.selected_font_size), text(dialog.findViewById(R.id.font_size)));
        // From 14 to 50 is 36 one-pixel steps, which fits within clickUntilToast's 60 clicks.
        clickUntilToast(dialog.findViewById(R.id.action_plus), "Maximum Font is selected!!");
        assertEquals("50 px", text(dialog.findViewById(R.id.font_size)));
        clickUntilToast(dialog.findViewById(R.id.action_minus), "Minimum Font is selected!!");
        assertEquals("14 px", text(dialog.findViewById(R.id.font_size)));
        // Apply stores the integer 14 and updates the Profile label.
        dialog.findViewById(R.id.action_apply).performClick();
        assertEquals(14, prefs(home).getIntPreference("pref_key_subtitle_font_size"));
        assertEquals("14 px", text(home.findViewById(R.id.selected_font_size)));
    }

    @Test
    public void changeAdultPinChecksEachFieldThenStores() {
        HomeActivity home = openProfile(ALICE, ALICE_PASSWORD);
        home.findViewById(R.id.action_set_adult_pin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The checks run in order: empty current PIN, wrong current PIN, empty new PIN, then any
        // mismatch (an empty re-entry counts as a mismatch). Each expects its own toast.
        confirmPin(dialog, "", "", "", "Please enter current pin!!");
        confirmPin(dialog, "1111", "", "", "Please enter correct current pin!!");
        confirmPin(dialog, PIN, "", "", "Please enter new pin!!");
        confirmPin(dialog, PIN, "4321", "", "Pin does not match!!");
        confirmPin(dialog, PIN, "4321", "1234", "Pin does not match!!");
        // None of the failed attempts changes the stored PIN.
        assertEquals(PIN, prefs(home).getStringPreference("pref_key_adult_content_pin"));
        // A matching new PIN is stored and the dialog closes.
        confirmPin(dialog, PIN, "4321", "4321", "Pin has been updated!!");
        assertEquals("4321", prefs(home).getStringPreference("pref_key_adult_content_pin"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adultSectionEnabledFromProfileAsksPinAndPlaysEpisode() {
        HomeActivity home = openProfile(ALICE, ALICE_PASSWORD);
        // Ticking the box opens the PIN dialog, and after the PIN an alert asks for confirmation.
        home.findViewById(R.id.adult_content_checkbox).performClick();
        enterPin(ShadowDialog.getLatestDialog(), PIN);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming starts Home again, so the test continues with the new instance.
        home = waitForActivity(HomeActivity.class);
        drawer(home, R.id.nav_adult);
        // Reset so the wrong-PIN toast comes from this entry.
        ShadowToast.reset();
        enterPin(ShadowDialog.getLatestDialog(), "0000");
        assertEquals("Please enter a correct pin!!", ShadowToast.getTextOfLatestToast());
        enterPin(ShadowDialog.getLatestDialog(), PIN);
        // A final copy for the anonymous Callable, since home was reassigned.
        final HomeActivity adultHome = home;
        waitFor("adult tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adult section is added as a fragment tagged "nav_adult".
                return adultHome.getSupportFragmentManager().findFragmentByTag("nav_adult") != null;
            }
        });
        idle(300);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.menu_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Channels", tabs.getTabAt(0).getText().toString());
        assertEquals("Movies", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        clickItem(home.getWindow().getDecorView(), "Late Night Studio");

        AdultShowDetailsActivity details = waitForActivity(AdultShowDetailsActivity.class);
        clickItem(details.getWindow().getDecorView(), "Part 1");
        VLCPlayerActivity player = waitForActivity(VLCPlayerActivity.class);
        PlayItem item = (PlayItem) player.getIntent().getSerializableExtra("key_data");
        // The episode opens the VOD player with the episode's link in the "key_data" extra.
        assertEquals("https://static.tvhost.test/stream/adult-501-1.wav", item.getmStreamResponse().getLink());
        // opened without its title, the screen closes
        assertTrue(Robolectric.buildActivity(AdultShowDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void accountWithoutAdultIsNotOfferedTheAdultRow() {
        // Bob's account has no adult access, so the Profile row is hidden and the drawer has no
        // adult item.
        HomeActivity home = openProfile(BOB, BOB_PASSWORD);
        assertEquals(View.GONE, home.findViewById(R.id.adult_content_layout).getVisibility());
        assertNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_adult));
    }

    // ---- helpers ----

    private static HomeActivity openProfile(String email, String password) {
        final HomeActivity home = signIn(email, password);
        drawer(home, R.id.nav_profile);
        waitFor("profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view may not exist yet, so null means "not yet".
                View info = home.findViewById(R.id.user_info_view);
                return info != null && info.getVisibility() == View.VISIBLE;
            }
        });
        return home;
    }

    private static PreferenceUtils prefs(HomeActivity home) {
        // A new lookup on each call, since the singleton was reset before the test.
        return PreferenceUtils.instance(home);
    }

    /** Opens the time-zone picker and taps the zone whose name starts with the prefix. */
    private static String pickZone(HomeActivity home, String prefix) {
        // The click opens the picker dialog, which becomes ShadowDialog's latest dialog.
        home.findViewById(R.id.timezone_offset).performClick();
        RadioGroup zones = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        String picked = null;
        // The loop does not stop at a match: each zone whose label starts with the prefix is
        // clicked, the last one is returned, and null is returned if none matches.
        for (int i = 0; i < zones.getChildCount(); i++)
            if (text(zones.getChildAt(i)).startsWith(prefix)) {
                picked = text(zones.getChildAt(i));
                zones.getChildAt(i).performClick();
            }
        return picked;
    }

    private static void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.input_pin)).setText(pin);
        dialog.findViewById(R.id.action_confirm).performClick();
    }

    private static void confirmPin(Dialog dialog, String old, String pin, String again, String toast) {
        ((EditText) dialog.findViewById(R.id.input_old_pin)).setText(old);
        ((EditText) dialog.findViewById(R.id.input_new_pin)).setText(pin);
        ((EditText) dialog.findViewById(R.id.input_reenter_pin)).setText(again);
        // Resetting before the click means a missing toast reads as null rather than an older
        // message.
        ShadowToast.reset();
        dialog.findViewById(R.id.action_confirm).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void clickUntilToast(View button, String toast) {
        // The reset keeps a toast left from an earlier run, such as the minimum toast, from ending
        // this loop at once.
        ShadowToast.reset();
        // Stops after the first click that shows the toast, and fails after 60 clicks without it.
        for (int i = 0; i < 60; i++) {
            button.performClick();
            if (toast.equals(ShadowToast.getTextOfLatestToast()))
                return;
        }
        fail("no toast " + toast);
    }

    /** Waits for a list row showing the text and taps the row. */
    private static void clickItem(final View root, final String text) {
        final View[] found = new View[1];
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the whole tree again on each poll until a visible match appears.
                return (found[0] = find(root, text)) != null;
            }
        });
        View row = found[0];
        // Climbs from the matched TextView to the row's own item view, the direct child of the
        // RecyclerView, and clicks that view.
        while (!(row.getParent() instanceof RecyclerView))
            row = (View) row.getParent();
        row.performClick();
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the given
        // text and that isShown() reports as shown.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // No match anywhere in this subtree.
        return null;
    }
}
