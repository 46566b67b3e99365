/*
 * Drives the app under Robolectric the way a launcher and then a user would. start walks from the
 * splash screen through each activity the app starts. nextScreen runs the main looper until the
 * application's shadow records a start aimed at this package. print dumps each reached screen's
 * visible texts and showing dialogs, and can also save a PNG. The only shared state is the
 * shadow's queue of started intents, so nextScreen must run after a screen is built and before the
 * next one is created.
 */
package cn.welbero.measurement_speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Host;

/**
 * The start: not a test, but the app as a user starts it (run with `mvn -q test -Dtest=AppLauncher`). It starts the
 * stand-in servers, gives the device a SIM number for one-tap sign-in and a location, launches SplashActivity from
 * the launcher, runs the main looper, follows the activities the app starts and prints each screen it reaches with
 * its visible texts; with -Dscreenshot=DIR it saves a PNG of each. On the first run it agrees to the privacy notice
 * and taps one-tap sign-in, as a user would, and stops at Home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Host.start();
        // The SIM number is filled in only when none was given, so a value passed with
        // -Dstub.sim.number is kept.
        if (System.getProperty("stub.sim.number") == null) {
            System.setProperty("stub.sim.number", "13800138000");
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The walk is capped at ten hops so a loop of screens cannot run forever. It ends early
        // once Home is built, or at the break when nothing new opens.
        for (int step = 0; step < 10 && !(screen instanceof HomeMenuActivity); step++) {
            Activity shown = screen;
            // The wait comes before print, so the printed texts include whatever the screen filled
            // in while the looper ran.
            Intent next = nextScreen(8000);
            print(shown, step);
            // Only the sign-in screen is given user input; any other screen that starts nothing
            // within 8 seconds ends the walk.
            if (next == null && shown instanceof QuickLoginActivity) {
                // the user agrees to the privacy notice, allows what the app asks, and signs in with one tap
                click(ShadowDialog.getLatestDialog(), R.id.next);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                        ((QuickLoginActivity) shown).requiredPermissions);
                click(shown, R.id.login_btn);
                next = nextScreen(8000);
            }
            if (next == null) {
                break;
            }
            // The app's own intent is passed in so the new screen sees its extras; setup carries
            // it through create, start and resume.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The condition is never true, so waitFor just lets the looper run for the full 2000 ms,
        // giving Home time to load before the last print.
        Host.waitFor(() -> false, 2000);
        // Step 10 labels the final screen, so its screenshot name cannot collide with hops 0 to 9.
        print(screen, 10);
    }

    /** Runs the main looper until the app starts one of its activities (intents for other apps are skipped). */
    static Intent nextScreen(long millis) {
        // A one-element array lets the lambda hand back its result, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        Host.waitFor(() -> {
            // Each poll drains the started-intent queue until it finds the first intent aimed at
            // this package. Outside intents before it are consumed and logged; later ones stay
            // queued for the next call.
            for (Intent i; found[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Implicit intents have no component, so they also count as outside the app.
                if (i.getComponent() != null && i.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    found[0] = i;
                } else {
                    System.out.println("   (started outside the app: " + i + ")");
                }
            }
            return found[0] != null;
        }, millis);
        // Null when the time runs out with no in-app start.
        return found[0];
    }

    private static void click(Object owner, int id) {
        // A null owner finds no view and does nothing; any owner other than a Dialog or an
        // Activity would fail the cast.
        View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id)
                : owner == null ? null : ((Activity) owner).findViewById(id);
        if (view != null && view.isShown()) {
            view.performClick();
        }
    }

    private static void print(Activity activity, int step) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("   dialog: " + String.join(" | ", dialogTexts));
            }
        }
        String dir = System.getProperty("screenshot");
        if (dir != null) {
            View root = activity.getWindow().getDecorView();
            // A view not yet laid out has zero size, and createBitmap rejects a zero width or
            // height, so each side is at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            new File(dir).mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir,
                    step + "-" + activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view prunes its whole subtree; isShown is false whenever any ancestor is not
        // visible.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen stays on one printed line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
