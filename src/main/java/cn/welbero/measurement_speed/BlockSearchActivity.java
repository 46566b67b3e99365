/*
 * Lets the user find a place by keyword with the AMap POI search and hands the chosen place back
 * to the calling screen with result code 33. The extras are longitude, latitude, a
 * reverse-geocoded address joined with the item text, and the detail address. Places picked from
 * search results are kept as a JSON array under "BlockSearch_PoiItem" in the "measurement"
 * preferences. That history is loaded into the shared poiList field at creation and shown before
 * any search. A search result replaces the list on screen. Tapping a result appends it to poiList,
 * re-saves the whole list, and finishes. Tapping a history entry returns the same extras without
 * saving.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ActivityHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.BlockSearchAdapter;
import cn.welbero.measurement_speed.util.ApiPOI;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockSearchActivity extends AppCompatActivity implements PoiSearch.OnPoiSearchListener{
    /**
     * Taken from the "measurement" preferences in onCreate; the result tap uses it to persist
     * history with a synchronous commit.
     */
    public SharedPreferences.Editor editor;
    /**
     * Reset to 0 on every search, so only the first page of results is ever requested.
     */
    public int pageNum = 0;
    /**
     * Last accepted result; only results whose query equals the current query are stored here.
     */
    public PoiResult poiResult; // poi返回的结果
    /**
     * Kept so onPoiSearched can drop results that belong to an older search.
     */
    public PoiSearch.Query query; // Poi查询条件类
    public PoiSearch poiSearch; // POI搜索
    /**
     * Overwritten for each item in the result loop, so after a callback these hold the last item's
     * values.
     */
    public double longitude,latitude;//通过poi存储经纬度
    public String title,snippet; // 搜索框返回的值
    public BlockSearchAdapter adapter;
    public EditText editSearch;
    public RecyclerView recy;
    public Context context = this;
    public Activity activity = this;
    /**
     * Saved history, loaded from preferences in onCreate; a chosen search result is appended to it
     * before it is written back.
     */
    public List<ApiPOI> poiList; // 存储poi对象信息
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_block);

        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();
        // The same "measurement" preference file is used by the calculator screen.
        SharedPreferences sharedPreferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();

        TextView btnSearch = findViewById(R.id.tv_search);
        editSearch = findViewById(R.id.editText);
        editSearch.setCursorVisible(true);


        // The search box starts empty whatever the "Boolean" extra holds.
        boolean haveSearch=getIntent().getBooleanExtra("Boolean",false);
        if(haveSearch){
            sharedPreferences.getString("search_addressName","");
            editSearch.setText(null);
        }else if (!haveSearch){
            editSearch.setText(null);
        }
        editSearch.requestFocus();

        // Any editor action, such as the keyboard's enter key, runs the search; returning true
        // consumes the event.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Without coarse-location permission this only asks for it and does not search, so
                // the user has to submit again after granting.
                if (ContextCompat.checkSelfPermission(BlockSearchActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }else {
                    search();
                    // 回车之后自动收起键盘
                    InputMethodManager imm = (InputMethodManager) BlockSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only on the path where the search actually started.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                return true;
            }
        });

        recy = findViewById(R.id.recy);

        poiList=new ArrayList<>();

        // An empty string means no history was ever saved; in that case no layout manager or
        // adapter is set here.
        String poi_json = sharedPreferences.getString("BlockSearch_PoiItem", "");
        if (!poi_json.equals("")){
            LinearLayoutManager linearLayout = new LinearLayoutManager(this);
            linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
            // Reverse layout stacks items from the bottom, so the most recently appended history
            // entry is drawn at the top.
            linearLayout.setReverseLayout(true);
            recy.setLayoutManager(linearLayout);

            try {
                JSONArray array = new JSONArray(poi_json);
                for (int i =0;i<array.length();i++){
                    JSONObject jsonObject =array.getJSONObject(i);
                    // getString throws when a key is missing, which jumps to the catch and leaves
                    // no adapter on the list; the saved JSON must carry these four keys.
                    poiList.add(new ApiPOI(jsonObject.getString("longitude"),jsonObject.getString("latitude"),jsonObject.getString("detailAddress"),jsonObject.getString("text")));
                }
                adapter = new BlockSearchAdapter(BlockSearchActivity.this,poiList);
                recy.setAdapter(adapter);
                adapter.setListener(new BlockSearchAdapter.OnBlockClickListener() {
                    @Override
                    public void getItem(int position) {
                        // The launching intent is reused as the result, so any extras it arrived
                        // with go back to the caller too.
                        Intent intent=getIntent();
                        intent.putExtra("search_lng",poiList.get(position).getLongitude());
                        intent.putExtra("search_lat",poiList.get(position).getLatitude());
                        // Double.valueOf throws NumberFormatException if a stored coordinate
                        // string is not numeric; reverseGeocode takes longitude before latitude.
                        intent.putExtra("address",reverseGeocode(activity,Double.valueOf(poiList.get(position).getLongitude()),Double.valueOf(poiList.get(position).getLatitude()))+poiList.get(position).getText());
                        intent.putExtra("search_addressName",poiList.get(position).getDetailAddress());
                        setResult(33,intent);
                        finish();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Same permission gate as the keyboard action, but the keyboard stays open here.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(BlockSearchActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }else {
                    search();
                }
            }
        });

        ConstraintLayout back = (ConstraintLayout) findViewById(R.id.cl_return);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ConstraintLayout btn_del_edit = (ConstraintLayout) findViewById(R.id.del_edit);
        btn_del_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSearch.setText(null);
            }
        });
    }

    public final void search() {
        // Only a completely empty box is refused; whitespace is not trimmed and is sent as a
        // keyword.
        if (editSearch.getText().toString().equals("")){
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
        }else{
            searchPoi(editSearch.getText().toString());
        }
    }

    // 搜索采用高德地图POI搜索，根据详细地址查询经纬度信息
    public void searchPoi(String keyword) {
        pageNum = 0;
        // 初始化poi查询条件：关键字、poi查询类型、要查询的城市编码
        query = new PoiSearch.Query(keyword, "", "");
        query.setPageNum(pageNum); // 设置查询第一页
        query.setCityLimit(true); // 设置是否只返回指定城市的数据
        // A fresh search object is built per query; its completion arrives in onPoiSearched.
        poiSearch = new PoiSearch(this, query); // 实例化poi查询对象
        poiSearch.setOnPoiSearchListener(this); // 设置poi查询监听
        poiSearch.searchPOIAsyn(); // 开始异步poi查询
    }

    // 将经纬度转换为详细地址
    public String reverseGeocode(Context context, double longitude, double latitude){
        Geocoder geocoder = new Geocoder(context);
        Geocoder.isPresent();
        List<Address> addressList = null;
        Address address = null;
        StringBuilder sb = new StringBuilder();
        try {
            // One result is enough because only the first address is read.
            addressList = geocoder.getFromLocation(latitude, longitude, 1);// 参数顺序为纬度、经度
            // A null from the geocoder is treated the same as an empty list.
            if (addressList != null && addressList.size() > 0) {
                address = addressList.get(0);
                // The loop runs to one below getMaxAddressLineIndex. Max index 0 adds nothing, max
                // index 1 gives "line0-", and max index 2 or more gives "line0-line1".
                for (int j = 0; j < address.getMaxAddressLineIndex(); j++) {
                    if (j == 0) {
                        sb.append(address.getAddressLine(j)).append("-");
                    }
                    if (j == 1) {
                        sb.append(address.getAddressLine(j));
                        break;
                    }
                }
                // Concatenating with "" turns a null field into the text "null", which is how
                // absent admin area, locality and sub-locality are skipped.
                if (!(address.getAdminArea() + "").equals("null")) {
                    sb.append(address.getAdminArea());
                }
                if (!(address.getLocality() + "").equals("null")) {
                    sb.append(address.getLocality());
                }
                if (!(address.getSubLocality() + "").equals("null")) {
                    sb.append(address.getSubLocality());
                }
            }
        } catch (IOException e) {
            Toast.makeText(context, "报错", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return sb.toString();

    }

    @Override
    public void onPoiSearched(final PoiResult result, int rCode) {
        // Only code 1000 counts as success; any other code is shown to the user in a toast.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) { // 搜索poi的结果
                // A result for an older query is dropped with no message.
                if (result.getQuery().equals(query)) { // 是否是同一条
                    poiResult = result;
                    // This local list holds only the current results; the tap listener below reads
                    // from it, while history lives in the field of the same name.
                    final List<ApiPOI> poiList = new ArrayList<ApiPOI>();
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    // An empty result page still installs an empty adapter; the no-result toast
                    // appears only when the result or its query is null.
                    for (PoiItem item : poiItems){
                        LatLonPoint latLonPoint = item.getLatLonPoint();
                        longitude = latLonPoint.getLongitude();
                        latitude = latLonPoint.getLatitude();
                        title = item.getTitle();
                        snippet = item.getSnippet();
                        poiList.add(new ApiPOI(String.valueOf(longitude),String.valueOf(latitude),title,snippet));
                    }

                    // A non-reversed manager, so search results read top-down, unlike the history
                    // view.
                    LinearLayoutManager linearLayout = new LinearLayoutManager(this);
                    linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
                    recy.setLayoutManager(linearLayout);

                    adapter = new BlockSearchAdapter(BlockSearchActivity.this,poiList);
                    recy.setAdapter(adapter);

                    adapter.setListener(new BlockSearchAdapter.OnBlockClickListener() {
                        @Override
                        public void getItem(int position) {

                            Intent intent=getIntent();
                            intent.putExtra("search_lng",poiList.get(position).getLongitude());
                            intent.putExtra("search_lat",poiList.get(position).getLatitude());
                            intent.putExtra("address",reverseGeocode(activity,Double.valueOf(poiList.get(position).getLongitude()),Double.valueOf(poiList.get(position).getLatitude()))+poiList.get(position).getText());
                            intent.putExtra("search_addressName",poiList.get(position).getDetailAddress());
                            // No duplicate check: picking the same place twice stores it twice in
                            // history.
                            BlockSearchActivity.this.poiList.add(poiList.get(position));
                            String json = new Gson().toJson(BlockSearchActivity.this.poiList);
                            editor.putString("BlockSearch_PoiItem", json);
                            editor.commit();
                            setResult(33,intent);
                            finish();
                        }
                    });

                }
            } else {
                Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "错误码" + rCode, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) { }

}
