/*
 * Shows a set of shared land parcels on an AMap map and lets the user tap one to see its details.
 * onCreate sets up the map, views and listeners, then loadShareDetails fetches the share named by
 * the "id" intent extra. Its callback draws each parcel with edge-length and area labels, fills
 * the parallel lists parcelPolygons, parcelDataIndexes, shareDetails, photoUrlsPerParcel and
 * remarks, sums the totals and fits the camera. The map click handler reads those lists to switch
 * between the totals panel and the single-parcel panel. The location listener keeps the user's
 * latest position in the "measurement" preferences, which the startup marker and the navigation
 * button read back.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.navigation.MapNavigator;
import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiGetShareDetails;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SharingDetailsActivity extends AppCompatActivity {
    /**
     * Self references kept so anonymous listeners and helpers can get the activity as a Context or
     * an Activity without qualifying it.
     */
    public Context context=this;
    public Activity activity=this;
    public MapView mapView;
    public AMap map;
    public TileOverlay tileOverlay;
    public TextView selectedMuText;
    public TextView totalMuText;
    public TextView selectedPerimeterText;
    public TextView totalPerimeterText;
    public TextView cropYearView;
    public TextView selectedAreaText;
    public TextView selectedKmText;
    public TextView selectedHectareText;
    public TextView addressView;
    public TextView totalAreaText;
    public TextView totalKmText;
    public TextView totalHectareText;
    public TextView nameView;
    public TextView farmGroupView;
    public TextView navButton;
    /**
     * Start point of the tapped parcel (its first vertex), set by the map click handler and used
     * as the navigation destination.
     */
    public double selectedLat;
    public double selectedLng;
    public SharedPreferences prefs;
    /**
     * Scratch list holding the vertices of the parcel being drawn; it is cleared for each data
     * entry, so it only means something within one pass of the response loop.
     */
    public List<LatLng> parcelPoints=new ArrayList<>();
    /**
     * Every drawn vertex of every parcel, used only to compute the camera bounds.
     */
    public List<LatLng> allPoints=new ArrayList<>();
    /**
     * One vertex list per drawn parcel, in drawing order; index j here matches index j of
     * parcelDataIndexes and shareDetails.
     */
    public List<List<LatLng>> parcelPolygons=new ArrayList<>();
    /**
     * For polygon j, the index of its entry in the response data, since entries with no points are
     * not drawn and the two numberings can differ. Example: data entries 0, 1, 2 where entry 1 has
     * no points give polygons 0 and 1, mapped to data indexes 0 and 2.
     */
    public List<Integer> parcelDataIndexes=new ArrayList<>();
    /**
     * Gets the object returned by response.body() once per drawn parcel, so every element refers
     * to the same reply.
     */
    public List<ApiGetShareDetails> shareDetails=new ArrayList<>();
    /**
     * Point count of the data entry last handled by the response loop.
     */
    public int pointCount;
    /**
     * Fully transparent, used as the background of every text label so only the white text shows.
     */
    public int labelColor=Color.argb(0,0,0,0);
    public int strokeWidth=6;
    public double totalArea=0;
    public double totalPerimeter=0;
    /**
     * The "0.00" pattern rounds to two decimals, so 3.456 becomes "3.46"; wholeFormat drops the
     * decimals entirely.
     */
    public DecimalFormat twoDecimalFormat=new DecimalFormat("0.00");
    public DecimalFormat wholeFormat=new DecimalFormat("0");
    /**
     * Replaced with a fresh list for each data entry, which keeps the lists stored in
     * photoUrlsPerParcel separate from one another.
     */
    public ArrayList<String> photoUrls=new ArrayList<>();
    /**
     * Photo lists indexed by data entry, not by polygon: one per entry, including entries without
     * points, so the click handler looks them up with the data index k.
     */
    public List<ArrayList> photoUrlsPerParcel=new ArrayList<>();
    public TextView photoLabel;
    public RecyclerView photoList;
    /**
     * Indexed like photoUrlsPerParcel, one remark per data entry.
     */
    public List<String> remarks=new ArrayList<>();
    public TextView remarksView;
    /**
     * Base URL for the Retrofit client built in loadShareDetails.
     */
    public static String serverUrl="https://service.example";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_sharing_details);
        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();
        prefs= getSharedPreferences("measurement", MODE_PRIVATE);
        mapView = findViewById(R.id.sharing_details_activity_map);
        // MapView must receive the activity lifecycle calls, starting here with the saved state;
        // the overrides at the end forward the rest.
        mapView.onCreate(savedInstanceState);
        map= mapView.getMap();
        // Registered before my-location is enabled, so every fix the map reports is stored through
        // locationListener.
        map.setOnMyLocationChangeListener(locationListener);
        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(true);

        map.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        map.setMyLocationStyle(myLocationStyle);
        // The marker is drawn from the coordinates last saved in preferences, which may come from
        // an earlier session; before any fix has been saved it falls back to 0,0.
        showUserLocationMarker();

        ConstraintLayout backBtn=findViewById(R.id.photo_taking_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharingDetailsActivity.this.finish();
            }
        });

        farmGroupView=findViewById(R.id.sharing_details_farm_group);
        nameView=findViewById(R.id.sharing_details_parcel_name);
        selectedMuText=findViewById(R.id.parcels_editing_single_mu);
        totalMuText=findViewById(R.id.parcels_editing_mu);
        selectedPerimeterText=findViewById(R.id.parcels_editing_single_perimeter);
        totalPerimeterText=findViewById(R.id.parcels_editing_perimeter);
        cropYearView=findViewById(R.id.parcels_editing_crop_year);

        selectedAreaText=findViewById(R.id.parcels_editing_single_area);
        selectedKmText=findViewById(R.id.parcels_editing_single_km);
        selectedHectareText=findViewById(R.id.parcels_editing_single_hectare);

        addressView=findViewById(R.id.parcels_editing_address);
        totalAreaText=findViewById(R.id.parcels_editing_area);
        totalKmText=findViewById(R.id.parcels_editing_km);
        totalHectareText=findViewById(R.id.parcels_editing_hectare);

        photoList=findViewById(R.id.sharing_details_photo_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoList.setLayoutManager(layoutManager);

        photoLabel=findViewById(R.id.sharing_details_photo_label);
        remarksView=findViewById(R.id.sharing_details_remarks);
        navButton=findViewById(R.id.sharing_details_nav_button);

        // Asynchronous and returns at once, so the lists read by the click handler stay empty
        // until the response arrives.
        loadShareDetails();


         LinearLayout container = (LinearLayout) findViewById(R.id.sharing_details_activity_info_container);
        ScrollView infoView=findViewById(R.id.parcels_editing_single_area_info);
        // The single-parcel panel starts hidden; the map click handler switches between it and the
        // totals container.
        infoView.setVisibility(View.GONE);

         //点击选择地块，并将地块名字、面积等显示出来
         map.setOnMapClickListener(new AMap.OnMapClickListener() {
             @Override
             public void onMapClick(LatLng latLng) {
                // Taps are ignored while no parcel has been drawn, including before
                // the response arrives.
                if(!parcelPolygons.isEmpty()){
                 // Polygons are tested in drawing order and the first one that contains the tap
                 // wins, so for overlapping parcels the earlier one is shown.
                 for (int j = 0; j < parcelPolygons.size(); j++) {
                     boolean result = MapUtils.isPointInPolygon(parcelPolygons.get(j), latLng);
                     if (result) {
                         container.setVisibility(View.GONE);
                         infoView.setVisibility(View.VISIBLE);
                         navButton.setVisibility(View.VISIBLE);
                         // Uses the body stored for parcel j and picks the data entry that was
                         // drawn as polygon j.
                         int k=parcelDataIndexes.get(j);
                         shareDetails.get(j).getData().get(0).getAddress();
                         // j selects the stored reply, k the entry within its data list.
                         addressView.setText(shareDetails.get(j).getData().get(k).getAddress());

                         farmGroupView.setText(shareDetails.get(j).getData().get(k).getFarm_group_name());
                         nameView.setText(shareDetails.get(j).getData().get(k).getName());
                         // Concatenating with "" turns a null value into the text "null", which
                         // the checks below treat like an empty value.
                         String crop=""+shareDetails.get(j).getData().get(k).getCrop();
                         String year=""+shareDetails.get(j).getData().get(k).getYear();

                         if(crop.equals("null")||crop.equals("")){
                             crop="无";
                         }
                         if(year.equals("null")||year.equals("")){
                             year="";
                         }
                         cropYearView.setText(crop+"    "+year);
                         // The navigation target is the parcel's first vertex, not its centre.
                         selectedLat= shareDetails.get(j).getData().get(k).getPoints().get(0).getLatitude();
                         selectedLng=shareDetails.get(j).getData().get(k).getPoints().get(0).getLongitude();


                         //查看选择的地块的具体信息
                         double singleArea=Double.valueOf(shareDetails.get(j).getData().get(k).getArea_num());
                         // Values arrive as strings and Double.valueOf throws
                         // NumberFormatException on non-numeric text. Area is treated as square
                         // metres: a hectare is 10000 m² and a mu about 666.67 m², hence 0.0001
                         // and 0.0015; for 2000 the fields show 2000, 0.20 hectares and 3.00 mu.
                         double singlePerimeter=Double.valueOf(shareDetails.get(j).getData().get(k).getPerimeter());
                         selectedAreaText.setText(wholeFormat.format(singleArea));
                         selectedKmText.setText(twoDecimalFormat.format(singleArea/1000));
                         selectedHectareText.setText(twoDecimalFormat.format(singleArea*0.0001));
                         selectedMuText.setText(twoDecimalFormat.format(singleArea*0.0015));
                         selectedPerimeterText.setText(twoDecimalFormat.format( singlePerimeter));

                         //显示备注
                          remarksView.setText(remarks.get(k));

                          //查看照片
                         ArrayList<String> list=photoUrlsPerParcel.get(k);
                         // The label is only hidden here and nothing in this class shows it again,
                         // so it stays hidden for later taps once a parcel without photos has been
                         // tapped.
                         if(list.size()==0){
                             photoLabel.setVisibility(View.GONE);
                         }
                         // Each tap replaces the adapter with one built over this parcel's photo
                         // list.
                         ParcelsEditingAdapter photoAdapter=new ParcelsEditingAdapter(SharingDetailsActivity.this,list,context,"https://service.example",false);
                         photoList.setAdapter(photoAdapter);
                         photoAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
                             @Override
                             public void onItemClick(int position) {
                                 Intent intent = new Intent(context, ImageEnlargeActivity.class);
                                 // The enlarged view receives the whole list plus the tapped
                                 // position so it can open at that photo.
                                 intent.putStringArrayListExtra("list", list);
                                 intent.putExtra("position", position);
                                 startActivity(intent);
                             }
                         });
                         // Returning stops the scan, so later polygons cannot switch the panel
                         // back to the totals.
                         return;
                     }
                     // Runs for each polygon tested before a match; if no polygon contains the
                     // tap, the last pass leaves the totals panel showing, refreshed from
                     // totalArea and totalPerimeter.
                     if(!result){
                         container.setVisibility(View.VISIBLE);
                         infoView.setVisibility(View.GONE);
                         totalAreaText.setText(wholeFormat.format(totalArea));
                         totalKmText.setText(twoDecimalFormat.format(totalArea/1000));
                         totalHectareText.setText(twoDecimalFormat.format(totalArea*0.0001));
                         totalMuText.setText(twoDecimalFormat.format(totalArea*0.0015));
                         totalPerimeterText.setText(twoDecimalFormat.format(totalPerimeter));
                     }
                 }
                }
             }
         });
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the latest position stored by locationListener; with none stored, the
                // strings default to "0" and the start point is 0,0.
                SharedPreferences prefs= getSharedPreferences("measurement", MODE_PRIVATE);
                String lat=prefs.getString("user_lat", "0");
                String lng=prefs.getString("user_lng", "0");

                // The start is passed latitude then longitude, while the destination is passed
                // longitude then latitude.
                new MapNavigator(context,activity,Double.valueOf(lat),Double.valueOf(lng),selectedLng,selectedLat);
            }
        });
    }

    /**
     * Fetches the share named by the "id" intent extra, sending the saved api_token, and builds
     * all parcel state from the reply.
     */
    public void loadShareDetails() {
        Intent intent=getIntent();
        String id=intent.getStringExtra("id");
        String token=prefs.getString("api_token",null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetShareDetails> call = measureApi.fetchShareDetails(token,id);
        // enqueue runs the request off the main thread and Retrofit delivers callbacks on the main
        // thread on Android, so the map and views are updated directly in them.
        call.enqueue(new Callback<ApiGetShareDetails>() {
            @Override
            public void onResponse(Call<ApiGetShareDetails> call, Response<ApiGetShareDetails> response) {
              // A missing body or any code other than 1 leaves the map and totals untouched.
              if(response.body()==null||response.body().getCode()!=1){
                    return;
                }
                if(response.body().getData().size()!=0){
                     for(int i=0;i<response.body().getData().size();i++){
                            // The totals include every data entry, even those with no points that
                            // are never drawn.
                            totalArea+=Double.valueOf(response.body().getData().get(i).getArea_num());
                            totalPerimeter+=Double.valueOf(response.body().getData().get(i).getPerimeter());
                         // Cleared for each entry so the labels, centre and outline below use only
                         // this entry's vertices.
                         parcelPoints.clear();
                         // After the loop this holds the last parcel's point count. The click
                         // handler checks the drawn polygons instead.
                         pointCount=response.body().getData().get(i).getPoints().size();

                         //绘制分享的地块
                         if(pointCount!=0){
                             // A separate list is kept for hit testing because parcelPoints is
                             // cleared on the next pass.
                             List<LatLng> polygon=new ArrayList<>();
                             shareDetails.add(response.body());
                             for(int j=0;j<pointCount;j++){
                                 LatLng latLng=new LatLng(response.body().getData().get(i).getPoints().get(j).getLatitude(),response.body().getData().get(i).getPoints().get(j).getLongitude());
                                 polygon.add(latLng);
                                 parcelPoints.add(latLng);
                                 allPoints.add(latLng);

                                 //地块边标注长度
                                 if(j>0&&j<pointCount){
                                     // Labels the edge from vertex j-1 to vertex j at its
                                     // midpoint, in metres.
                                     double side= AMapUtils.calculateLineDistance(parcelPoints.get(j),parcelPoints.get(j-1));
                                     double[] result=MapUtils.computeMidpoint(parcelPoints.get(j),parcelPoints.get(j-1));
                                     map.addText(new TextOptions()
                                             .backgroundColor(labelColor)
                                             .fontSize(35)
                                             .text(twoDecimalFormat.format(side)+"米")
                                             .position(new LatLng(result[0],result[1])).zIndex(12).fontColor(Color.WHITE));
                                 }
                                 // The last vertex also labels the closing edge back to vertex 0.
                                 // A triangle gets edges 0-1, 1-2 and 2-0, three labels; a single
                                 // point gets one closing edge of 0.00.
                                 if(j==(pointCount-1)){
                                     double side= AMapUtils.calculateLineDistance(parcelPoints.get(j),parcelPoints.get(0));
                                     double[] result=MapUtils.computeMidpoint(parcelPoints.get(j),parcelPoints.get(0));
                                     map.addText(new TextOptions()
                                             .backgroundColor(labelColor)
                                             .fontSize(35)
                                             .text(twoDecimalFormat.format(side)+"米")
                                             .position(new LatLng(result[0],result[1])).zIndex(12).fontColor(Color.WHITE));
                                 }
                             }
                             // Centre of this parcel's vertices, where its area label in mu is
                             // placed.
                             LatLng center=MapUtils.getCenter(parcelPoints);

                             //添加完整地块
                             parcelPolygons.add(polygon);
                             // Added together with the polygon so parcelPolygons and
                             // parcelDataIndexes stay the same length and aligned.
                             parcelDataIndexes.add(i);
                             map.addText(new TextOptions()
                                     .backgroundColor(labelColor)
                                     .fontSize(35)
                                     .text(twoDecimalFormat.format(Double.valueOf(response.body().getData().get(i).getArea_num())*0.0015)+"亩")
                                     .position(center).zIndex(12).fontColor(Color.WHITE));
                             PolygonOptions edittingOption=new PolygonOptions();
                             // Drawn from parcelPoints, which at this point holds the same
                             // vertices as polygon.
                             map.addPolygon(edittingOption.addAll(parcelPoints).fillColor(Color.argb(120, 93, 245, 96)).strokeColor(Color.argb(255, 93, 250, 96)).strokeWidth(strokeWidth).zIndex(12));
                      }

                        //照片（每个地块单独一组）
                         photoUrls=new ArrayList<>();
                         // Runs for every entry, drawn or not, so photoUrlsPerParcel and remarks
                         // stay indexed by data position.
                         for(int j=0;j<response.body().getData().get(i).getPhoto().size();j++){
                              photoUrls.add(response.body().getData().get(i).getPhoto().get(j));
                         }
                         photoUrlsPerParcel.add(photoUrls);

                         //备注
                         remarks.add(response.body().getData().get(i).getRemarks());
                    }
                    for(int m=0;m<parcelPolygons.size();m++){
                        for(int n=0;n<parcelPolygons.get(m).size();n++){

                        }
                    }
                    // The totals panel is filled once here; the click handler refreshes it with
                    // the same values.
                    totalAreaText.setText(wholeFormat.format(totalArea));
                    totalKmText.setText(twoDecimalFormat.format(totalArea/1000));
                    totalHectareText.setText(twoDecimalFormat.format(totalArea*0.0001));
                    totalMuText.setText(twoDecimalFormat.format(totalArea*0.0015));
                    totalPerimeterText.setText(twoDecimalFormat.format(totalPerimeter));
                    // Runs only for a non-empty data list, after every vertex has been added to
                    // allPoints.
                    fitCameraToParcels();
                }
            }

            @Override
            public void onFailure(Call<ApiGetShareDetails> call, Throwable t) {

            }
        });
    }

    /**
     * Builds bounds containing every drawn vertex and animates the camera so all parcels fit with
     * 100 pixels of padding.
     */
    public final void fitCameraToParcels() {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // 添加所有点到边界构建器
        for (int i=0;i<allPoints.size();i++) {
            builder.include(new LatLng(allPoints.get(i).latitude,allPoints.get(i).longitude));
        }

        // 构建边界对象
        LatLngBounds bounds = builder.build();

        // 移动相机到地块范围，设置适当的缩放级别和边距
        int padding = 100; // 设置边距像素值
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cameraUpdate); // 可以使用 moveCamera() 来直接移动
    }

    /**
     * Stores each reported fix in the "measurement" preferences as the strings user_lat and
     * user_lng, which the marker and navigation code parse back with Double.valueOf.
     */
    public AMap.OnMyLocationChangeListener locationListener=new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            // One editor is shared by the immediate writes below and the later geocoding callback;
            // each commit writes whatever is pending at that moment.
            SharedPreferences.Editor editor = prefs.edit();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                // A new GeocodeSearch is created for every fix, asking for the address around it
                // with a radius of 200.
                GeocodeSearch geocodeSearch = new GeocodeSearch(getApplicationContext());
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200.0f, GeocodeSearch.AMAP);
                // The listener is set after the request starts; the result is delivered
                // asynchronously.
                geocodeSearch.getFromLocationAsyn(query);

                // 设置逆地理编码结果的回调函数
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                            // Only the city part of the address is kept, stored under "address".
                            String address = regeocodeAddress.getCity();
                            editor.putString("address", address);
                            editor.commit();
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        // 对于按地址搜索的结果处理，这里可以根据需要添加相应的处理逻辑
                    }
                });

                // The coordinates are saved at once, without waiting for geocoding.
                editor.putString("user_lat", String.valueOf(latitude));
                editor.putString("user_lng", String.valueOf(longitude));
                editor.commit();
            }
        }
    };

    /**
     * Hides the zoom buttons and places the user marker from preferences, not from the live
     * location.
     */
    public void showUserLocationMarker(){
        map.getUiSettings().setZoomControlsEnabled(false);
        SharedPreferences prefs= getSharedPreferences("measurement", MODE_PRIVATE);

        String lat=prefs.getString("user_lat","0");
        String lng=prefs.getString("user_lng","0");
        LatLng userLocation=new LatLng(Double.valueOf(lat),Double.valueOf(lng));
        // tileOverlay is never assigned in this class, so it is passed as null.
        MapMarkerHelper.addUserLocationMarker(context,tileOverlay,map,userLocation.latitude, userLocation.longitude);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarding the lifecycle lets the MapView release, resume and pause its rendering along
        // with the activity.
        mapView.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state into the same bundle that onCreate later hands to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }


}
