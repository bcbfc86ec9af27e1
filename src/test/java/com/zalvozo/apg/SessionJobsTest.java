/*
 * Drives the app's start, sign-in, log-out and stale-token flows under Robolectric against the
 * Backend server, checking which screen each flow ends on, the toasts it shows and what it leaves
 * in the app's preferences. The tests share one preference store through prefs(), so a token or
 * saved login written by one step is what the next launch or request reads. Several checks rest on
 * Backend's sign-in rule: a new login for an account, or a log-out, makes that account's older
 * token answer code 6. The superseded-token tests provoke this before tapping a channel.
 */
package com.zalvozo.apg;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvozo.apg.activity.HelperActivity;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.PlayerActivity;
import com.zalvozo.apg.activity.SplashActivity;
import com.zalvozo.apg.fragment.signin.SignInFragment;
import com.zalvozo.api.data.Type;
import com.zalvozo.api.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, sign-in, log-out and the session codes. */
public class SessionJobsTest extends JobTestBase {

    /**
     * An account whose sign-in the server refuses as expired; signInRefusals expects the
     * membership toast for it and no saved token.
     */
    private static final String CAROL = "carol@tvhost.test";

    /**
     * The same preference store the app uses, so tests can read what sign-in saved and plant a
     * token before launch().
     */
    private static PreferenceUtils prefs() {
        return PreferenceUtils.instance(RuntimeEnvironment.getApplication());
    }

    /**
     * Parses the saved pref_key_token value as a JSON object and takes its token field; an empty
     * saved value makes JSONObject throw, so call this only while signed in.
     */
    private static String token() throws Exception {
        return new JSONObject(prefs().getStringPreference("pref_key_token")).getString("token");
    }


    @Test
    public void startUpGoesToErrorSignInOrHome() throws Exception {
        // The active NetworkInfo is kept so it can be put back after the offline check; with it
        // set to null the splash must stop at its internet error and start no activity.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        idle(500);
        assertEquals(splash.getString(R.string.errorInternet), ((TextView) splash.findViewById(R.id.error_text_view)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        // the server out of reach shows its error; once it is back, the next start signs in
        backend.Backend.stop();
        splash = launch();
        waitForText(splash.getWindow().getDecorView(), R.id.error_text_view, "oops something went wrong!!");
        // stop() cleared sServer, so start() builds and binds a new server here rather than
        // returning early.
        backend.Backend.start();
        HelperActivity signIn = openSignIn();
        assertTrue(signIn.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof SignInFragment);
        submitLogin(signIn, BOB, BOB_PASSWORD);
        waitForActivity(HomeActivity.class);

        // a valid token saved as the app saves it
        prefs().setStringPreference("pref_key_token", server("login/?email=" + BOB + "&password=" + BOB_PASSWORD).toString());
        // With a token already saved, the launch is expected to skip the sign-in form and open
        // HomeActivity.
        launch();
        waitForActivity(HomeActivity.class);
    }

    @Test
    public void signInOpensHomeWithMoviesTabsAndSavesLogin() {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        final TabLayout tabs = (TabLayout) home.findViewById(R.id.menu_tab);
        // The tabs fill in after HomeActivity opens, so the count is polled until it reaches three
        // instead of being read once.
        waitFor("movie tabs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getTabCount() == 3;
            }
        });
        assertEquals("Action", tabs.getTabAt(0).getText().toString());
        assertEquals("Drama", tabs.getTabAt(2).getText().toString());
        // The login itself is kept, which lets the app sign in again on its own when a token is
        // superseded.
        assertEquals(ALICE, prefs().getStringPreference("pref_key_username"));
        assertEquals(ALICE_PASSWORD, prefs().getStringPreference("pref_key_password"));
    }

