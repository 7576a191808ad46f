/*
 * Walks the app from its launch screen to where it settles, printing and screenshotting each
 * screen on the way. It grants location permission and enables GPS before any activity exists,
 * then builds the splash activity. After that it repeatedly takes the next activity the app
 * started and builds it from that same intent, so the app's own routing decides the path. On the
 * two screens it recognises by view id, it performs the user's tap, or feeds a GPS fix and then
 * taps. show() and nextStarted() both pump the main looper with short sleeps, so background
 * replies can land before the next step.
 */
package com.meltedor.android.userapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltedor.android.userapp.ui.activity.AppScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches App and the manifest's launcher activity in Robolectric against the
 * replacement server, does the host's part (location permission, a fix in the seeded area, Geocoder answers),
 * follows the app's routing and a first-run user's taps (open the map, deliver here) to the home screen, and prints
 * each screen reached with its visible texts and a screenshot under target/screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostGeocoder.class)
public class StartApp extends JobTest {
    /**
     * Screens shown so far. show() increments it before using it, so the first screen is numbered
     * 1. The same number labels the printed line and prefixes the screenshot file name, for
     * example "1-AppScreen.png".
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted on the application before any activity is built, so the app's location
        // permission checks pass without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation below delivers its fix through this provider, so the provider must be
        // enabled first.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // show() returns the activity it printed, so it can be kept as the current screen.
        Activity screen = show(Robolectric.buildActivity(AppScreen.class).setup().get());
        // The loop ends when nothing new starts within nextStarted's 10-second wait. The last
        // activity built then stays in screen and is reported as the one the app rests on.
        for (Intent next; (next = nextStarted()) != null; ) {
            // The target class is loaded by name and narrowed with asSubclass, so Robolectric
            // builds it with the very intent the app sent, extras included. A class that is not an
            // Activity would throw ClassCastException here.
            screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get());
            // Screens are recognised by the view ids they contain. A screen with neither id is
            // only shown, and the loop goes on to whatever it starts next.
            if (screen.findViewById(R.id.textView40) != null) {          // ChooseLocation: "open the map"
                screen.findViewById(R.id.textView40).performClick();
            } else if (screen.findViewById(R.id.deliver_here) != null) { // FirstScreen: the host's location fix
                // The fix is simulated only once this screen exists, so whatever listener the
                // screen registered during setup can receive it.
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(31.2640);
                fix.setLongitude(32.3040);
                shadowOf(locations).simulateLocation(fix);
                // This gives the fix and any Geocoder or server work it triggers time to finish
                // before the screen is captured again.
                idleAWhile();
                // The same activity is shown a second time, so it gets a new screen number and a
                // second screenshot that reflects the fix.
                show(screen);
                screen.findViewById(R.id.deliver_here).performClick();
            }
        }
        System.out.println("START: the app rests on " + screen.getClass().getName());
    }

    /** The next activity the app started, after letting its work (server replies included) finish. */
    private Intent nextStarted() {
        // The deadline is wall-clock time, because replies come from real background work rather
        // than from Robolectric's scheduler.
        long deadline = System.currentTimeMillis() + 10_000;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < deadline) {
            // Each pass runs the tasks queued on the main looper, then sleeps 20 ms so background
            // threads can post more. The loop stops at the first started intent, or at the
            // deadline with next still null.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        return next;
    }

    private static void idleAWhile() {
        // That is 100 passes of idle plus a 20 ms sleep, so at least about two seconds of waiting
        // per call.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        // The interruption is rethrown unchecked so callers need no throws clause; it fails the
        // test instead of being swallowed.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    private Activity show(Activity activity) throws Exception {
        // Idling first lets asynchronous loads fill the views before their texts are read and the
        // window is drawn.
        idleAWhile();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + (++screens) + ": " + activity.getClass().getName() + "\n  " + String.join(" | ", texts));
        // The bitmap takes the decor view's laid-out size, which follows the qualifiers in
        // @Config. If the view has no size yet, a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs returns false when the directory already exists, and that case is fine here.
        dir.mkdirs();
        File png = new File(dir, screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + png);
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        // Buttons and EditTexts extend TextView, so their texts are collected too. Empty texts are
        // skipped so they add no blank entries to the joined line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        // Children are visited depth-first in index order, so texts come out in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
