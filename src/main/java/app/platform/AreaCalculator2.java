/*
 * Computes the area of a field from GPS boundary points stored in one of several SQLite tables,
 * picked by an area type code. computeAreaForType reads the points in id order and projects them
 * onto a flat north/east plane around the first point. Type "2" sums the points directly with
 * shoelaceSum. Types "1", "3" and "5" snap the points to a grid, drop consecutive repeats, fill
 * long edges with intermediate points and pass the point cloud to triangulatedArea, which adds up
 * the small triangles of a TriangulationNet measured by triangleMetrics. Types "6" and "7" also
 * widen each boundary point into two offset points before triangulating, and a runState of "stop"
 * deletes the points that were read.
 */
package app.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.farmwork.database.AirborneAreaDbHelper;
import app.farmwork.database.AutoAreaDbHelper;
import app.farmwork.database.ManualAreaDbHelper;
import app.farmwork.database.TestAreaDbHelper;

import triangulation.Point2;
import triangulation.Triangle;
import triangulation.TriangulationNet;

import java.util.Iterator;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.round;
import static java.lang.Math.sqrt;

public class AreaCalculator2{

    /**
     * Fans triangles out from point 0. Each pair of consecutive vectors relative to point 0 gives
     * a half cross product, and these are summed. Example (0,0),(10,0),(10,10): tempx=10, tempy=0;
     * at i=2, x1=10, y1=10, giving (10*10-10*0)/2 = 50.
     */
    public int shoelaceSum(double[] x,double[] y) {//鞋带公式
        double x1,y1;
        // area is an int, so each triangle's half cross product is truncated toward zero before it
        // is added, and the result is in whole units.
        int area = 0,n=x.length;
        // Needs at least two points, since x[1] and y[1] are read before the loop.
        double tempy=y[1]-y[0],tempx=x[1]-x[0];
        for (int i=2;i<n;i++)
        {
            x1=x[i]-x[0];
            y1=y[i]-y[0];
            area+=(int)((tempx*y1-x1*tempy)/2);
            tempx=x1;
            tempy=y1;
        }
        return (area);
    }

    /**
     * Size of the interpolation buffer: every point plus about one per cell along each edge, the
     * most the interpolation can insert.
     */
    private static int filledCapacity(double[] x, double[] y, int n) {
        int capacity = n;
        for (int i = 1; i < n; i++) {
            // Rounded length of each edge between consecutive points. Example: an edge from (0,0)
            // to (3,4) adds 5.
            capacity += (int) round(sqrt(pow(x[i] - x[i - 1], 2) + pow(y[i] - y[i - 1], 2)));
        }
        return capacity;
    }

