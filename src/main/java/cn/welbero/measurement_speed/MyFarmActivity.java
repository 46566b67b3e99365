/*
 * Shows the signed-in user's farm plots in a list fetched from a Retrofit service, using a token
 * stored in SharedPreferences. A checkbox selection mode lets the user delete, share or filter the
 * chosen plots. loadFarms is the central path: onResume, onActivityResult and the post-delete
 * dialog all call it, and it refills the shared farms list, the plot count, the summed area and a
 * JSON cache before rebinding the adapter listeners. Each click branch sets the selectMode flag
 * and the visibility of the header buttons, bars and filter layout by hand, so a new branch must
 * set both. Sharing loads a preview image with Glide on an AsyncTask, shrinks it with
 * compressBitmap and passes it to the WeChat share helper.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ActivityHelper;
import app.platform.WeChatShare;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import api.MeasureApi;

import cn.welbero.measurement_speed.adapter.MyFarmAdapter;
import cn.welbero.measurement_speed.util.ApiDelFarm;
import cn.welbero.measurement_speed.util.ApiGetFarms;
import cn.welbero.measurement_speed.util.ApiSaveShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts both as the screen and as the click handler for the buttons registered with this in
 * initViews; anonymous listeners cover the select-all row, the dialogs and the adapter callbacks.
 */
