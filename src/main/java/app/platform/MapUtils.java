/*
 * Static helpers for a map screen, plus one instance method that saves bitmaps. The coordinate
 * methods work on AMap LatLng lists. The latitude and longitude extremes feed getCenter; there is
 * also a two-point midpoint, a parity test for a point in a polygon, and a thinning pass that
 * projects points to local metres before dropping the ones near the current line. The rest convert
 * dp to pixels, render a Drawable into a Bitmap, format seconds as hh:mm:ss and add a row to a
 * local log database. They also pick the photo directory that saveBitmapToFile writes compressed
 * images into.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;

import androidx.core.graphics.drawable.DrawableCompat;

import app.farmwork.database.LogDbHelper;

import com.amap.api.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapUtils {

    /**
     * Returns the centre of the bounding box, not the average of the points: latitudes 10, 11 and
     * 30 give 20. An empty list yields (0, 0), since the defaults of -90/90 and -180/180 cancel
     * out.
     */
    public static LatLng getCenter(List<LatLng> list) {
        double maxLatitude = getMaxLatitude(list);
        double minLatitude = getMinLatitude(list);
        double maxlongtitude = getMaxLongitude(list);
        double minlongtitude = getMinLongitude(list);
        double centerlatitude = (maxLatitude + minLatitude) / 2;
        double centerlongtitude = (maxlongtitude + minlongtitude) / 2;
        return new LatLng(centerlatitude, centerlongtitude);
    }
    /**
     * Returns a two-element array with latitude at index 0 and longitude at index 1, so callers
     * must read it in that order. For example, latitudes 30 and 20 give 20 + 5 = 25, which is the
     * same as (a + b) / 2.
     */
    public static double[] computeMidpoint(LatLng ptA, LatLng ptB) {

        double halfLatDiff = Math.abs(ptA.latitude - ptB.latitude) / 2;
        double halfLngDiff =  Math.abs(ptA.longitude - ptB.longitude) / 2;

        double[] midpoint = new double[2];

        // 中点 = 较小的坐标 + 差值的一半
        if ( ptA.latitude > ptB.latitude )
        {
            midpoint[0] = ptB.latitude + halfLatDiff;
        }
        else
        {
            midpoint[0] = ptA.latitude + halfLatDiff;
        }

        if ( ptA.longitude > ptB.longitude )
        {
            midpoint[1] = ptB.longitude + halfLngDiff;
        }
        else
        {
            midpoint[1] = ptA.longitude + halfLngDiff;
        }

        return midpoint ;
    }
    /**
     * Keeps the first point, then keeps each later point that lies more than 1 m off the line from
     * the last kept point to its next neighbour, and the last point. An empty list throws when
     * reading index 0.
     */
    public static List<LatLng> simplifyPath(List<LatLng> list) {
        //按点偏离当前线段的距离抽稀轨迹点
        List<LatLng> kept = new ArrayList<LatLng>();
        double lats[], lngs[];
        int startIndex=0;
        int endIndex;

        lats=new double[list.size()];
        lngs=new double[list.size()];
        for (int i=0;i<list.size();i++) {
            // lats holds latitude and lngs holds longitude. The kept points are rebuilt in the same
            // order, so each LatLng keeps its latitude and longitude in the right places.
            lats[i]=list.get(i).latitude;
            lngs[i]=list.get(i).longitude;
        }
        // The first point is the projection origin, and every point is converted to metres
        // relative to it. X holds the north offset and Y holds the east offset.
        double X0=lats[0];
        double Y0=lngs[0];
        double X[]=new double[lats.length];
        double Y[]=new double[lats.length];
        for(int i=0;i<X.length;i++)
        {
            // Degrees become metres on a sphere of radius 6378137 m. One degree of latitude is
            // about 111319 m, so 0.00001° is about 1.11 m.
            X[i] = (lats[i] - X0) / 180 * Math.PI * 6378137;
            // East distances shrink with the cosine of the origin latitude. At 60° the factor is
            // 0.5, so one degree of longitude is about 55660 m there.
            Y[i] = (lngs[i] - Y0) / 180 * Math.PI * 6378137 *Math.cos(X0 / 180 * Math.PI);
        }

        int index[]=new int[lats.length];

        kept.add(0,new LatLng(lats[0],lngs[0]));
        // pointCount always equals kept.size() - 1, so add(pointCount, ...) below appends at the
        // end. If the two drift apart, add throws or inserts in the middle.
        int pointCount=0;
        // Ucu sums a weighted signed term for the points skipped since the last kept one, and it
        // resets to zero when a point is kept.
        double Ucu=0;
        for(int counter=1;counter<X.length-1;counter++)
        {
            endIndex=counter+1;
            // Perpendicular distance in metres from point counter to the line through startIndex
            // and endIndex: twice the triangle area divided by the base length. For example, start
            // (0,0), end (10,0) and point (5,2) give |-20| / 10 = 2.
            double distance = Math.abs((X[startIndex] * Y[counter] + X[counter] * Y[endIndex] + X[endIndex] * Y[startIndex] - X[startIndex] * Y[endIndex] -
                    X[counter] * Y[startIndex] - X[endIndex] * Y[counter]) / (Math.sqrt(Math.pow(X[startIndex] - X[endIndex], 2) + Math.pow(Y[startIndex] - Y[endIndex], 2))));
            // The cross product is signed, so a point on one side raises Ucu and a point on the
            // other side lowers it. A net build-up above 1 on the positive side keeps a point even
            // when each single distance is 1 m or less.
            Ucu+=((Y[startIndex] - Y[counter]) * (X[endIndex] - X[counter]) - (X[startIndex] - X[counter]) * (Y[endIndex] - Y[counter])) * distance;
            if (distance>1 || Ucu>1)
            {//系数可以自行设置
                pointCount++;
                kept.add(pointCount,new LatLng(lats[counter],lngs[counter]));
                index[pointCount] = counter;
                // The kept point becomes the start of the line for the points that follow.
                startIndex = counter;
                Ucu = 0;
            }
        }
        // This guard stops a one-point list from adding its only point twice. With two points the
        // loop never runs and both points are kept.
        if (X.length > 1) {
            kept.add(new LatLng(lats[X.length - 1], lngs[X.length - 1]));
        }
        return kept;
    }


    //dp转px
    public static int dpToPx(int dp, Context context) {
        // applyDimension returns a float and the cast truncates it: 10 dp at density 2.75 is 27.5
        // px and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * drawable转成bitmap
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Below API 21 the drawable is wrapped and mutated, so setBounds and draw act on its own
        // copy of the state rather than on state shared with other users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }

        // The drawable must report a positive intrinsic width and height. createBitmap rejects
        // zero or negative sizes, and drawables without an intrinsic size report -1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * On API 27 and above this uses the app's external cache directory, and the returned path ends
     * in a separator. Below API 27 it uses the public DCIM/Camera folder, and the path has no
     * trailing separator. The path is returned whether or not mkdirs succeeds.
     */
    public static String getCameraDirectory(Context context) {
        String path = "";
        // 系统版本不低于 Android 8.1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            path = context.getExternalCacheDir() + File.separator;

        } else {
            path = Environment.getExternalStorageDirectory() + File.separator
                    + "DCIM" + File.separator + "Camera";
        }
        // 打开拍照目录
        File pathFile = new File(path);

        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        return path;
    }
    /**
     *获取围栏最大纬度
     */
    public static double getMaxLatitude(List<LatLng> array) {
        // For an empty list this returns -90, the lowest latitude. Paired with getMinLatitude's
        // 90, an empty list gives a max below its min.
        double max = -90.0f;
        if (array.size() > 0) {
            max = array.get(0).latitude;
            for (LatLng point : array) {
                if (point.latitude > max)
                    max = point.latitude;
            }
        }
        return max;
    }

    /**
     * 获取围栏最大经度
     */
    public static double getMaxLongitude(List<LatLng> array) {
        double max = -180.0f;
        if (array.size() > 0) {
            max = array.get(0).longitude;
            for (LatLng point : array) {
                if (point.longitude > max)
                    max = point.longitude;
            }
        }
        return max;
    }

    /**
     * 获取围栏最小纬度
     */
    public static double getMinLatitude(List<LatLng> array) {
        double min = 90.0f;
        if (array.size() > 0) {
            min = array.get(0).latitude;
            for (LatLng point : array) {
                if (point.latitude < min)
                    min = point.latitude;
            }
        }
        return min;
    }

    /**
     * 获取围栏最小经度
     */
    public static double getMinLongitude(List<LatLng> array) {
        double min = 180.0f;
        if (array.size() > 0) {
            min = array.get(0).longitude;
            for (LatLng point : array) {
                if (point.longitude < min)
                    min = point.longitude;
            }
        }
        return min;
    }

    /**
     * 判断点是否在多边形内部
     */
    public static boolean isPointInPolygon(List<LatLng> polygon,LatLng latlng) {
        // A null or empty polygon, or a null point, counts as outside.
        if(polygon==null||polygon.size()==0||latlng==null)
        {
            return false;
        }

        // A point equal to any vertex counts as inside. The comparison is exact on doubles, so a
        // vertex that differs by any rounding does not match here.
        for(int i=0;i<polygon.size();i++) {
            LatLng point=polygon.get(i);
            if(point!=null&&latlng.longitude==point.longitude&&latlng.latitude==point.latitude){
                return true;
            }
        }

        int polygonSize = polygon.size();
        boolean oddNodes = false;
        int j = 0;
        // Ray casting counts the edges crossed by a ray from the point toward lower longitude
        // along its latitude; an odd count means inside. j wraps to 0 so the last vertex connects
        // to the first.
        for (int i = 0; i < polygonSize; i++) {
            j = (i + 1) % polygonSize;
            // A null vertex drops both edges that touch it.
            if(polygon.get(i)==null||polygon.get(j)==null)
            {
                continue;
            }
            LatLng p_i=polygon.get(i);
            LatLng p_j=polygon.get(j);
            // Edges of constant latitude are skipped. They run along the ray rather than crossing
            // it, and they would divide by zero below.
            if (p_i.latitude == p_j.latitude) {
                continue;
            }
            if (latlng.latitude < Math.min(p_i.latitude, p_j.latitude)) {
                continue;
            }
            if (latlng.latitude > Math.max(p_i.latitude, p_j.latitude)) {
                continue;
            }
            // Longitude where the edge meets the point's latitude. For the square
            // (0,0),(0,10),(10,10),(10,0) and the point (5,5), only the edges with x of 10 and x
            // of 0 qualify. x = 0 is below 5 and flips the parity once, so the point is inside.
            double x = (latlng.latitude - p_i.latitude)
                    * (p_j.longitude - p_i.longitude)
                    / (p_j.latitude - p_i.latitude) + p_i.longitude;
            // A point lying exactly on an edge counts as inside.
            if (x == latlng.longitude) {
                return true;
            }
            if (x < latlng.longitude) {
                oddNodes = !oddNodes;
            }
        }
        return oddNodes;
    }

    /**
     * The input is in seconds: 3725 gives 01:02:05. Hours are only padded below 10, so 360000
     * prints 100:00:00.
     */
    public static String formatDuration(long duration) {
        long hour = duration / 3600;
        long min = (duration % 3600) / 60;
        long sec = (duration % 3600) % 60;
        return (hour < 10 ? ("0" + hour) : hour) + ":"
                + (min < 10 ? ("0" + min) : min) + ":"
                + (sec < 10 ? ("0" + sec) : sec);
    }
    /**
     * 插入记录
     */
    public static void insertLog(Context context, String userid, String timestamp, String content) {
        String dbName = "Log.db3";
        int version = 1;
        final SharedPreferences sharedPref = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);


        // The string 0 is a sentinel in both arguments. For the user id it is replaced by the
        // saved user_id, or empty if none is stored; for the timestamp it is replaced by the
        // current epoch milliseconds. Both arguments must be non-null because equals is called on
        // them.
        if(userid.equals("0")){
            userid = sharedPref.getString("user_id", "");
        }
        if(timestamp.equals("0")){
            timestamp = String.valueOf(System.currentTimeMillis());
        }
        LogDbHelper dbHelper=new LogDbHelper(context, dbName, null, version);
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        // The first column gets null and the other three values are bound as parameters, so
        // content containing quotes needs no escaping.
        db.execSQL("insert into log values(null,?,?,?)", new String[]{userid,timestamp,content});
    }

    /**
     * Shrinks the encoded image toward 50 KB and writes it as farm_ plus a yyyyMMddHHmmss stamp
     * plus .jpg under take_photo. It returns null only when that folder cannot be created.
     */
    public File saveBitmapToFile(Context context,Bitmap bitmap)  {
        int options = 100;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();// 字节数组输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        //循环判断质量是否大于50K，不大于则跳出循环

        while (bos.toByteArray().length / 1024 > 50 && options >= 10) {
            bos.reset();//重置字节流
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);//这里控制压缩质量
        }


        String cropName = "farm_";
        Date date = new Date(System.currentTimeMillis());
        // Names resolve to the second, so two saves within the same second get the same name, and
        // the second save overwrites the first.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = dateFormat.format(date);
        cropName = cropName + timestamp + ".jpg";
        File cropFile = null;
        String photoDir = MapUtils.getCameraDirectory(context) + "/take_photo/";
        File filePath = new File(photoDir);
        boolean dirReady = true;
        if (!filePath.exists()) {
            // 先创建目录，再创建文件
            if (!filePath.mkdirs()) {
                dirReady = false;
            }
        }
        if (dirReady) {
            cropFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", cropName);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(cropFile);
                outputStream.write(bos.toByteArray());
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cropFile;
    }
}