    //    根据地块类型计算面积
    public double computeAreaForType(Context context,String runState, double cellSize, double areatimes, String areatype){
        SQLiteDatabase db = null;//读取地块GPS的坐标值
        Cursor cursor = null;
        // Each branch opens a helper on its own database file and reads every point ordered by id,
        // so the boundary is taken in insertion order. Types "1" and "6" share auto_area, and "5",
        // "7" and any other value share test_area.
        if (areatype.equals("1"))
        {
            AutoAreaDbHelper dbHelper = new AutoAreaDbHelper(context, "DataAutoArea.db3", null, 1);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM auto_area ORDER BY id ASC ", null);//自动地块
        }
        else if (areatype.equals("2"))
        {
            ManualAreaDbHelper dbHelper = new ManualAreaDbHelper(context, "DataManualArea.db3", null, 1);//手动地块
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM manual_area ORDER BY id ASC ", null);//手动地块
        }
        else if (areatype.equals("3"))
        {
            AirborneAreaDbHelper dbHelper = new AirborneAreaDbHelper(context, "DataAirborneArea.db3", null, 1);//机载地块
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM airborne_area ORDER BY id ASC ", null);
        }
        else if (areatype.equals("5")){//接收标定点
            TestAreaDbHelper dbHelper = new TestAreaDbHelper(context, "DataTestArea.db3", null, 1);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM test_area ORDER BY id ASC ", null);
        }
        else if (areatype.equals("6")){//专用自动地块
            AutoAreaDbHelper dbHelper = new AutoAreaDbHelper(context, "DataAutoArea.db3", null, 1);//自动地块
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM auto_area ORDER BY id ASC ", null);
        }
        else if (areatype.equals("7")){//专用测试田块的阴影田块
            TestAreaDbHelper dbHelper = new TestAreaDbHelper(context, "DataTestArea.db3", null, 1);
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM test_area ORDER BY id ASC ", null);//测试地块
        } else {
            TestAreaDbHelper dbHelper = new TestAreaDbHelper(context, "DataTestArea.db3", null, 1);//测试地块
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT id,lat,lng FROM test_area ORDER BY id ASC ", null);
        }
        // When there are no rows, area stays 0, nothing is deleted and the method returns 0.
        int n = cursor.getCount();            //统计地块坐标点总数
        double[] x = new double[0],
                y = new double[0],
                lat = new double[0],
                lng = new double[0];
        double originLat = 0,                       //第一个地块坐标
                originLng = 0;
        double area=0;
        String[] ids=new String[0];
        if (n > 0) {
            int num = 0;
            lat = new double[n];
            lng = new double[n];
            ids=new String[n];
            // The cursor starts before the first row, so moveToNext visits every row, and num ends
            // equal to n.
            while (cursor.moveToNext()) {            //取出坐标数据
                lat[num] = cursor.getDouble(cursor
                        .getColumnIndex("lat"));            //纬度
                lng[num] = cursor.getDouble(cursor
                        .getColumnIndex("lng"));        //经度
                ids[num]=cursor
                        .getString(cursor.getColumnIndex("id"));
                num++;                        //获取地块坐标点总数
            }

            // The first point is the origin of the local plane. originLat holds its latitude and
            // originLng its longitude.
            originLat = lat[0];
            originLng = lng[0];
            x = new double[n];                     //地理坐标转直角坐标 x、y 的坐标值
            y = new double[n];
            if(areatype.equals("2")){
                // Metres north and east of the first point, as the shadow branch projects them. A
                // boundary walked clockwise gives a negative sum, so its size is taken.
                for (int i = 0; i < n; i++) {
                    x[i] = (lat[i] - originLat) / 180 * 3.1416 * 6378137.0;
                    y[i] = (lng[i] - originLng) / 180 * 3.1416 * 6378137.0 * cos(originLat / 180 * 3.1416);
                }
                // x and y are in metres here, so the result is in square metres, with no cellSize
                // scaling.
                area=abs(shoelaceSum(x,y));//计算一般地块面积
            }

            //------------------------------“标定点”与“自动作业”生成地块边界--------------------------------------------------------
            if (areatype.equals("5")||areatype.equals("1")||areatype.equals("3")) {    //   ”标定点”与“自动作业”,机载
                // Points become whole grid-cell indices: metres divided by cellSize, then rounded.
                // 3.1416 approximates pi, 6378137.0 is the equatorial radius in metres, and east
                // distances are shrunk by the cosine of the origin latitude. Example: 0.0001
                // degrees of latitude is about 11.13 m, so with cellSize 2 it becomes 6.
                for (int i = 0; i < n; i++) {                            //纬度计算地块x坐标,以第一个点为基准点
                    //cellSize网格大小
                    x[i] = Math.round((lat[i] - originLat) / 180 * 3.1416 * 6378137.0 / cellSize);                //x坐标,以正北为x轴，向东为y轴
                }
                for (int i = 0; i < n; i++) {                            //经度计算地块y坐标
                    y[i] = Math.round((lng[i] - originLng) / 180 * 3.1416 * 6378137.0 * cos(originLat / 180 * 3.1416)/cellSize);
                }

                // Points left after consecutive repeats are dropped. There are never more than n
                // of them.
                double[] distinctX = new double[n];                        //大地块缓存
                double[] distinctY = new double[n];
                // The buffer is sized from the snapped x and y, so it has room for every
                // interpolated point.
                int maxPoints = filledCapacity(x, y, n);
                double[] filledX = new double[maxPoints];                    //点内插缓存
                double[] filledY = new double[maxPoints];
                distinctX[0] = x[0];
                distinctY[0] = y[0];
                // lastDistinct is the index of the last kept point. Only a point equal to the one
                // just kept is dropped, so a point that comes back later in the walk is kept.
                int lastDistinct = 0;
                for (int i = 1; i < n; i++)
                {             //去坐标值相同重复点
                    // The empty statement skips a point that repeats the previous kept one.
                    if ((distinctX[lastDistinct] == x[i]) && (distinctY[lastDistinct] == y[i])) ;//相同

                    else
                    {
                        lastDistinct = lastDistinct + 1;
                        distinctX[lastDistinct] = x[i];
                        distinctY[lastDistinct] = y[i];
                    }
                }
                // num is reused as the index of the last point written to the filled buffer. Point
                // 0 is copied before any edge is walked.
                num = 0;
                filledX[num] = distinctX[num];
                filledY[num] = distinctY[num];
                //夹点
                for (int i = 1; i <= lastDistinct; i++)
                { //坐标间隔大于1时才内插
                    // An edge longer than one cell on either axis is filled with points about one
                    // cell apart. Example (0,0) to (3,4): distance=5, inserts (1,1),(1,2),(2,2),
                    // (2,3), then the end point (3,4).
                    if ((abs(distinctX[i - 1] - distinctX[i]) > 1) || (abs(distinctY[i - 1] - distinctY[i]) > 1))
                    {
                        double tempx, tempy;
                        double dx = abs(distinctX[i - 1] - distinctX[i]);
                        double dy = abs(distinctY[i - 1] - distinctY[i]);
                        double distance = (sqrt(dx * dx + dy * dy)); //两点的斜距离，用勾股定理计算
                        int steps = (int) (round(distance));

                        for (int step = 1; step <= steps - 1; step++)
                        {
                            double ratio = (double) (step) / (double) (steps);                                                //比例
                            tempx = Math.round(ratio * (distinctX[i] - distinctX[i - 1]));
                            tempy = Math.round(ratio * (distinctY[i] - distinctY[i - 1]));             //点内插
                            // Rounding can put two consecutive steps on the same cell. A point is
                            // added only when it differs from the last one written, so the filled
                            // buffer never holds an immediate repeat.
                            if ((filledX[num] != distinctX[i - 1] + tempx) || (filledY[num] != distinctY[i - 1] + tempy))
                            {
                                num = num + 1;
                                filledX[num] = distinctX[i - 1] + tempx;
                                filledY[num] = distinctY[i - 1] + tempy;
                            }
                        }
                        // The edge's end point is appended after its intermediate points, so the
                        // next edge starts from it.
                        num = num + 1;          //存入终点
                        filledX[num] = distinctX[i];
                        filledY[num] = distinctY[i];
                    }
                    else
                    {
                        // An edge of at most one cell on both axes adds only its end point.
                        num++;
                        filledX[num] = distinctX[i];
                        filledY[num] = distinctY[i];
                    }
                }
                // num greater than 0 means at least two points were filled, and a single point
                // gives an area of 0. The axes are passed swapped, so east becomes the
                // triangulation's x. Side lengths and areas do not depend on which axis comes
                // first.
                if(num>0){
                    area=triangulatedArea(filledY,filledX,cellSize,num);
                }else
                    area=0;
            }
            //-------------------------------------------------------------------------------------------------------





//-------------------------------------------------阴影自动地块------------------------------------------
            if (areatype.equals("6")||areatype.equals("7")) {

                // This branch projects to whole metres (divisor 1.0) rather than cells. Here
                // cellSize only sets the width of the shadow offsets.
                for (int i = 0; i < n; i++) {                            //纬度计算地块x坐标,以第一个点为基准点
                    x[i] = Math.round((lat[i] - originLat) / 180 * 3.1416 * 6378137.0 / 1.0);                //x坐标,以正北为x轴，向东为y轴   单位为米
                }
                for (int i = 0; i < n; i++) {                            //经度计算地块y坐标
                    y[i] = Math.round((lng[i] - originLng) / 180 * 3.1416 * 6378137.0 * cos(originLat / 180 * 3.1416)/1.0);
                }

                double[] distinctX = new double[n];                        //大地块缓存
                double[] distinctY = new double[n];
                int maxPoints = filledCapacity(x, y, n);
                double[] filledX = new double[maxPoints];//点内插缓存
                double[] filledY = new double[maxPoints];
                distinctX[0] = x[0];
                distinctY[0] = y[0];
                int lastDistinct=0;
                // Same removal of repeats as above, with distinctIndex as the running index.
                // lastDistinct stays 0 when only one point was read.
                for (int i = 1, distinctIndex=0; i < n; i++)
                {             //去坐标值相同重复点
                    if ((distinctX[distinctIndex] == x[i]) && (distinctY[distinctIndex] == y[i]));//相同
                    else
                    {
                        distinctIndex=distinctIndex+1;
                        distinctX[distinctIndex] = x[i];
                        distinctY[distinctIndex] = y[i];
                    }
                    lastDistinct=distinctIndex;
                }
                num = 0;
                filledX[num] = distinctX[num];
                filledY[num] = distinctY[num];
                //夹点
                for (int i = 1; i <= lastDistinct; i++)
                { //坐标间隔大于1时才内插
                    if ((abs(distinctX[i - 1] - distinctX[i]) > 1) || (abs(distinctY[i - 1] - distinctY[i]) > 1))
                    {
                        double tempx, tempy;
                        double dx = abs(distinctX[i - 1] - distinctX[i]);
                        double dy = abs(distinctY[i - 1] - distinctY[i]);
                        double distance = (sqrt(dx * dx + dy * dy)); //两点的斜距离，用勾股定理计算
                        // Same interpolation as the grid branch but in metre units, so a long edge
                        // gets a point about every metre.
                        int steps = (int)(round(distance));

                        for (int step = 1; step <= steps - 1; step++)
                        {
                            double ratio = (double)(step) / (double)(steps);                                                //比例
                            tempx = Math.round(ratio * (distinctX[i] - distinctX[i - 1]));
                            tempy = Math.round(ratio * (distinctY[i] - distinctY[i - 1]));				//点内插
                            if ((filledX[num] != distinctX[i - 1] + tempx) || (filledY[num] != distinctY[i - 1] + tempy))
                            {
                                num = num + 1;
                                filledX[num] = distinctX[i - 1] + tempx;
                                filledY[num] = distinctY[i - 1] + tempy;
                            }
                        }
                        num = num + 1;			//存入终点
                        filledX[num] = distinctX[i];
                        filledY[num] = distinctY[i];
                    }
                    else
                    {
                        num++;
                        filledX[num] = distinctX[i];
                        filledY[num] = distinctY[i];
                    }
                }

                // Filled point i becomes two points, at indices 2i and 2i+1, placed on either side
                // of the edge toward point i+1.
                double[] shadowX=new double[num*2];
                double[] shadowY=new double[num*2];
                // Half a cell in metres. Example: cellSize 1 and x 10 give Math.round(9.5)=10 and
                // Math.round(10.5)=11, because halves round up.
                double halfCell= (double)cellSize / 2.0;
                for (int i=0;i<num-1;i++)//加阴影
                {
                    // When x is unchanged along the edge, the two copies are shifted -halfCell
                    // and +halfCell in x; when y is unchanged, in y.
                    if (abs(filledX[i] - filledX[i+1]) < 0.01) {         //向北
                        // The coordinates are whole numbers held in doubles, so a difference under
                        // 0.01 means the two points share that axis.
                        shadowX[i * 2] = Math.round( filledX[i] - halfCell);//阴影大小半个格网
                        shadowY[i * 2] = filledY[i];
                        shadowX[i * 2 + 1] = Math.round(filledX[i] + halfCell);//阴影大小半个格网
                        shadowY[i * 2 + 1] = filledY[i];
                    }
                    else if (abs(filledY[i] - filledY[i+1]) < 0.01)//向东
                    {
                        shadowX[i * 2] = filledX[i];
                        shadowY[i * 2] = Math.round(filledY[i] - halfCell);//阴影大小半个格网
                        shadowX[i * 2 + 1] = filledX[i];
                        shadowY[i * 2 + 1] = Math.round(filledY[i] + halfCell);//阴影大小半个格网
                    }
                    else//不是边的阴影
                    {
                        // slope is the edge slope dx/dy, and the offsets are spread by
                        // 1/sqrt(slope*slope+1). Example halfCell 0.5, slope 1: about 0.354 on each
                        // axis before rounding.
                        double slope = (filledX[i] - filledX[i+1]) / (filledY[i] - filledY[i+1]);
                        // The offset vector (-1, slope) scaled by halfCell/sqrt(slope*slope+1) is
                        // perpendicular to the edge and has length halfCell. Each pair therefore
                        // lies across the edge, halfCell from the point before rounding.
                        shadowX[i * 2] = Math.round(filledX[i] - halfCell / sqrt(slope * slope + 1.0));
                        shadowY[i * 2] = Math.round(filledY[i] + slope * halfCell / sqrt(slope * slope + 1.0));
                        shadowX[i * 2 + 1] = Math.round(filledX[i] + halfCell / sqrt(slope * slope + 1.0));
                        shadowY[i * 2 + 1] = Math.round(filledY[i] - slope * halfCell / sqrt(slope * slope + 1.0));
                    }
                }
                // The units are already metres, so cellSize 1.0 is passed. This makes the side
                // limit in triangulatedArea 15 m and adds no scaling.
                area=triangulatedArea(shadowY,shadowX,1.0,num*2);
            }
//-------------------------------------------------------------------------------------------------------

            //计算完成后
            if (runState.equals("stop")){
            // On "stop", every row that was read is deleted by its id from the table it came from,
            // so those points are used for one calculation only. Any other runState leaves the
            // points for later calls.
            for(int i=0;i<n;i++){
                if(areatype.equals("1")){
                    db.execSQL("DELETE FROM auto_area WHERE id = ?",new String[] { ids[i] });
                }
                else if(areatype.equals("2")) {
                    db.execSQL("DELETE FROM manual_area WHERE id = ?",new String[] { ids[i] });
                }
                else if(areatype.equals("3")) {
                    db.execSQL("DELETE FROM airborne_area WHERE id = ?",new String[] { ids[i] });
                }
                else if(areatype.equals("5")){
                    db.execSQL("DELETE FROM test_area WHERE id = ?",new String[] { ids[i] });
                }
                else if(areatype.equals("6")){
                    db.execSQL("DELETE FROM auto_area WHERE id = ?",new String[] { ids[i] });
                }
                else if(areatype.equals("7")){
                    db.execSQL("DELETE FROM test_area WHERE id = ?",new String[] { ids[i] });
                }
                else {
                    db.execSQL("DELETE FROM test_area WHERE id = ?",new String[] { ids[i] });
                }
                }
            }

        }
        // Example: a computed area of 1200 with areatimes 0.0015 returns 1.8.
        return (area * areatimes);//计算总面积=一块地面积*关系系数
     }
    //计算面积
    public double triangulatedArea(double[] x,double[] y,double cellSize,int count) {
        double triangleArea;
        // count is how many leading entries of x and y are used.
        int lastIndex=count-1;//最后一个点的下标
        //检测重复点处理
        for (int i=0; i<=lastIndex; i++)
            for (int i2=i; i2<=lastIndex-1; i2++)
                if ((x[i] == x[i2+1]) && (y[i] == y[i2+1]))
                {
                    // Each later copy of a point is overwritten with 100000 in both coordinates.
                    // The arrays are changed in place, so the caller's buffers change too.
                    x[i2+1] = 100000;
                    y[i2+1] = 100000;
                }
        int pointCount=0;
        // Only the first pointCount entries are filled. Slots left over from marked repeats stay
        // null.
        Point2 []points = new Point2[lastIndex+1];
        for (int i=0;i<=lastIndex ; i++){
            // Only y is checked for the marker, because a marked point has both coordinates set to
            // it.
            if (y[i] == 100000);
            else{
                points[pointCount] = new Point2(x[i], y[i]);
                pointCount=pointCount+1;
            }
        }
        //创建三角形
        double total=0.0;
        double []triangleAreas;
        double a,b,c;
        // Triangles with any side longer than 15/cellSize are left out of the sum, so long spans
        // across concave gaps add nothing. Example: cellSize 2 gives a limit of 7.5 cells, which
        // is 15 m.
        TriangulationNet net = new TriangulationNet(points);
        // One slot per triangle in the net, to record the area of each triangle that is kept.
        triangleAreas=new double[net.triangleCount()];
        double[] metrics;

        int keptCount=0;
        Iterator<Triangle> triangles = net.triangleIterator();
        while (triangles.hasNext()) {
            Triangle triangle = triangles.next();
            // Triangles whose vertexC is null are not measured.
            if(triangle.vertexC()!=null)
            {
                //求三角形面积
                metrics= triangleMetrics(triangle.vertexA(),triangle.vertexB(),triangle.vertexC());
                // triangleMetrics returns side AB, side BC, side AC, then the area.
                a=metrics[0];b=metrics[1];c=metrics[2];triangleArea=metrics[3];
                //去除大三角形值
                if(a>15/cellSize||b>15/cellSize||c>15/cellSize);//去除不规则三角形值
                else{
                    // keptCount counts the triangles whose three sides all pass the length limit.
                    keptCount=keptCount+1;
                    total+=triangleArea;
                    triangleAreas[keptCount]=triangleArea;
                }
            }
        }
        // cellSize squared turns cell units into square metres.
        return(total*cellSize*cellSize);    //最终面积
    }



