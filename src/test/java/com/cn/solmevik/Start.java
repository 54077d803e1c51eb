/*
 * Starts the app from its launcher entry, switches to each activity the current one starts, and
 * reports on the one showing once a quiet stretch passes with no new start.
 */
package com.cn.solmevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server on a free port of 127.0.0.1, the app pointed at
 * it, the manifest's launcher started and followed until the screens settle; prints the resumed
 * activity and its texts and draws it to target/screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + AppRun.SERVER.url());
        // Android gives null here when the manifest has no launcher activity for this package, and
        // start then fails on getComponent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cn.solmevik");
        Activity shown = start(launch);
        // After any new start, i becomes 0 and then 1 from i++, so 59 more rounds of about 50 ms
        // must pass with no start before the report.
        for (int i = 0; i < 60; i++) {
            AppRun.idleUntil(() -> true);
            Thread.sleep(50);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                shown = start(next);
                i = 0;
            }
        }
        System.out.println("resumed: " + shown.getClass().getName());
        System.out.print(AppRun.texts(shown.getWindow().getDecorView()));
        AppRun.shot(shown, "target/screen.png");
    }

    /**
     * The intent must be explicit, since the class is loaded from its component's name. setup()
     * takes the new activity through to resumed and visible, and leaves the previous one as it
     * was.
     */
    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
