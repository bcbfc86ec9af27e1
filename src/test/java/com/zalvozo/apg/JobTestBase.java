package com.zalvozo.apg;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvozo.apg.activity.HelperActivity;
import com.zalvozo.apg.activity.HomeActivity;
import com.zalvozo.apg.activity.SplashActivity;
import com.zalvozo.apg.data.WatchListHelper;
import com.zalvozo.apg.fragment.common.GridFragment;
import com.zalvozo.api.data.connection_helper.ConnectionHelper;
import com.zalvozo.api.data.model.PlayerChannelList;
import com.zalvozo.api.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in: starts it once, clears the app's singletons before
 * each test and drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final String ALICE = "alice@tvhost.test";
    protected static final String ALICE_PASSWORD = "alice123";
    protected static final String BOB = "bob@tvhost.test";
    protected static final String BOB_PASSWORD = "bob123";

    @BeforeClass
    public static void startBackend() {
        backend.Backend.start();
    }

    @Before
    public void clearSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ConnectionHelper.class, PreferenceUtils.class, WatchListHelper.class, PlayerChannelList.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper and waits (20 s at most) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Lets pending work run for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits for the app to start the given activity, then creates and shows it. */
    public static <T extends Activity> T waitForActivity(final Class<T> activity) {
        final Intent[] started = new Intent[1];
        waitFor(activity.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()))
                        started[0] = intent;
                }
                return started[0] != null;
            }
        });
        T shown = Robolectric.buildActivity(activity, started[0]).setup().get();
        idle(300);
        return shown;
    }

    public static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** From the launcher to the sign-in screen. */
    public static HelperActivity openSignIn() {
        launch();
        return waitForActivity(HelperActivity.class);
    }

    /** Types the login into the sign-in screen and presses the button. */
    public static void submitLogin(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.input_name)).setText(email);
        ((EditText) signIn.findViewById(R.id.input_password)).setText(password);
        signIn.findViewById(R.id.action_login).performClick();
    }

    /** Signs in through the launcher and the sign-in screen, and returns home. */
    public static HomeActivity signIn(String email, String password) {
        submitLogin(openSignIn(), email, password);
        return waitForActivity(HomeActivity.class);
    }

    public static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void waitForText(final View root, final int id, final String text) {
        waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = (TextView) root.findViewById(id);
                return view != null && view.getText().toString().contains(text);
            }
        });
    }

    /** Picks an item of home's drawer as a tap on it does. */
    public static void drawer(HomeActivity home, int item) {
        final NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        waitFor("the drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nav.getMenu().size() > 0;
            }
        });
        assertNotNull(nav.getMenu().findItem(item));
        nav.getMenu().performIdentifierAction(item, 0);
        idle(300);
    }

    /** The RecyclerView of the shown GridFragment whose category code (or watch-list type) is given, once filled. */
    public static RecyclerView grid(final HomeActivity home, final String code) {
        final RecyclerView[] grid = new RecyclerView[1];
        waitFor("grid " + code, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : pages(home)) {
                    if (f instanceof GridFragment && f.getView() != null && (code.equals(f.getArguments().getString("key_code"))
                            || f.getArguments().getBoolean("key_is_watchlist") && code.equals(f.getArguments().getString("key_data_type")))) {
                        grid[0] = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
                        return grid[0].getAdapter() != null && grid[0].getChildCount() > 0;
                    }
                }
                return false;
            }
        });
        return grid[0];
    }

    /** The fragments of home's manager and of their child managers, where the tab pages live. */
    public static List<Fragment> pages(HomeActivity home) {
        List<Fragment> pages = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            pages.addAll(f.getChildFragmentManager().getFragments());
        return pages;
    }

    /** The item view at the adapter position. */
    public static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text a TextView shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the TextView with the id below root. */
    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** Asks the backend directly, outside the app: GET https://api.tvhost.test/ + path as JSON. */
    public static JSONObject server(String path) throws Exception {
        try (Scanner in = new Scanner(new URL("https://api.tvhost.test/" + path).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
