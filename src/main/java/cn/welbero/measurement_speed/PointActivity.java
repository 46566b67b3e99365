/*
 * Shows the user's points screen: the cached total and sign-in state, a list of point tasks from
 * the server, and buttons to sign in, view point details, view the ranking or go back. Points and
 * sign-in state live in the "measurement" SharedPreferences under getPoint_total and
 * getPoint_Is_sign, where "1" means sign-in is open and "2" means already signed today.
 * refreshView only reads that cache. Each resume reloads the task list and repaints from the
 * cache, while sign() posts the sign-in and, on success, fetchPoints rewrites the cache and
 * repaints. Every request builds its own Retrofit client and sends the stored token.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.PointAdapter;
import cn.welbero.measurement_speed.util.ApiGetPoint;
import cn.welbero.measurement_speed.util.ApiGetPointTaskList;
import cn.welbero.measurement_speed.util.ApiSetPointSign;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Also acts as its own click listener: onClick switches on the id of the four controls registered
 * in onCreate.
 */
public class PointActivity extends AppCompatActivity implements View.OnClickListener {
    //存储数据
    public SharedPreferences prefs;
    /**
     * Opened once in onCreate and reused by fetchPoints; its edits reach the preferences file only
     * when commit is called.
     */
    public SharedPreferences.Editor prefsEditor;
    public Context context = this;
    public Activity activity = this;
    /**
     * signStatus is re-read from preferences before each check. apiToken is read once in onCreate,
     * is null when no token was stored, and is then passed to every request as it is.
     */
    public String signStatus, apiToken;
    public TextView totalView, signText;
    public RecyclerView recyclerView;
    public ImageView signIcon;
    public ConstraintLayout signLayout;
    //域名
    public String baseUrl = "https://api.service.example";
    //积分任务
    public List<ApiGetPointTaskList.DataBean> taskList = new ArrayList<>();
    /**
     * Null until the first successful task load, which is why refreshView checks it before
     * notifying; each later successful load replaces it with a new adapter.
     */
    public PointAdapter adapter;

