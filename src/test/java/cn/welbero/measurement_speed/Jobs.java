package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import api.MeasureApi;
import okhttp3.MultipartBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.server.Accounts;
import stub.server.Host;

/** What the job tests do as a user: sign in, open screens as the app opens them, pick photos, wait for the server. */
final class Jobs {

    /**
     * A holder of static steps; it is never instantiated.
     */
    private Jobs() {
    }

    /** Starts the stand-in server, then a client of the app's backend, whose answers come on the main looper. */
    static MeasureApi api() {
        Host.start();
        return new Retrofit.Builder().baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create()).build().create(MeasureApi.class);
    }

    /** Signs the user in at the stand-in server and stores the token where the app reads it; returns the token. */
    static String signIn(String mobile) {
        Host.start();
        String token = Accounts.signIn(mobile);
        // commit() writes synchronously, so a screen opened right after this already finds the
        // token.
        RuntimeEnvironment.getApplication().getSharedPreferences("measurement", 0).edit()
                .putString("api_token", token).commit();
        return token;
    }

    /** A plot of the user's saved at the server with just its name and corners; returns its id. */
    static String plot(String token, String name, String lngs, String lats) throws Exception {
        // A null with a declared part type, passed for every form field the plot does not need.
        MultipartBody.Part nil = null;
        // The farm is saved with only token, name and the comma-separated corner lists; the id
        // comes from the server's answer.
        return api().saveFarm(part("api_token", token), nil, part("farm_name", name), part("lngs", lngs),
                part("lats", lats), nil, nil, nil, nil, nil, nil, nil, nil, nil, nil).execute().body().getData().getId();
    }

    private static MultipartBody.Part part(String name, String value) {
        return MultipartBody.Part.createFormData(name, value);
    }

    /** One-tap sign-in on a fresh install: agree to the privacy notice, allow, tap; returns the Intent that opens Home. */
    static Intent oneTapSignIn(String sim) {
        System.setProperty("stub.sim.number", sim);
        QuickLoginActivity login = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        // On a fresh install the privacy notice is the latest dialog, and its next button accepts
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        // The permissions are granted before the tap, so the login path does not stop to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(QuickLoginActivity.requiredPermissions);
        login.findViewById(R.id.login_btn).performClick();
        // Waits up to 8 s for the screen the login starts and fails below unless it is Home.
        Intent home = AppLauncher.nextScreen(8000);
        assertEquals(HomeMenuActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    static Activity open(Intent intent) throws Exception {
        // The activity class is taken from the Intent's component by reflection. setup() then runs
        // it through create, start and resume with that Intent.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The condition is never true, so this is a plain 300 ms pause for the screen's first
        // loads.
        Host.waitFor(() -> false, 300);
        return activity;
    }

    /** The user taps the view; the screen it starts opens. */
    static Activity openFrom(Activity caller, int id) throws Exception {
        caller.findViewById(id).performClick();
        // A missing screen within 3 s fails here rather than as a null pointer in open().
        Intent next = AppLauncher.nextScreen(3000);
        assertNotNull(next);
        return open(next);
    }

    static boolean await(BooleanSupplier condition) {
        // Every await in the tests gets the same 5 s limit.
        return Host.waitFor(condition, 5000);
    }

    static void idle() {
        // This runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the picker of the button and taps its first entry; returns that entry. */
    static String pick(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        // The picker is the latest dialog, and its entries sit in select_recyclerView.
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.select_recyclerView);
        // The text is read before the click, because the click may close the dialog.
        String entry = text(entries.getChildAt(0), R.id.content);
        entries.getChildAt(0).performClick();
        return entry;
    }

    /** A photo on the phone: a real JPEG of one colour. */
    static File photo(String name, int color) throws Exception {
        // 64 × 48 pixels filled with one colour, so any near-white pixel seen later must come from
        // drawing on it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written to the app's external cache directory under the given name, replacing any file
        // of that name.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The camera answers one solid colour: white text means the stamp was drawn. */
    static boolean stamped(Bitmap photo) {
        // Only every second pixel in each direction is tested; a 64 × 48 photo gives 32 × 24 = 768
        // samples.
        for (int y = 0; y < photo.getHeight(); y += 2) {
            for (int x = 0; x < photo.getWidth(); x += 2) {
                int c = photo.getPixel(x, y);
                // A sample counts as white only when all three channels are over 220, so light but
                // coloured pixels do not pass.
                if (Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The gallery that the screen opened for a result answers with the picked photos. */
    static void pickPhotos(Activity screen, File... photos) throws Exception {
        // The Intent the screen started for a result; receiveResult needs that same Intent to
        // route the answer back.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        List<LocalMedia> picked = new ArrayList<>();
        for (File file : photos) {
            LocalMedia media = new LocalMedia();
            // Path, real path and the Android Q path all point at the same file, so the screen
            // finds it whichever one it reads.
            media.setPath(file.getPath());
            media.setRealPath(file.getPath());
            media.setAndroidQToPath(file.getPath());
            media.setMimeType("image/jpeg");
            picked.add(media);
        }
        // The picked list goes back as an OK result packed by PictureSelector itself, and idle()
        // delivers it to the screen.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        idle();
    }
}
