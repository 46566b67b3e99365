package app.platform;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.farmwork.database.AirborneAreaDbHelper;
import app.farmwork.database.HarvestNetAreaDbHelper;
import app.farmwork.database.ManualAreaDbHelper;
import app.farmwork.database.TestAreaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AreaCalculatorTest {

    private static final double LAT = 45.75, LNG = 126.63;
    /** Degrees of latitude and longitude per metre near LAT, as the calculators project them. */
    private static final double DLAT = 180 / (3.1416 * 6378137.0);
    private static final double DLNG = DLAT / Math.cos(LAT / 180 * 3.1416);

    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores the track (metres north, metres east) as the measuring screens do. */
    private static SQLiteDatabase store(SQLiteOpenHelper helper, String table, double[][] track) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (double[] p : track) {
            db.execSQL("insert into " + table + " values(null,?,?,?)",
                    new Object[]{LNG + p[1] * DLNG, LAT + p[0] * DLAT, 0});
        }
        return db;
    }

    /** The boundary of a north x east rectangle, one point every step metres, as a walk records it. */
    private static double[][] rectangle(int north, int east, int step) {
        java.util.List<double[]> points = new java.util.ArrayList<>();
        for (int e = 0; e < east; e += step) points.add(new double[]{0, e});
        for (int n = 0; n < north; n += step) points.add(new double[]{n, east});
        for (int e = east; e > 0; e -= step) points.add(new double[]{north, e});
        for (int n = north; n > 0; n -= step) points.add(new double[]{n, 0});
        return points.toArray(new double[0][]);
    }

    private static long rows(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void boundaryPointsGiveThePlotArea() {
        SQLiteDatabase db = store(new TestAreaDbHelper(context, "DataTestArea.db3", null, 1), "test_area",
                rectangle(10, 10, 2));
        double area = new AreaCalculator2().computeAreaForType(context, "run", 1.0, 1.0, "5");
        assertEquals(100, area, 5);
        assertEquals(20, rows(db, "test_area"));
        new AreaCalculator2().computeAreaForType(context, "stop", 1.0, 1.0, "5");
        assertEquals(0, rows(db, "test_area"));
        // points 5 m apart at a 0.1 m cell: each edge is filled with 50 cells
        store(new TestAreaDbHelper(context, "DataTestArea.db3", null, 1), "test_area", rectangle(10, 10, 5));
        assertEquals(100, new AreaCalculator2().computeAreaForType(context, "stop", 0.1, 1.0, "5"), 5);
    }

    @Test
    public void manualAirborneAndShadowPlotsMeasureTheirPoints() {
        store(new ManualAreaDbHelper(context, "DataManualArea.db3", null, 1), "manual_area", rectangle(10, 20, 5));
        assertEquals(200, new AreaCalculator2().computeAreaForType(context, "stop", 1.0, 1.0, "2"), 5);
        SQLiteDatabase db = store(new AirborneAreaDbHelper(context, "DataAirborneArea.db3", null, 1), "airborne_area",
                rectangle(10, 10, 2));
        assertEquals(100, new AreaCalculator2().computeAreaForType(context, "stop", 1.0, 1.0, "3"), 5);
        assertEquals(0, rows(db, "airborne_area"));
        // a band 2 m wide widens the outline by 1 m on every side, its straight edges too: 12 x 12 m
        store(new TestAreaDbHelper(context, "DataTestArea.db3", null, 1), "test_area", rectangle(10, 10, 2));
        assertEquals(144, new AreaCalculator2().computeAreaForType(context, "stop", 2.0, 1.0, "7"), 8);
    }

    @Test
    public void workTrackCountsEachCellOnceAndRepeatsAsCleanArea() {
        SQLiteDatabase db = store(new HarvestNetAreaDbHelper(context, "DataHarvestNetArea.db3", null, 1),
                "harvest_net_area", new double[][]{{0, 0}, {0, 10}, {0, 0}});
        int area = new AreaCalculator("harvest_net_area").calculateArea(context, "stop", 2.0, 1.0);
        int clean = context.getSharedPreferences("measurement", 0).getInt("CleanArea", -1);
        assertEquals(5 * 4, area);
        assertEquals(5 * 4, clean);
        // the run back over the same cells adds nothing to the area
        assertEquals(0, rows(db, "harvest_net_area"));
    }
}
