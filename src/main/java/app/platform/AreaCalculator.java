/*
 * Computes a worked area from GPS track points stored in one of several SQLite databases, selected
 * by type. Points are projected to metres relative to the first point and divided by cellSize to
 * give grid-cell coordinates. Each segment between consecutive points is rasterized into the cells
 * it crosses, and repeated cells are removed. The return value is distinct cells × cellSize² ×
 * areaFactor, and the area of revisited cells is saved as CleanArea in the "measurement"
 * preferences. When runState is "stop", the rows that were read are deleted.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.farmwork.database.AirborneAreaDbHelper;
import app.farmwork.database.AirborneNetAreaDbHelper;
import app.farmwork.database.FarmWorkNetAreaDbHelper;
import app.farmwork.database.HarvestNetAreaDbHelper;
import app.farmwork.database.SubsoilingNetAreaDbHelper;
import app.farmwork.database.SubsoilingStandardNetAreaDbHelper;

/**
 * 根据记录的轨迹点计算作业面积
 */
public class AreaCalculator {

    // 根据 type 切换不同的 DB/表/字段
    public String type = "airborne_area";
    /**
     * Used only as the fourth selected column in the query: "speed" by default, or "distance" with
     * the type constructor.
     */
    public String valueColumn = "speed";

    public AreaCalculator() {}

    /**
     * 指定 type，数值列改为 distance
     */
    public AreaCalculator(String typeValue) {
        // typeValue serves both as the table name in the SQL and as the key for choosing the
        // database. An unrecognized value opens the airborne database but still queries a table
        // with that name.
        this.type = typeValue;
        this.valueColumn = "distance";
    }

    // 根据 type 打开对应的数据库
    private SQLiteDatabase openDatabaseFor(Context context) {
        SQLiteDatabase db;
        if (type.equals("airborne_net_area")) {
            db = new AirborneNetAreaDbHelper(context, "DataAirborneNetArea.db3", null, 1).getReadableDatabase();
        } else if (type.equals("subsoiling_net_area")) {
            db = new SubsoilingNetAreaDbHelper(context, "DataSubsoilingNetArea.db3", null, 1).getReadableDatabase();
        } else if (type.equals("harvest_net_area")) {
            db = new HarvestNetAreaDbHelper(context, "DataHarvestNetArea.db3", null, 1).getReadableDatabase();
        } else if (type.equals("subsoiling_standard_net_area")) {
            db = new SubsoilingStandardNetAreaDbHelper(context, "DataSubsoilingStandardArea.db3", null, 1).getReadableDatabase();
        } else if (type.equals("farm_work_net_area")) {
            db = new FarmWorkNetAreaDbHelper(context, "DataFarmWorkNetArea.db3", null, 1).getReadableDatabase();
        } else { // 默认分支
            db = new AirborneAreaDbHelper(context, "DataAirborneArea.db3", null, 1).getReadableDatabase();
        }
        return db;
    }

