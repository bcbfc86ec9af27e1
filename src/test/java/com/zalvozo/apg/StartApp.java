/*
 * Launches SplashActivity and polls until it either starts another activity or fills its error
 * text, catching the started Intent as it goes. If an activity was started, that Intent is used to
 * build and set up the reached activity, which is then idled so it can load. Whichever screen was
 * reached is laid out at 1280×720, drawn into a bitmap and written as a PNG.
 */
package com.zalvozo.apg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalvozo.apg.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the launcher on the backend stand-in, follows it to the
 * screen it reaches, prints that screen and saves a PNG of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = launch();
        // One-element array so the anonymous Callable can hand the started Intent out to the code
        // below.
        final Intent[] next = new Intent[1];
        waitFor("the launcher to move on or show an error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the Intent it returns, so it is stored as soon as
                // it is seen rather than read again later.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null || ((android.widget.TextView) splash.findViewById(R.id.error_text_view)).length() > 0;
            }
        });
        Activity screen = splash;
        if (next[0] != null) {
            // Robolectric only records the start request, so the next activity is built here from
            // the class named in the Intent, with that Intent as its extras.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
            idle(1000);
        }
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out explicitly at a fixed 1280×720, matching the
        // bitmap, so the drawing has a known size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates the target folder if needed; FileOutputStream fails when the parent folder does
        // not exist.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("START: reached " + screen.getClass().getSimpleName() + "; screenshot " + png.getAbsolutePath());
    }
}