    //求三角形面积
    public double[] triangleMetrics(Point2 a, Point2 b, Point2 c) {
        // Heron's formula on the three side lengths. Example: a 3-4-5 triangle gives s=6 and
        // sqrt(6*3*2*1)=6.
        double[] metrics=new double[4];
        double aa1,bb1,cc1,dd1,ee1,ff1,s1,a2,b2,c2;
        aa1=a.getX();ee1=a.getY();bb1=b.getX();c2=b.getY();cc1=c.getX();dd1=c.getY();
        a2=sqrt(pow((aa1-bb1),2)+pow((ee1-c2),2));//计算边长
        b2=sqrt(pow((bb1-cc1),2)+pow((c2-dd1),2));//计算边长
        // c2 held b's y until this line and is reused here for side AC. a2 and b2 must be computed
        // first, because they read that y.
        c2=sqrt(pow((aa1-cc1),2)+pow((ee1-dd1),2));//计算边长
        s1=(a2+b2+c2)/2;
        //三角公式利用海伦公式计算面积
        ff1=(float)sqrt(s1*(s1-a2)*(s1-b2)*(s1-c2));
        metrics[0]=a2;
        metrics[1]=b2;
        metrics[2]=c2;
        metrics[3]=ff1;
        return metrics;
    }



}