    public PointActivity() {
        Calendar.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setLightStatusBar();
        //存储非登陆的基本信息
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        //读取存储的令牌
        apiToken = prefs.getString("api_token", null);
        //存储用户信息
        prefsEditor = prefs.edit();
        //返回上一级目录
        ConstraintLayout backBtn = (ConstraintLayout) findViewById(R.id.window_head_back_button);
        backBtn.setOnClickListener(this);
        //查看积分明细
        ConstraintLayout detailBtn = (ConstraintLayout) findViewById(R.id.point_detail_button);
        detailBtn.setOnClickListener(this);
        //查看积分排行榜
        ConstraintLayout rankingListBtn = (ConstraintLayout) findViewById(R.id.point_ranking_button);
        rankingListBtn.setOnClickListener(this);
        //我的积分
        totalView = (TextView) findViewById(R.id.point_total);
        //签到按钮
        signLayout = (ConstraintLayout) findViewById(R.id.point_sign_button);
        signLayout.setOnClickListener(this);
        //签到按钮文案
        signText = (TextView) findViewById(R.id.point_sign_text);
        //签到按钮图标
        signIcon = (ImageView) findViewById(R.id.point_sign_icon);
        //初始化积分任务部分
        recyclerView = (RecyclerView) findViewById(R.id.point_recyclerview);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(findViewById(R.id.window_head_back_button));
            return true;
        }
        // Only BACK is consumed; it opens the same screen as the header back button.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Runs on first show and on every return from the detail or ranking screens, so the task
        // list and the sign-in button are rebuilt each time the screen comes back.
        super.onResume();
        //检查是否签到过
        signStatus = prefs.getString("getPoint_Is_sign", "");
        //今天已签到
        if (!signStatus.equals("") && signStatus.equals("2")) {
            //不可点击
            signLayout.setClickable(false);
            //关闭图标
            signIcon.setVisibility(View.GONE);
            //改变文案内容为明日再来
            signText.setText("明日再来");
            //字体颜色改变成灰色
            signText.setTextColor(Color.parseColor("#B2B2B2"));
        }
        // The task request is only queued here, so refreshView paints the cached total and sign
        // state before any reply arrives; the task adapter is attached later, in fetchTasks'
        // callback.
        fetchTasks();
        refreshView();
    }
    /**
     * Called only from a successful sign-in. It reloads the total and sign state from the server
     * and stores them, so both refreshView here and later resumes show the new values.
     */
    public final void fetchPoints() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        Call<ApiGetPoint> call = service.getPoint(apiToken);
        call.enqueue(new Callback<ApiGetPoint>() {
            @Override
            public void onResponse(Call<ApiGetPoint> call, Response<ApiGetPoint> response) {
                // An error response without a body is ignored; only code 1 counts as success,
                // and other codes leave the cache as it was.
                if (response.body() != null && response.body().getCode() == 1){
                    //积分数
                    prefsEditor.putString("getPoint_total", response.body().getData().getTotal());
                    prefsEditor.putString("getPoint_Is_sign", response.body().getData().getIs_sign());
                    //提交修改
                    prefsEditor.commit();
                    // commit writes synchronously, so the preference reads inside refreshView
                    // already see the two values stored just above.
                    refreshView();
                }
            }

            // A network failure keeps the old cached total and sign state and shows no message.
            @Override
            public void onFailure(Call<ApiGetPoint> call, Throwable t) {
            }
        });
    }
    /**
     * Loads the point tasks and refills taskList in place. Each success builds and attaches a new
     * PointAdapter whose listener either signs in or opens the task's page. A null body or a non-1
     * code leaves the previously shown list untouched.
     */
    public final void fetchTasks() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        Call<ApiGetPointTaskList> call = service.fetchPointTaskList(apiToken);
        call.enqueue(new Callback<ApiGetPointTaskList>() {
            @Override
            public void onResponse(Call<ApiGetPointTaskList> call, Response<ApiGetPointTaskList> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // Clearing first stops repeated resumes from appending a second copy of the
                    // same tasks.
                    taskList.clear();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        taskList.add(response.body().getData().get(i));
                    }
                    adapter = new PointAdapter(activity, context, taskList);
                    recyclerView.setAdapter(adapter);
                    //项目点击事件
                    adapter.setListener(new PointAdapter.OnSignClickListener() {
                        @Override
                        public void onSignClick(int position, View v) {
                            //签到在这单独处理
                            if (taskList.get(position).getName().equals("每日签到")) {
                                //检查是否签到过
                                signStatus = prefs.getString("getPoint_Is_sign", "");
                                // Sign-in is requested only when the cache says not yet signed
                                // ("1") or holds no state yet (""); with "2" the tap does nothing.
                                if (signStatus.equals("1") || signStatus.equals("")) {
                                    //请求签到
                                    sign();
                                }
                            } else {
                                //执行跳转代码
                                if (taskList.get(position).getPage().equals("AirborneNetActivity")) {
                                    // Page names sent by the server are mapped to screens here.
                                    // Each launch uses NEW_TASK | CLEAR_TASK, which clears the
                                    // current task, so this screen and everything beneath it are
                                    // gone afterwards.
                                    Intent intent = new Intent(context, AirborneMobileNewActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else if (taskList.get(position).getPage().equals("AutomaticNetActivity")) {
                                    Intent intent = new Intent(context, AutomaticMobileActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else if (taskList.get(position).getPage().equals("AddPlotActivity")) {
                                    Intent intent = new Intent(context, AddPlotActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else if (taskList.get(position).getPage().equals("TutorialListActivity")) {
                                    Intent intent = new Intent(context, TutorialListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else if (taskList.get(position).getPage().equals("VideoListActivity")) {
                                    Intent intent = new Intent(context, VideoListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else if (taskList.get(position).getPage().equals("AccountBookAddActivity")) {
                                    Intent intent = new Intent(context, AccountBookAddActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    activity.startActivity(intent);
                                } else {
                                    // An unknown page name opens nothing and only makes the tapped
                                    // view clickable again.
                                    v.setClickable(true);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ApiGetPointTaskList> call, Throwable t) {
            }
        });
    }

    //刷新页面
    public void refreshView() {
        //从缓存中获取积分、签到状态
        String total = prefs.getString("getPoint_total", "");
        // Any state other than "1" or "2", such as the empty default before the first fetch,
        // leaves the sign-in button exactly as it already was.
        String is_sign = prefs.getString("getPoint_Is_sign", "");
        //积分取值
        totalView.setText(total);
        //签到状态更新
        if (is_sign.equals("2")) {
            //不可点击
            signLayout.setClickable(false);
            //关闭图标
            signIcon.setVisibility(View.GONE);
            //改变文案内容为明日再来
            signText.setText("明日再来");
            //字体颜色改变成灰色
            signText.setTextColor(Color.parseColor("#B2B2B2"));
        } else if(is_sign.equals("1")) {
            //可点击
            signLayout.setClickable(true);
            //显示图标
            signIcon.setVisibility(View.VISIBLE);
            signText.setText("签到");
            //字体颜色改变成红色
            signText.setTextColor(Color.parseColor("#ffff2a3f"));
        }
        // Redraws the task rows from the current taskList after the cached state has been
        // repainted.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 签到请求
     */
    public final void sign() {
        // Posts the sign-in with the stored token. Success switches the button to its signed look
        // at once, then calls fetchPoints to refresh the cache; a failure or a non-1 code makes
        // the button clickable again so the user can retry.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        Call<ApiSetPointSign> call = service.submitPointSign(apiToken);
        call.enqueue(new Callback<ApiSetPointSign>() {
            @Override
            public void onResponse(Call<ApiSetPointSign> call, Response<ApiSetPointSign> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    //关闭图标
                    signIcon.setVisibility(View.GONE);
                    //改变文案内容为明日再来
                    signText.setText("明日再来");
                    //字体颜色改变成灰色
                    signText.setTextColor(Color.parseColor("#B2B2B2"));
                    //重新获取积分
                    fetchPoints();
                } else {
                    //可以继续点击
                    signLayout.setClickable(true);
                }
            }
            @Override
            public void onFailure(Call<ApiSetPointSign> call, Throwable t) {
                //可以继续点击
                signLayout.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than these four fall through and do nothing.
        switch (v.getId()) {
            //签到
            case R.id.point_sign_button:
                //防止双求
                v.setClickable(false);
                sign();
                break;
            //返回上一级目录
            case R.id.window_head_back_button:
                //判断来源
                String fromHome = getIntent().getStringExtra("Home");
                Intent homeIntent;
                // The "Home" extra picks the destination: "HomeNewActivity" goes to
                // HomeMenuActivity, and any other value, or no extra at all, goes to
                // PersonalInformationMenuNewActivity.
                if (fromHome != null && fromHome.equals("HomeNewActivity")) { //判断来源
                    homeIntent = new Intent(context, HomeMenuActivity.class); //返回首页跳转
                } else { //返回到个人中心跳转
                    homeIntent = new Intent(context, PersonalInformationMenuNewActivity.class);
                }
                startActivity(homeIntent);
                // Finishing here removes this screen, so pressing back on the destination does not
                // return to it.
                finish();
                break;
            //跳转到积分明细
            case R.id.point_detail_button:
                // The detail and ranking screens are opened on top without finishing this one, so
                // closing them lands back here and onResume reloads.
                Intent detail = new Intent(this,PointDetailActivity.class);
                startActivity(detail);
                break;
            //跳转到积分排行榜
            case R.id.point_ranking_button:
                Intent rankingList = new Intent(this,PointRankingListActivity.class);
                startActivity(rankingList);
                break;
        }
    }
}