    // 返回面积，并把清扫面积写入 CleanArea
    public int calculateArea(Context context, String runState, double cellSize, double areaFactor) {
        SQLiteDatabase db = openDatabaseFor(context);

        SharedPreferences settings = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int result = 0;

        // Rows are ordered by id so the path follows recording order. type and valueColumn are
        // concatenated directly into the SQL.
        Cursor cursor = db.rawQuery("SELECT id,lat,lng," + valueColumn + " FROM " + type + " ORDER BY id ASC ", null);
        int pointCount = cursor.getCount();
        // An empty table returns 0 and writes neither preferences nor deletes.
        if (pointCount > 0) {
            double[] lats = new double[pointCount];
            double[] lngs = new double[pointCount];
            String[] ids = new String[pointCount];

            int index = 0;
            while (cursor.moveToNext()) {
                // Coordinates are read as text and parsed, so a non-numeric value throws
                // NumberFormatException.
                lats[index] = Double.valueOf(cursor.getString(cursor.getColumnIndex("lat")));
                lngs[index] = Double.valueOf(cursor.getString(cursor.getColumnIndex("lng")));
                ids[index] = cursor.getString(cursor.getColumnIndex("id"));
                index++;
            }

            // Equatorial Earth radius in metres. A degree offset times π/180 times this radius
            // gives metres.
            double earthRadius = 6378137;
            double originLat = lats[0], originLng = lngs[0];
            double[] gridLat = new double[pointCount];
            double[] gridLng = new double[pointCount];
            double[][] gridPoints = new double[1000000][2];
            // Example: a 0.0001° latitude offset is 0.0001·π/180·6378137 ≈ 11.13 m, and with
            // cellSize 2 that is 5.57, which rounds to 6. Index 0 is always 0 here, and the loop
            // below recomputes every index from 1 onward.
            for (int i = 0; i < pointCount; i++) gridLat[i] = Math.round((lats[i] - originLat) / 180.0 * Math.PI * earthRadius / cellSize);
            for (int i = 0; i < pointCount; i++)
                gridLng[i] = Math.round((lngs[i] - originLng) / 180.0 * Math.PI * earthRadius * Math.cos(originLat / 180.0 * Math.PI) / cellSize);

            // 按椭球曲率修正后换算为网格坐标
            for (int i = 1; i < pointCount; i++) {
                // Scales both axes using the point's own latitude. The longitude axis is
                // multiplied by that latitude's cosine, not the origin's. The results are not
                // rounded, so cell coordinates stay fractional until the floor calls below.
                double cos = Math.cos(lats[i] / 180.0 * Math.PI);
                gridLat[i] = (lats[i] - originLat) / 180.0 * Math.PI
                        * (earthRadius / (1.0 - 0.010058439533690743 * cos * cos + 0.0067056263557938285)) / cellSize;
                gridLng[i] = (lngs[i] - originLng) / 180.0 * Math.PI
                        * (earthRadius / (1.0 - 0.0033528131778969143 * cos * cos))
                        * Math.cos(lats[i] / 180.0 * Math.PI) / cellSize;
            }

            // Column 0 holds the x (longitude) cell and column 1 the y (latitude) cell. The first
            // entry is the origin cell (0,0).
            gridPoints[0][1] = gridLat[0];
            gridPoints[0][0] = gridLng[0];
            int lastIndex = 0;

            for (int i = 1; i < pointCount; i++) {
                double cellLng = Math.floor(gridLng[i]);
                double cellLat = Math.floor(gridLat[i]);
                double prevCellLng = Math.floor(gridLng[i - 1]);
                double prevCellLat = Math.floor(gridLat[i - 1]);

                // A segment that stays inside one cell adds nothing.
                if (cellLng == prevCellLng && cellLat == prevCellLat) {
                    continue;
                }
                // For vertical moves, length/(cellLat-prevCellLat) is ±1, so each step adds the
                // next cell in that direction. From row 3 to row 6 it adds 4, 5 and 6.
                if (cellLng == prevCellLng) {
                    double length = Math.abs(cellLat - prevCellLat);
                    for (int j = 1; j <= length; j++) {
                        lastIndex++;
                        gridPoints[lastIndex][1] = prevCellLat + length / (cellLat - prevCellLat) * j;
                        gridPoints[lastIndex][0] = prevCellLng;
                    }
                    continue;
                }
                if (cellLat == prevCellLat) {
                    double length = Math.abs(cellLng - prevCellLng);
                    for (int j = 1; j <= length; j++) {
                        lastIndex++;
                        gridPoints[lastIndex][1] = prevCellLat;
                        gridPoints[lastIndex][0] = prevCellLng + length / (cellLng - prevCellLng) * j;
                    }
                    continue;
                }

                // For diagonal moves, slope is taken from the fractional coordinates. Each integer
                // column strictly between the endpoints gets the row where the line crosses it,
                // each intermediate row gets the crossing column, and then the end cell is
                // appended. Example: (0.2,0.1)→(3.4,1.7) gives slope 0.5, column 1→row
                // floor(0.5)=0 and column 2→row floor(1.0)=1, no row loop since lengthOfLat is 1,
                // then (3,1).
                double slope = (gridLat[i] - gridLat[i - 1]) / (gridLng[i] - gridLng[i - 1]);
                double lengthOfLat = Math.abs(cellLat - prevCellLat);
                double lengthOfLng = Math.abs(cellLng - prevCellLng);
                int stepLng = sign(cellLng - prevCellLng);
                int stepLat = sign(cellLat - prevCellLat);

                for (int j = 1; j <= (lengthOfLng - 1); j++) {
                    double j_lng = prevCellLng + (double) j * stepLng;
                    double j_lat = slope * (j_lng - gridLng[i - 1]) + gridLat[i - 1];
                    lastIndex++;
                    gridPoints[lastIndex][1] = Math.floor(j_lat);
                    gridPoints[lastIndex][0] = j_lng;
                }
                // This loop can emit cells already produced by the column loop; the deduplication
                // pass below removes them.
                for (int j = 1; j <= (lengthOfLat - 1); j++) {
                    double j_lat = prevCellLat + (double) j * stepLat;
                    double j_lng = 1 / slope * (j_lat - gridLat[i - 1]) + gridLng[i - 1];
                    lastIndex++;
                    gridPoints[lastIndex][1] = j_lat;
                    gridPoints[lastIndex][0] = Math.floor(j_lng);
                }

                lastIndex++;
                gridPoints[lastIndex][1] = cellLat;
                gridPoints[lastIndex][0] = cellLng;
            }

            int gridPointCount = lastIndex + 1;
            double[] lat = new double[gridPointCount];
            double[] lng = new double[gridPointCount];

            // With lastIndex 0, meaning one point or all points in one cell, the result stays 0
            // and CleanArea is not written.
            if (lastIndex > 0) {
                lat[0] = gridPoints[0][1];
                lng[0] = gridPoints[0][0];
                // A pairwise scan that overwrites every later copy of a cell with the marker
                // 100000, so only the first occurrence keeps its coordinates.
                for (int i = 0; i <= lastIndex; i++) {
                    for (int j = i; j < lastIndex; j++) {
                        if (gridPoints[i][1] == gridPoints[j + 1][1] && gridPoints[i][0] == gridPoints[j + 1][0]) {
                            gridPoints[j + 1][1] = 100000;
                            gridPoints[j + 1][0] = 100000;
                        }
                    }
                }
                // k counts unmarked cells after index 0, so the starting cell is counted in
                // neither k nor the CleanArea count.
                int k = 0;
                for (int i = 1; i <= lastIndex; i++)
                    if (gridPoints[i][1] != 100000) {
                        k++;
                        lat[k] = gridPoints[i][1];
                        lng[k] = gridPoints[i][0];
                    }
                // lastIndex - k is the number of revisited cells, which is stored without
                // areaFactor. Example: lastIndex 10, k 7, cellSize 2 gives CleanArea 3·4=12 and a
                // result of 7·4·areaFactor, which is 28 when areaFactor is 1.0.
                editor.putInt("CleanArea", (int) (1.0 * (lastIndex - k) * cellSize * cellSize));
                // commit writes synchronously, so CleanArea is persisted before the result is
                // returned.
                editor.commit();
                result = (int) (k * cellSize * cellSize * areaFactor);
            }
            // Deletes only the ids read above, one statement per row, so rows inserted after the
            // query survive. This also runs when lastIndex is 0.
            if (runState.equals("stop")) {
                for (int i = 0; i < pointCount; i++) {
                    String whereClause = "id = ?";
                    String[] whereArgs = {ids[i]};
                    db.execSQL("DELETE FROM " + type + " WHERE " + whereClause, whereArgs);
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 for zero and also for NaN, which fails all three comparisons and falls through to
     * the last branch.
     */
    public final int sign(double value) {
        if (value < 0) return -1;
        else if (value == 0) return 0;
        else if (value > 0) return 1;
        else return 0;
    }
}
