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
    public String valueColumn = "speed";

    public AreaCalculator() {}

    /**
     * 指定 type，数值列改为 distance
     */
    public AreaCalculator(String typeValue) {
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
    public int calculateArea(Context context, String flags, double totalFSp, double pp) {
        SQLiteDatabase db = openDatabaseFor(context);

        SharedPreferences settings = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int result = 0;

        Cursor cursor = db.rawQuery("SELECT id,lat,lng," + valueColumn + " FROM " + type + " ORDER BY id ASC ", null);
        int sumMark = cursor.getCount();
        if (sumMark > 0) {
            double[] cOLat = new double[sumMark];
            double[] cOLng = new double[sumMark];
            String[] ids = new String[sumMark];

            int index = 0;
            while (cursor.moveToNext()) {
                cOLat[index] = Double.valueOf(cursor.getString(cursor.getColumnIndex("lat")));
                cOLng[index] = Double.valueOf(cursor.getString(cursor.getColumnIndex("lng")));
                ids[index] = cursor.getString(cursor.getColumnIndex("id"));
                index++;
            }

            double ra = 6378137;
            double Lat0 = cOLat[0], Lng0 = cOLng[0];
            double[] sumLat = new double[sumMark];
            double[] sumLng = new double[sumMark];
            double[][] everyLat = new double[1000000][2];
            for (int i = 0; i < sumMark; i++) sumLat[i] = Math.round((cOLat[i] - Lat0) / 180.0 * Math.PI * ra / totalFSp);
            for (int i = 0; i < sumMark; i++)
                sumLng[i] = Math.round((cOLng[i] - Lng0) / 180.0 * Math.PI * ra * Math.cos(Lat0 / 180.0 * Math.PI) / totalFSp);

            // 按椭球曲率修正后换算为网格坐标
            for (int i = 1; i < sumMark; i++) {
                double cos = Math.cos(cOLat[i] / 180.0 * Math.PI);
                sumLat[i] = (cOLat[i] - Lat0) / 180.0 * Math.PI
                        * (ra / (1.0 - 0.010058439533690743 * cos * cos + 0.0067056263557938285)) / totalFSp;
                sumLng[i] = (cOLng[i] - Lng0) / 180.0 * Math.PI
                        * (ra / (1.0 - 0.0033528131778969143 * cos * cos))
                        * Math.cos(cOLat[i] / 180.0 * Math.PI) / totalFSp;
            }

            everyLat[0][1] = sumLat[0];
            everyLat[0][0] = sumLng[0];
            int sNum = 0;

            for (int i = 1; i < sumMark; i++) {
                double intSLat = Math.floor(sumLng[i]);
                double intNLat = Math.floor(sumLat[i]);
                double intSLast = Math.floor(sumLng[i - 1]);
                double intNLast = Math.floor(sumLat[i - 1]);

                if (intSLat == intSLast && intNLat == intNLast) {
                    continue;
                }
                if (intSLat == intSLast) {
                    double length = Math.abs(intNLat - intNLast);
                    for (int j = 1; j <= length; j++) {
                        sNum++;
                        everyLat[sNum][1] = intNLast + length / (intNLat - intNLast) * j;
                        everyLat[sNum][0] = intSLast;
                    }
                    continue;
                }
                if (intNLat == intNLast) {
                    double length = Math.abs(intSLat - intSLast);
                    for (int j = 1; j <= length; j++) {
                        sNum++;
                        everyLat[sNum][1] = intNLast;
                        everyLat[sNum][0] = intSLast + length / (intSLat - intSLast) * j;
                    }
                    continue;
                }

                double latK = (sumLat[i] - sumLat[i - 1]) / (sumLng[i] - sumLng[i - 1]);
                double lengthOfLat = Math.abs(intNLat - intNLast);
                double lengthOfLng = Math.abs(intSLat - intSLast);
                int sglLng = sign(intSLat - intSLast);
                int sglLat = sign(intNLat - intNLast);

                for (int j = 1; j <= (lengthOfLng - 1); j++) {
                    double j_lng = intSLast + (double) j * sglLng;
                    double j_lat = latK * (j_lng - sumLng[i - 1]) + sumLat[i - 1];
                    sNum++;
                    everyLat[sNum][1] = Math.floor(j_lat);
                    everyLat[sNum][0] = j_lng;
                }
                for (int j = 1; j <= (lengthOfLat - 1); j++) {
                    double j_lat = intNLast + (double) j * sglLat;
                    double j_lng = 1 / latK * (j_lat - sumLat[i - 1]) + sumLng[i - 1];
                    sNum++;
                    everyLat[sNum][1] = j_lat;
                    everyLat[sNum][0] = Math.floor(j_lng);
                }

                sNum++;
                everyLat[sNum][1] = intNLat;
                everyLat[sNum][0] = intSLat;
            }

            int lengthOfAllLat = sNum + 1;
            double[] lat = new double[lengthOfAllLat];
            double[] lng = new double[lengthOfAllLat];

            if (sNum > 0) {
                lat[0] = everyLat[0][1];
                lng[0] = everyLat[0][0];
                for (int i = 0; i <= sNum; i++) {
                    for (int j = i; j < sNum; j++) {
                        if (everyLat[i][1] == everyLat[j + 1][1] && everyLat[i][0] == everyLat[j + 1][0]) {
                            everyLat[j + 1][1] = 100000;
                            everyLat[j + 1][0] = 100000;
                        }
                    }
                }
                int k = 0;
                for (int i = 1; i <= sNum; i++)
                    if (everyLat[i][1] != 100000) {
                        k++;
                        lat[k] = everyLat[i][1];
                        lng[k] = everyLat[i][0];
                    }
                editor.putInt("CleanArea", (int) (1.0 * (sNum - k) * totalFSp * totalFSp));
                editor.commit();
                result = (int) (k * totalFSp * totalFSp * pp);
            }
            if (flags.equals("stop")) {
                for (int i = 0; i < sumMark; i++) {
                    String whereClause = "id = ?";
                    String[] whereArgs = {ids[i]};
                    db.execSQL("DELETE FROM " + type + " WHERE " + whereClause, whereArgs);
                }
            }
        }
        return result;
    }

    public final int sign(double value) {
        if (value < 0) return -1;
        else if (value == 0) return 0;
        else if (value > 0) return 1;
        else return 0;
    }
}
