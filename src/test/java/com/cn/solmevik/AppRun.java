/*
 * Starts one StandInServer for the whole test run when the class is first used and puts its URL in
 * the "solmevik.server" system property, so app code that reads it talks to that server. The other
 * helpers are shared by the tests. idleUntil runs Robolectric's main looper in steps while the
 * app's own threads make real requests. next follows the activity a screen started. texts and shot
 * read what a screen shows. newPhone and register create fresh accounts on the server. prefs opens
 * the stored settings the app reads.
 */
package com.cn.solmevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.parser.JsonTools;

import server.StandInServer;

/**
 * Test helper: one stand-in server for the run with the app pointed at it, waiting on the main
 * looper while the app's background threads talk to the server, and following started activities.
 */
public final class AppRun {
    /**
     * Set in the static initializer, so the property is in place the first time any test touches
     * AppRun, and every test gets the same server and URL.
     */
    public static final StandInServer SERVER = start();
    /**
     * Starts at a random value below 90000000. Each newPhone call increments it, so numbers never
     * repeat within one JVM.
     */
    private static final AtomicInteger PHONES = new AtomicInteger(new Random().nextInt(90000000));

    private static StandInServer start() {
        StandInServer server = StandInServer.start(0);
        // Must happen before app code reads the property, which is why this runs while SERVER is
        // initialised rather than in a test.
        System.setProperty("solmevik.server", server.url());
        return server;
    }

    /** Runs the main looper (the clock moving on) until the condition holds, at most 15 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time. The condition is tested only after a looper step,
        // so even a condition that is already true costs one 50 ms step.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Advances the looper's clock by 50 ms and runs whatever falls due, including timers
            // such as the banner carousel.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // This real pause gives the app's background threads time to finish requests. Each
                // pass moves the looper's clock 50 ms but takes at least 20 ms of real time, so
                // looper time runs at most 2.5 times faster than the wall clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Waits for the activity to start another one, then creates and shows that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // A one-element array, because the lambda cannot assign a local. getNextStartedActivity
        // takes the intent off the shadow's queue, so intents the test has not read yet are
        // returned first.
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        // setup() takes the new activity through create, start and resume and makes it visible, so
        // its views can be searched and clicked at once.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Every text the view shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Buttons and edit fields are TextViews too, so their text is included; views that are
        // INVISIBLE or GONE, and empty texts, are not.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // A hidden group drops its whole subtree. Output is depth-first, so a visible group
        // holding "a" then "b" gives "a\nb\n".
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Draws the activity's window to a PNG (needs @GraphicsMode(NATIVE) on the test class). */
    public static void shot(Activity activity, String file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of 0 makes createBitmap
        // throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** A phone number no other test of this run has used. */
    public static String newPhone() {
        // Always 11 characters while the counter stays below 1000000000: a counter of 1234 gives
        // "13000001234".
        return String.format("13%09d", PHONES.incrementAndGet());
    }

    /** Registers the number through the app's HttpApi with the code the server "sent"; returns its member id. */
    public static String register(String phone, String pwd) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", phone);
        // The first request only asks the server to issue a code for the number; its answer is
        // ignored, and the server keeps the code for smsCode to read back.
        HttpApi.sendDataByHttpClientPost(Contracts.SMSURL, map);
        // Clearing the map keeps "mobile" out of the registration request.
        map.clear();
        map.put("username", phone);
        map.put("password", pwd);
        map.put("code", SERVER.smsCode(phone));
        // The member id is the session's val in the registration answer.
        return JsonTools.regResult(HttpApi.sendDataByHttpClientPost(Contracts.REGISTERURL, map)).getSession().getVal();
    }

    /** The app's "config" preferences, as BaseActivity reads them. */
    public static android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name "config" must match the one the app opens, or
        // tests would write settings the app never reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }
}
