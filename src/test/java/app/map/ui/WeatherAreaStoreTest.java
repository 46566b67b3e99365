/*
 * Checks that fetchArea stores an area id in the "measurement" preferences and that the id depends
 * on whether the token belongs to a signed-in account.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.Accounts;
import stub.server.Host;

/** The weather area lookup reaches the backend over TLS and stores what it answers. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAreaStoreTest {

    @Test
    public void areaIdComesFromTheBackendOnlyForASignedInUser() {
        // Host must be running before fetchArea is called, because Host answers the lookup.
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("measurement", 0);

        // First call: the token belongs to no account.
        WeatherAreaStore.fetchArea(context, "unknown-token", "哈尔滨", 45.75, 126.63);
        // The store writes asynchronously, so the test polls for up to 10000 ms.
        assertTrue(Host.waitFor(() -> prefs.contains("DetailedForecastLinear_areaid"), 10000));
        // A token that isn't recognized gets the fixed default area id.
        assertEquals("101010100", prefs.getString("DetailedForecastLinear_areaid", null));

        // commit writes synchronously, so only the new answer can satisfy the second wait.
        prefs.edit().clear().commit();
        WeatherAreaStore.fetchArea(context, Accounts.signIn("13800000001"), "哈尔滨", 45.75, 126.63);
        assertTrue(Host.waitFor(() -> prefs.contains("DetailedForecastLinear_areaid"), 10000));
        assertNotEquals("101010100", prefs.getString("DetailedForecastLinear_areaid", null));
    }
}
