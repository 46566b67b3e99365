/*
 * Checks MapUtils geometry on a 0.1-degree square and a short L-shaped track, plus its duration
 * format.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MapUtilsTest {

    private final List<LatLng> square = Arrays.asList(new LatLng(45.0, 126.0), new LatLng(45.0, 126.1),
            new LatLng(45.1, 126.1), new LatLng(45.1, 126.0));

    @Test
    public void pointInPolygon() {
        assertTrue(MapUtils.isPointInPolygon(square, new LatLng(45.05, 126.05)));
        // A corner of the square counts as inside, so points on the boundary are included.
        assertTrue(MapUtils.isPointInPolygon(square, new LatLng(45.1, 126.1)));
        // 126.2 lies east of the square and 45.2 lies north of it, so both points are outside.
        assertFalse(MapUtils.isPointInPolygon(square, new LatLng(45.05, 126.2)));
        assertFalse(MapUtils.isPointInPolygon(square, new LatLng(45.2, 126.05)));
    }

    @Test
    public void simplifyKeepsCornersAndDropsPointsOnALine() {
        // east along a line, then a right-angle turn north: the start, the corner and the end are kept
        List<LatLng> track = Arrays.asList(new LatLng(45.0, 126.0), new LatLng(45.0, 126.0005),
                new LatLng(45.0, 126.001), new LatLng(45.0005, 126.001), new LatLng(45.001, 126.001));
        List<LatLng> kept = MapUtils.simplifyPath(track);
        // Points 1 and 3 lie on straight runs and are dropped.
        assertEquals(Arrays.asList(track.get(0), track.get(2), track.get(4)), kept);
    }

    @Test
    public void centreIsTheMiddleOfTheBoundingBox() {
        LatLng c = MapUtils.getCenter(square);
        // The centre is the midpoint of the extremes: (45.0 + 45.1) / 2 = 45.05 and (126.0 +
        // 126.1) / 2 = 126.05.
        assertEquals(45.05, c.latitude, 1e-9);
        assertEquals(126.05, c.longitude, 1e-9);
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, each shown as two digits.
        assertEquals("01:02:05", MapUtils.formatDuration(3725));
    }
}