    @Test
    public void signInRefusals() {
        HelperActivity signIn = openSignIn();
        // A blank e-mail or password is refused on the device with a toast before any request is
        // made.
        submitLogin(signIn, "", ALICE_PASSWORD);
        assertEquals(signIn.getString(R.string.errorEmailField), ShadowToast.getTextOfLatestToast());
        submitLogin(signIn, ALICE, "");
        assertEquals(signIn.getString(R.string.errorPasswordField), ShadowToast.getTextOfLatestToast());
        // no request went out: no server answer replaces the toast, nothing opens
        idle(500);
        assertEquals(signIn.getString(R.string.errorPasswordField), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Backend answers a wrong password with code 1 and an expired account with code 3; each
        // message must reach the user as a toast.
        submitLogin(signIn, ALICE, "wrong");
        waitForToast("Wrong e-mail or password");
        submitLogin(signIn, CAROL, "carol123");
        waitForToast("Your membership has expired");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Neither refusal may store a token; the value read back is the empty string.
        assertEquals("", prefs().getStringPreference("pref_key_token"));

        // the user leaves the screen before the answer arrives
        for (String password : new String[]{"wrong", ALICE_PASSWORD}) {
            // A fresh sign-in screen per round, opened with the log-in nav type so HelperActivity
            // shows the form; each round's activity is destroyed while its request is still out.
            ActivityController<HelperActivity> left = Robolectric.buildActivity(HelperActivity.class,
                    new Intent().putExtra("key_nav_type", Type.nav_log_in.getValue())).setup();
            submitLogin(left.get(), ALICE, password);
            left.pause().stop().destroy();
            // Gives the answer time to arrive after the activity is gone; the wrong password must
            // not crash, and the right one must still be handled.
            idle(1500);
        }
        // The second round used the correct password, so its login is expected to be saved even
        // though its screen was destroyed.
        waitFor("the login saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ALICE.equals(prefs().getStringPreference("pref_key_username"));
            }
        });
    }

    @Test
    public void logOutTellsServerAndOpensSignIn() throws Exception {
        HomeActivity home = signIn(ALICE, ALICE_PASSWORD);
        String oldToken = token();
        drawer(home, R.id.nav_log_out);
        waitForActivity(HelperActivity.class);
        assertEquals("", prefs().getStringPreference("pref_key_token"));
        // Log-out made Backend drop the account's current token, so the old token now gets code 6
        // rather than account details.
        assertEquals(6, server("account/?&token=" + oldToken).getInt("code"));
    }

    @Test
    public void unknownTokenSendsToSignIn() throws Exception {
        // A well-formed token the server never issued; Backend finds no account for it and answers
        // code 12.
        prefs().setStringPreference("pref_key_token", "{\"token\":\"0123456789abcdef\",\"expire\":4102444800,\"adult\":0,\"json\":\"json\"}");
        launch();
        HomeActivity home = waitForActivity(HomeActivity.class);
        // Opening the watch list sends the unknown token, and the code 12 answer must clear the
        // saved token and open the sign-in form.
        drawer(home, R.id.nav_watch_list);
        waitForToast("You are not signed in");
        HelperActivity signIn = waitForActivity(HelperActivity.class);
        assertTrue(signIn.getSupportFragmentManager().findFragmentById(R.id.fragment_layout) instanceof SignInFragment);
        assertEquals("", prefs().getStringPreference("pref_key_token"));
    }

    @Test
    public void passwordWithReservedCharactersSignsInAndFullSlotsRetryOnce() {
        // Backend's query() splits on & and URL-decodes +, so "dave&co+1" sent unencoded would
        // arrive as password "dave" plus a stray "co 1" key; signing in proves the app encodes it.
        HomeActivity home = signIn("dave@tvhost.test", "dave&co+1");
        drawer(home, R.id.nav_live_tv);
        // every stream request is answered with code 6: one sign-in again, then sign-in opens
        grid(home, "all").getChildAt(0).performClick();
        waitForToast("All stream slots of your account are in use");
        waitForActivity(HelperActivity.class);
    }

    /** Signs in, opens Live TV and lets the same account sign in elsewhere; returns the old token. */
    private static String supersedeOnLiveTv(HomeActivity home) throws Exception {
        String oldToken = token();
        drawer(home, R.id.nav_live_tv);
        RecyclerView channels = grid(home, "all");
        // A second login for the same account makes Backend record a new current token, so the one
        // saved on the device is superseded.
        server("login/?email=" + ALICE + "&password=" + ALICE_PASSWORD);
        // The old token is still known but no longer current, which is the code 6 case the tap
        // below runs into.
        assertEquals(6, server("account/?&token=" + oldToken).getInt("code"));
        // Tapping a channel sends a play request with the superseded token.
        channels.getChildAt(0).performClick();
        return oldToken;
    }

    @Test
    public void supersededTokenOnStreamSignsInAgainAndPlays() throws Exception {
        String oldToken = supersedeOnLiveTv(signIn(ALICE, ALICE_PASSWORD));
        waitForActivity(PlayerActivity.class);
        // The app signed in again with the saved login, so a different token was stored and
        // Backend accepts it for account details.
        assertNotEquals(oldToken, token());
        assertTrue(server("account/?&token=" + token()).has("account"));
    }

    @Test
    public void supersededTokenWithoutSavedLoginSendsToSignIn() throws Exception {
        // Saving login off leaves the app no stored login to sign in again with, so the code 6
        // answer must end on the sign-in screen.
        prefs().setStringPreference("pref_key_save_login_info", "false");
        supersedeOnLiveTv(signIn(ALICE, ALICE_PASSWORD));
        waitForToast("Your account was signed in on another device or signed out");
        waitForActivity(HelperActivity.class);
        // The username is expected cleared along with the session.
        assertEquals("", prefs().getStringPreference("pref_key_username"));
    }
}
