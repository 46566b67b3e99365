/*
 * Loads the app under Robolectric and checks its compiled resources against the source tree. Every
 * id constant in the R$id*.java sources must resolve by name to the same value. Every entry in
 * values/public.xml must map from its id back to its type and name. Every layout the app owns must
 * inflate under its theme. Source files are read by relative path, so the tests need the module
 * directory as the working directory.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources load: pinned ids and literals keep their values, every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void idTableValuesHold() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        assertEquals(0x7f090171, context.getResources().getIdentifier("automatic_net_layout", "id", pkg));
        // Takes int constants written in hex or decimal: group 1 is the field name and group 2 its
        // literal.
        Pattern field = Pattern.compile("public static final int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        int count = 0;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(
                Paths.get("src/main/java/cn/welbero/measurement_speed"), "R$id*.java")) {
            for (Path file : files) {
                Matcher m = field.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    // Long.decode and an int cast accept any hex literal up to 0xffffffff and wrap
                    // it to the int the table holds. Integer.decode would throw above
                    // Integer.MAX_VALUE.
                    assertEquals(m.group(1), (int) Long.decode(m.group(2)).longValue(),
                            context.getResources().getIdentifier(m.group(1), "id", pkg));
                    count++;
                }
            }
        }
        // Keeps the test from passing vacuously when the glob or the pattern matches nothing.
        assertTrue(count > 2000);
    }

    @Test
    public void pinnedLiteralsResolveToTheirNames() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Only ids written in lowercase hex are matched.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"(0x[0-9a-f]+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8"));
        while (m.find()) {
            // The message is the whole matched tag, so a failure names its entry.
            assertEquals(m.group(0), context.getPackageName() + ":" + m.group(1) + "/" + m.group(2),
                    context.getResources().getResourceName(Integer.decode(m.group(3))));
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // A themed context lets theme attributes in the layouts resolve.
        Context context = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        for (java.lang.reflect.Field layout : R.layout.class.getFields()) {
            String name = context.getResources().getResourceEntryName(layout.getInt(null));
            // R.layout also lists layouts merged from libraries. Only those in the app's package
            // with a file under res/layout are inflated.
            if (context.getResources().getResourcePackageName(layout.getInt(null)).equals(context.getPackageName())
                    && Files.exists(Paths.get("src/main/res/layout/" + name + ".xml"))) {
                android.view.LayoutInflater.from(context).inflate(layout.getInt(null), new android.widget.FrameLayout(context), true);
            }
        }
    }
}