public class MyFarmActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Base URL for every Retrofit client built here and the prefix of the share image path; the
     * share page URL in shareFarm repeats the host as its own literal, so a host change must touch
     * both.
     */
    private static String serverUrl = "https://farmland.example";
    /**
     * True while list checkboxes are shown; the edit and select-mode buttons set it, and their
     * toggles, share, deleteFarm, onActivityResult and every loadFarms call clear it.
     */
    private boolean selectMode = false;
    /**
     * Holds what the next tap on the select-all row will do: true means select all, false means
     * clear; the adapter's selection listener rewrites it after each checkbox change.
     */
    private boolean allSelected = true;
    /**
     * Handed by reference to MyFarmAdapter on the first load that returns plots, so loadFarms
     * clears and refills this same instance, and the adapter shows the new rows after
     * notifyDataSetChanged.
     */
    private List<ApiGetFarms.DataBean> farms = new ArrayList<>();
    private Context context = this;
    private SharedPreferences prefs;
    private Activity activity = this;

    /**
     * Read once in onCreate with a null default and sent by loadFarms; deleteFarm and shareFarm
     * read the preference again with an empty-string default instead.
     */
    private String apiToken;
    /**
     * Group id sent to fetchFarms and passed to the map and filter screens as farm_group_id;
     * onResume resets it from the launch intent's id extra, or to an empty string when that extra
     * is absent.
     */
    private String selectedGroupId="";

    //是否需要重新加载
    private boolean needReload=true;

    //微信
    private BroadcastReceiver wxReceiver;
    /**
     * Created and registered in initWeChat; the broadcast receiver calls registerApp on it again.
     */
    private IWXAPI wxApi;


    private ConstraintLayout backButton;//返回
    private ConstraintLayout mapButton;//切换地图模式
    private TextView filterButton;//地图过滤
    private TextView addPlotButton;//新增地块
    private TextView deleteButton;//删除地块
    private TextView shareButton;//分享地块
    private LinearLayout bottomBar;//分享、删除
    private TextView modeLabel;//切换列表模式
    /**
     * Editor for prefs; loadFarms writes the plot JSON cache through it.
     */
    private SharedPreferences.Editor prefsEditor;
    private ImageView selectAllIcon;
    private LinearLayout listContainer;
    private TextView countText;//地块计数
    private TextView summaryText;//面积计算
    /**
     * The 0.00 pattern renders the summed area with two decimals, for example 1.5 as 1.50.
     */
    private DecimalFormat areaFormat;//格式
    private RecyclerView farmList;
    /**
     * Null until the first load that returns at least one plot, so the select-all, filter, delete
     * and share paths check for null; the mode toggles check farms.size() instead, since a
     * non-empty farms list only exists after the adapter was created.
     */
    private MyFarmAdapter farmAdapter;
    private ConstraintLayout loadingLayout;//加载布局
    private TextView loadingText;//加载文字
    private ConstraintLayout filterLayout;//筛选父布局
    private ConstraintLayout selectModeLayout;//切换列表模式父布局
    private ConstraintLayout editLayout;//切换按钮父布局
    private ConstraintLayout emptyLayout;//空布局
    private ConstraintLayout selectBar;//底部栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_put);
        new ActivityHelper(context, activity);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();



        //本地储存用户Api，用来筛选数据
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        // The token and the editor come from the same measurement preferences file that deleteFarm
        // and shareFarm reopen by name.
        prefsEditor = prefs.edit();
        apiToken = prefs.getString("api_token", null);



        //格式化小数点
        areaFormat = new DecimalFormat("0.00");

        // initViews must run before onResume, which touches these views; initWeChat registers the
        // receiver that onDestroy unregisters.
        initViews();
        initWeChat();
    }




    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initWeChat, which runs once from onCreate.
        unregisterReceiver(wxReceiver);
    }

    private void initViews() {
        // Views are looked up once here and used by every later method, so none of them may be
        // touched before onCreate has run this.
        listContainer = findViewById(R.id.list_container);

        filterButton = findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this);

        loadingText=findViewById(R.id.loading_text);

        loadingLayout = findViewById(R.id.loading_icon);
        emptyLayout=findViewById(R.id.empty_layout);


        backButton = findViewById(R.id.back_button);
        selectBar = findViewById(R.id.select_bar);
        mapButton = findViewById(R.id.map_button);

        editLayout = findViewById(R.id.edit_layout);
        modeLabel = findViewById(R.id.mode_label);

        addPlotButton = findViewById(R.id.add_plot_button);
        selectModeLayout = findViewById(R.id.select_mode_layout);
        deleteButton = findViewById(R.id.delete_button);



        selectAllIcon = findViewById(R.id.select_all_icon);
        LinearLayout selectAll = findViewById(R.id.select_all);

        bottomBar = findViewById(R.id.bottom_bar);
        shareButton = findViewById(R.id.share_button);
        farmList=findViewById(R.id.farm_list);

        filterLayout = findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(this);
        //设置列表布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        farmList.setLayoutManager(linearLayoutManager);



        backButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        addPlotButton.setOnClickListener(this);
        selectModeLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Hidden here; onResume makes most of them visible again right after onCreate, and
        // loadFarms settles the final state when its response arrives.
        addPlotButton.setVisibility(View.GONE);
        selectModeLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        selectBar.setVisibility(View.GONE);
        farmList.setVisibility(View.GONE);
        listContainer.setVisibility(View.GONE);

        countText=findViewById(R.id.count);
        summaryText=findViewById(R.id.summary);



        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row can be tapped before any plot has loaded; with no adapter there is
                // nothing to select.
                if (farmAdapter == null) {
                    return;
                }
                // Example: with allSelected true, the first tap calls selectAll and switches to
                // the selet_all icon; the second tap calls initCheckedStates and switches back to
                // the select icon.
                if (allSelected) {
                    selectAllIcon.setImageResource(R.drawable.selet_all);
                    farmAdapter.selectAll();
                    allSelected = false;
                } else if (!allSelected) {
                    selectAllIcon.setImageResource(R.drawable.select);
                    farmAdapter.initCheckedStates();
                    allSelected = true;
                }
                // Redraws every row after either adapter call.
                farmAdapter.notifyDataSetChanged();
            }
        });





    }

    //显示网络错误弹框
    public void showNetworkError(){
        // Shown when fetchFarms fails or returns no body. The dialog keeps only its confirm
        // button, which leaves this screen for HomeMenuActivity.
        final DialogHelper dialogHelper = new DialogHelper(context);
        final View dialogView = dialogHelper.showDialog(R.layout.dialog, R.style.android_dialog, Gravity.CENTER, R.dimen.dialog_width, false);
        // 设置对话框内容
        TextView content = dialogView.findViewById(R.id.delete_content);
        content.setGravity(Gravity.CENTER);
        content.setText("网络信号不好，请重试");
        // 隐藏取消按钮和分隔线
        TextView cancel = dialogView.findViewById(R.id.cancel_button);
        cancel.setVisibility(View.GONE);
        View separator = dialogView.findViewById(R.id.line_view);
        separator.setVisibility(View.GONE);
        TextView confirmButton = dialogView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish so its window is not left attached to a
                // finishing activity.
                dialogHelper.dismiss();
                Intent intent = new Intent(context, HomeMenuActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
                // 销毁当前的页面
                finish();
            }
        });
    }



    private void initWeChat() {
        String appId = "YOUR_WECHAT_APP_ID";
        // Creates the WeChat API handle for the app id and registers it. The receiver below calls
        // registerApp again whenever the refresh broadcast arrives.
        wxApi = WXAPIFactory.createWXAPI(this, appId, true);
        wxApi.registerApp(appId);

        // 注册广播接收器
        wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread for each matching broadcast, since registerReceiver is
                // given no handler.
                wxApi.registerApp("_id");
            }
        };
        IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        registerReceiver(wxReceiver, filter);
    }


    //删除地块
    public void deleteFarm(String id){
        // 显示加载布局
        loadingLayout.setVisibility(View.VISIBLE);
        // The id is the getCheckedIds string from the delete dialog. The mode label, filter bar
        // and selectMode flag are reset before the request is sent, so they are back to browse
        // state whatever the outcome.
        loadingText.setText("正在删除");
        modeLabel.setText("地图");
        filterLayout.setVisibility(View.VISIBLE);
        selectMode = false;
        String baseUrl = serverUrl;
        SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", "");
        // A new Retrofit client is built on every call, as in loadFarms and shareFarm; Gson
        // converts the JSON reply into ApiDelFarm.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        retrofit2.Call<ApiDelFarm> call = measureApi.deleteFarm(apiToken, id);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so the view changes inside them are allowed.
        call.enqueue(new Callback<ApiDelFarm>() {

            @Override
            public void onResponse(retrofit2.Call<ApiDelFarm> call, Response<ApiDelFarm> response) {

                // Handle the response data
                farmAdapter.initCheckedStates();
                // Only code 1 counts as success. Any other code, or a null body from a non-2xx
                // reply, just hides the spinner with no message; initCheckedStates has already
                // been called above in both cases.
                if (response.body()!=null && response.body().getCode()==1){
                    // 隐藏加载布局
                    loadingLayout.setVisibility(View.GONE);
                    // Create dialog
                    final DialogHelper dialog = new DialogHelper(context);
                    View dialogView = dialog.showDialog(R.layout.dialog, R.style.android_dialog, Gravity.CENTER, R.dimen.dialog_width_delete, false);
                    // 更新对话框内容
                    TextView dialogText = dialogView.findViewById(R.id.delete_content);
                    dialogText.setText("删除成功");
                    TextView cancelButton = dialogView.findViewById(R.id.cancel_button);
                    cancelButton.setVisibility(View.GONE);
                    View lineView = dialogView.findViewById(R.id.line_view);
                    lineView.setVisibility(View.GONE);
                    TextView confirmButton = dialogView.findViewById(R.id.confirm_button);
                    // Made clickable here and disabled on the first tap, so a double tap cannot
                    // start two reloads.
                    confirmButton.setClickable(true);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 处理确认按钮点击事件
                            confirmButton.setClickable(false);
                            // After a successful delete, the list is reloaded for the group
                            // currently in selectedGroupId.
                            loadFarms(selectedGroupId);
                            dialog.dismiss();
                        }
                    });
                }else{
                    // 隐藏加载布局
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiDelFarm> call, Throwable t) {
                // 隐藏加载布局
                loadingLayout.setVisibility(View.GONE);


            }
        });
    }

    //加载地块列表
    public void loadFarms(String groupId){
        // Every list refresh goes through here. A code-1 reply shows the list controls and then
        // either fills the list or shows the empty layout. A non-1 code shows the empty layout,
        // and a null body or a failure opens showNetworkError.
        selectMode=false;
        loadingText.setText("正在加载");
        loadingLayout.setVisibility(View.VISIBLE);
        String baseUrl = serverUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // Uses the apiToken field read in onCreate; groupId is sent as given, including an empty
        // string.
        retrofit2.Call<ApiGetFarms> call = measureApi.fetchFarms(apiToken,groupId);
        call.enqueue(new Callback<ApiGetFarms>() {

            @Override
            public void onResponse(retrofit2.Call<ApiGetFarms> call, Response<ApiGetFarms> response) {

                // Handle the response data
                if (response.body()!=null){
                    //判断API是否成功
                    if (response.body().getCode() == 1) {
                        addPlotButton.setVisibility(View.VISIBLE);
                        selectModeLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.VISIBLE);
                        selectBar.setVisibility(View.GONE);
                        farmList.setVisibility(View.VISIBLE);

                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        listContainer.setVisibility(View.VISIBLE);
                        // Cleared before the size check, so an empty reply leaves farms empty too;
                        // the mode toggles rely on farms.size() to decide whether the adapter can
                        // be touched.
                        farms.clear();

                        if (response.body().getData().size()!=0){

                            //获取返回值的总面积
                            double totalArea=0;
                            // 循环设置列表项的数据
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                farms.add(response.body().getData().get(i));
                                //计算总面积
                                totalArea += Double.valueOf(response.body().getData().get(i).getArea_num())*0.0015;
                            }

                            //设置列表初始适配器
                            if (farmAdapter == null) {

                                // Created once, holding the farms reference, so later loads only
                                // need a rebind.
                                farmAdapter = new MyFarmAdapter(farms,MyFarmActivity.this);
                                farmList.setAdapter(farmAdapter);
                            } else {
                                // Later loads reuse the adapter; hiding the checkboxes matches
                                // selectMode having been cleared at the top of loadFarms.
                                farmAdapter.setHideCheckBox(true);
                                farmAdapter.notifyDataSetChanged();
                            }

                            //设置地块数，和面积数
                            countText.setText(""+farms.size());
                            summaryText.setText(areaFormat.format(totalArea));

                            //地块列表Json存入
                            String jsonString = new Gson().toJson(farms);
                            // Stores the full plot list as JSON; onResume reloads whenever this
                            // key holds a non-empty string.
                            prefsEditor.putString("MyFarmActivity_getFarms", jsonString);
                            prefsEditor.commit(); // 使用 commit 方法进行同步写入

                            //更新选择框监听器
                            farmAdapter.setSelectionListener(new MyFarmAdapter.SelectionListener(){

                                // The scan stops at the first unchecked row. With [true, false,
                                // true], index 0 sets the full icon, and index 1 sets the empty
                                // icon and allSelected true, then returns. Only an all-true list
                                // ends with allSelected false, and an empty list changes nothing.
                                @Override
                                public void onSelectionChanged(List<Boolean> checkedStates) {
                                    for (int i = 0; i < checkedStates.size(); i++) {

                                        if (checkedStates.get(i)) {

                                            selectAllIcon.setImageResource(R.drawable.selet_all);
                                            allSelected=false;

                                        } else if (!checkedStates.get(i)){
                                            selectAllIcon.setImageResource(R.drawable.select);
                                            allSelected=true;

                                            return;

                                        }
                                    }

                                }
                            });

                            // Set again on each load so that it reads from this response. It opens
                            // PlotDetailsActivity only when checked is true, taking the id at that
                            // position; farms holds the same rows in the same order.
                            farmAdapter.setItemCheckedListener(new MyFarmAdapter.ItemCheckedListener(){
                                @Override
                                public void onItemChecked(int position, boolean checked) {
                                    if (checked){
                                        Intent intent = new Intent(context, PlotDetailsActivity.class);
                                        intent.putExtra("id", response.body().getData().get(position).getId()); // 将ID作为参数添加到Intent中
                                        startActivity(intent);
                                    }
                                }
                            });


                        }else{
                            // Success with no plots: the empty layout replaces the list while the
                            // add button stays visible.
                            loadingLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            farmList.setVisibility(View.GONE);
                            addPlotButton.setVisibility(View.VISIBLE);
                            selectBar.setVisibility(View.GONE);
                            listContainer.setVisibility(View.GONE);

                        }


                    }else{
                        // A non-1 code is shown the same way as an empty list, with no error
                        // message.
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        farmList.setVisibility(View.GONE);
                        addPlotButton.setVisibility(View.VISIBLE);
                        selectBar.setVisibility(View.GONE);
                        listContainer.setVisibility(View.GONE);

                    }
                }else{
                    // A reply without a parsed body is treated like a network failure.
                    showNetworkError();
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ApiGetFarms> call, Throwable t) {
                // Handle failure
                showNetworkError();
            }
        });
    }


    public void shareFarm(String id){
        // Asks the server to create a share record for the checked ids, then builds the share page
        // URL from the returned share value and starts a WeChat webpage share with a thumbnail. A
        // non-1 code or onFailure only hides the spinner.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("正在跳转");
        String baseUrl = serverUrl;
        SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        retrofit2.Call<ApiSaveShare> call = measureApi.saveShare(apiToken, id);
        call.enqueue(new Callback<ApiSaveShare>() {

            @Override
            public void onResponse(retrofit2.Call<ApiSaveShare> call, Response<ApiSaveShare> response) {

                if (response.body()!=null){
                    // Handle the response data
                    if (response.body().getCode()==1){
                        loadingLayout.setVisibility(View.GONE);
                        // The share value is appended as the share query parameter without URL
                        // encoding.
                        String url="https://farmland.example/wechat/share?share="+response.body().getData().getShare();
                        BitmapFactory.decodeResource(getResources(), R.drawable.bitmap_share);
                        // The preview is loaded on a background thread because Glide's
                        // submit().get() blocks until the image arrives and must not run on the
                        // main thread; onPostExecute then starts the share on the main thread.
                        new AsyncTask<Void, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(Void... voids) {
                                Bitmap result = null;
                                try {
                                    RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                                    // The bitmap path from the reply is joined to serverUrl with a
                                    // slash; submit(360, 480) requests that target size from
                                    // Glide.
                                    requestBuilder.load(serverUrl+"/"+response.body().getData().getBitmap());
                                    result = requestBuilder.submit(360, 480).get();
                                    result = compressBitmap(result, 50); // 压缩到最大50 KB
                                } catch (Exception e) {
                                    // Any load or compression error leaves result null, and
                                    // onPostExecute still shares, passing a null thumbnail.
                                    e.printStackTrace();
                                }
                                return result;
                            }
                            @Override
                            protected void onPostExecute(Bitmap result) {
                                DecimalFormat format = new DecimalFormat("0.00");
                                // The area is scaled by the same 0.0015 factor as the list total;
                                // an area of 2000 becomes 3.00 in the message.
                                String message="我分享了"+format.format(response.body().getData().getArea()*0.0015)+"亩土地";
                                WeChatShare.shareWebpageToWeChat(context, "YOUR_WECHAT_APP_ID", url, "测亩易", message, result);
                            }
                        }.execute();

                        // Called right after execute(), so it runs before the image has loaded or
                        // the share has started.
                        farmAdapter.initCheckedStates();

                    }else{
                        loadingLayout.setVisibility(View.GONE);
                    }

                }


            }

            @Override
            public void onFailure(retrofit2.Call<ApiSaveShare> call, Throwable t) {
                // 隐藏加载布局
                loadingLayout.setVisibility(View.GONE);

            }
        });
    }


    //图片解析
    public Bitmap compressBitmap(Bitmap original, int maxSizeKB) {
        // Re-encodes as JPEG, starting at quality 100 and dropping by 5 while the size in whole
        // kilobytes exceeds maxSizeKB. Integer division means 52,000 bytes counts as 50 KB and
        // passes a 50 KB limit. The loop also stops once quality drops below 10, so the lowest
        // quality tried is 5 and the result can still be over the limit.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

        int quality = 100;
        while (outputStream.toByteArray().length / 1024 > maxSizeKB && quality >= 10) {
            outputStream.reset(); // 重置输出流
            quality -= 5; // 逐步减小质量
            original.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            int byteArrayLength = outputStream.toByteArray().length;
        }

        // 从压缩后的字节数组中解码图片
        byte[] byteArray = outputStream.toByteArray();
        // The returned bitmap is decoded from the final JPEG bytes, so it carries the compression
        // loss rather than the original pixels.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10 must come with data carrying an id extra; that group becomes
        // selectedGroupId and is reloaded. The second branch tests requestCode 20, the request
        // used for FilterSingleActivity.
        if (resultCode==10){
            String groupId=data.getExtras().getString("id");
            selectedGroupId=groupId;
            loadFarms(groupId);

        }else if(requestCode==20){
            // This branch requires a non-null farmAdapter, which exists after any load that
            // returned plots.
            farmAdapter.setHideCheckBox(true);
            farmAdapter.notifyDataSetChanged();
            selectBar.setVisibility(View.GONE);
            addPlotButton.setVisibility(View.VISIBLE);
            selectModeLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
            selectMode=false;
            if (farmAdapter!=null){
                farmAdapter.initCheckedStates();
            }
            // Reloads with an empty group id rather than with selectedGroupId.
            loadFarms("");

        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    public void onResume() {
        // Runs on first show and on every return to this screen. When a launched screen returns a
        // result, this runs after onActivityResult, so a load started there can be followed by
        // another one here.
        super.onResume();
        // Puts the screen in browse layout before any data arrives; loadFarms then corrects it,
        // for example by showing the empty layout.
        addPlotButton.setVisibility(View.VISIBLE);
        selectModeLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.VISIBLE);
        selectBar.setVisibility(View.GONE);
        farmList.setVisibility(View.VISIBLE);

        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        String cachedFarmsJson = prefs.getString("MyFarmActivity_getFarms", "");

        // The group comes from the intent that launched this activity, so on each resume it
        // replaces any group chosen through onActivityResult.
        String groupId=getIntent().getStringExtra("id");
        selectedGroupId=(groupId==null)?"":groupId;//被选中的ID
        // Reloads when the JSON cache from an earlier load is non-empty or when needReload is set.
        if (!cachedFarmsJson.equals("")||needReload) {
            loadFarms(selectedGroupId);

        }
        // Hides the checkboxes on an existing adapter whether or not a reload was started.
        if (farmAdapter!=null){
            farmAdapter.setHideCheckBox(true);
            farmAdapter.notifyDataSetChanged();
        }






    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks this back key press as handled; instead of the default handling,
        // HomeMenuActivity is opened and this activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 界面堆栈里退一步
            Intent intent = new Intent(context, HomeMenuActivity.class);
            overridePendingTransition(0, 0);
            startActivity(intent);
            // 销毁当前的页面
            finish();
            return true; // 返回 true 表示事件被消费
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 界面堆栈里退一步
        super.onBackPressed();
        // By default super.onBackPressed() has already finished the activity; the home screen is
        // then started and finish is called again.
        Intent intent = new Intent(context, HomeMenuActivity.class);
        overridePendingTransition(0, 0);
        startActivity(intent);
        // 销毁当前的页面
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        View dialogView;
        LinearLayout drawingLayout;
        LinearLayout intelligenceLayout;

        // Select mode comes in two forms: edit_layout shows filter and share and hides delete, and
        // select_mode_layout shows delete and hides filter and share.
        switch (v.getId()) {
            case R.id.filter_button:
                // Only acts in select mode: the checked ids go to FilterSingleActivity as
                // massif_ids under request 20, whose result resets this screen in
                // onActivityResult. Outside select mode a tap does nothing.
                if (selectMode){
                    modeLabel.setText("地图");
                    String id=(farmAdapter == null) ? "" : farmAdapter.getCheckedIds();
                    if(!id.equals("")){
                        intent = new Intent(context, FilterSingleActivity.class);
                        intent.putExtra("massif_ids",id);
                        overridePendingTransition(0, 0);
                        startActivityForResult(intent,20);

                    }else{
                        Toast.makeText(context, "请选择地块", Toast.LENGTH_LONG).show();
                    }

                }

                break;
            case R.id.map_button:
                bottomBar.setVisibility(View.VISIBLE);
                // In select mode this button cancels it. Outside select mode it opens the map for
                // the current group.
                if (selectMode) {
                    modeLabel.setText("地图");
                    if (farms.size() != 0) {
                        farmAdapter.setHideCheckBox(true);
                        farmAdapter.notifyDataSetChanged();
                    }
                    selectBar.setVisibility(View.GONE);
                    addPlotButton.setVisibility(View.VISIBLE);
                    selectModeLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    selectMode = false;
                } else {
                    intent = new Intent(context, MapPageActivity.class);
                    intent.putExtra("farm_group_id",selectedGroupId);
                    startActivity(intent);
                }

                break;
            case R.id.filter_layout:
                intent = new Intent(context, FilterActivity.class);
                intent.putExtra("farm_group_id",selectedGroupId);

                overridePendingTransition(0, 0);
                // Starts FilterActivity for request 10 and then finishes this activity at once.
                startActivityForResult(intent,10);
                // 销毁当前的页面
                finish();
                break;
            case R.id.add_plot_button: {
                final DialogHelper dialog = new DialogHelper(context);
                dialogView = dialog.showDialog(R.layout.dialog_add_plot, R.style.android_dialog, Gravity.CENTER, R.dimen.dialog_width, false);
                // The manual option only closes the dialog; the drawing and intelligence options
                // start their screens and finish this one.
                ConstraintLayout manualLayout = dialogView.findViewById(R.id.manual_layout);
                manualLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                drawingLayout = dialogView.findViewById(R.id.plot_drawing);
                drawingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AddPlotActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                intelligenceLayout = dialogView.findViewById(R.id.plot_intelligence);
                intelligenceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AutomaticMobileActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            }
            case R.id.select_mode_layout:
                // The delete button is made visible in both branches. Entering calls
                // initCheckedStates and resets the select-all icon, but allSelected keeps its last
                // value.
                deleteButton.setVisibility(View.VISIBLE);
                if (selectMode) {
                    modeLabel.setText("地图");

                    if (farms.size() != 0) {
                        farmAdapter.setHideCheckBox(true);
                        farmAdapter.notifyDataSetChanged();
                    }
                    filterButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    selectBar.setVisibility(View.GONE);
                    addPlotButton.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    selectModeLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.VISIBLE);
                    selectMode = false;
                } else if (!selectMode) {
                    modeLabel.setText("取消");
                    if (farms.size() != 0) {
                        farmAdapter.setHideCheckBox(false);
                        farmAdapter.initCheckedStates();
                        farmAdapter.notifyDataSetChanged();
                    }
                    filterButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    selectAllIcon.setImageResource(R.drawable.select);
                    selectBar.setVisibility(View.VISIBLE);
                    addPlotButton.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    selectModeLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    selectMode = true;

                }


                break;
            case R.id.back_button:
                // 界面堆栈里退一步
                intent = new Intent(context, HomeMenuActivity.class);
                overridePendingTransition(0, 0);
                startActivity(intent);
                // 销毁当前的页面
                finish();
                break;
            case R.id.delete_button: {
                deleteButton.setVisibility(View.VISIBLE);
                // Create dialog
                final DialogHelper dialog = new DialogHelper(context);
                dialogView = dialog.showDialog(R.layout.dialog, R.style.android_dialog, Gravity.CENTER, R.dimen.dialog_width_delete, false);
                // 更新对话框内容
                TextView dialogText = dialogView.findViewById(R.id.delete_content);
                dialogText.setText("是否确认删除");
                TextView cancelButton = dialogView.findViewById(R.id.cancel_button);
                View lineView = dialogView.findViewById(R.id.line_view);
                TextView confirmButton = dialogView.findViewById(R.id.confirm_button);
                // 设置取消按钮点击事件
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 处理取消按钮点击事件
                        dialog.dismiss();
                    }
                });
                // Disabled on the first confirm tap so one dialog sends at most one delete. It is
                // enabled again when the id string is empty, so the user can select plots and
                // retry.
                confirmButton.setClickable(true);
                // 设置确认按钮点击事件
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 处理确认按钮点击事件
                        confirmButton.setClickable(false);
                        String id=(farmAdapter == null) ? "" : farmAdapter.getCheckedIds();
                        if (!id.equals("")){
                            dialog.dismiss();
                            deleteFarm(id);
                        }else{
                            confirmButton.setClickable(true);
                            Toast.makeText(context, "请选择要删除的地块", Toast.LENGTH_LONG).show();

                        }


                    }
                });


                break;
            }

            case R.id.edit_layout:
                bottomBar.setVisibility(View.VISIBLE);
                // Only enters select mode; leaving it goes through map_button or
                // select_mode_layout. Unlike select_mode_layout, it does not reset the checked
                // states.
                if (!selectMode) {
                    modeLabel.setText("取消");
                    if (farms.size() != 0){
                        farmAdapter.setHideCheckBox(false);
                        farmAdapter.notifyDataSetChanged();
                    }

                    filterButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    selectAllIcon.setImageResource(R.drawable.select);
                    selectBar.setVisibility(View.VISIBLE);
                    addPlotButton.setVisibility(View.GONE);
                    selectModeLayout.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    selectMode = true;
                }

                break;
            case R.id.share_button:
                bottomBar.setVisibility(View.VISIBLE);
                // Sends the checked ids to shareFarm and resets the mode label and flag. The
                // checkboxes stay shown until the next load or mode change.
                String id=(farmAdapter == null) ? "" : farmAdapter.getCheckedIds();
                if (id.length()!=0){
                    shareFarm(id);
                    modeLabel.setText("地图");
                    selectMode = false;
                }else{
                    Toast.makeText(context, "请选择要分享的地块", Toast.LENGTH_LONG).show();

                }
                break;


        }
    }



}
