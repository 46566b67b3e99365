/*
 * Shows the points leaderboard. onCreate wires the rule and back buttons, sets up the list and
 * calls loadRanking once. A code-1 reply fills the list from the sub_data entries and gives the
 * adapter the current user's own rank, name and total alongside them. BACK and the header button
 * both just finish, returning to whichever screen opened it.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.PointRankingListAdapter;
import cn.welbero.measurement_speed.util.ApiGetPointRankingList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PointRankingListActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;
    public RecyclerView recyclerView;
    //域名
    public String baseUrl = "https://api.service.example";
    //积分排行榜
    public List<ApiGetPointRankingList.DataBean.SubDataBean> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_ranking_list);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setLightStatusBar();
        //查看积分规则
        TextView ruleBtn = (TextView) findViewById(R.id.point_rule_button);
        // The rule page opens on top without finishing this one, so its back button returns here.
        ruleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,PointRuleActivity.class);
                startActivity(intent);
            }
        });
        //返回上一界面
        ConstraintLayout backBtn = (ConstraintLayout) findViewById(R.id.point_ranking_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //初始化积分排行榜
        recyclerView = (RecyclerView) findViewById(R.id.point_ranking_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //获取积分排行榜
        loadRanking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys are consumed; BACK closes the screen and any other key is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return true;
    }
    /**
     * Reads the token afresh on each call (null when absent) and builds its own Retrofit client.
     */
    public final void loadRanking() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        //读取存储的令牌
        SharedPreferences prefs  = getSharedPreferences("measurement", MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", null);
        Call<ApiGetPointRankingList> call = service.fetchPointRankingList(apiToken);
        call.enqueue(new Callback<ApiGetPointRankingList>() {
            @Override
            public void onResponse(Call<ApiGetPointRankingList> call, Response<ApiGetPointRankingList> response) {
                // Only code 1 shows data; a null body or a failure shows an empty list.
                if (response.body() != null && response.body().getCode() == 1){
                    //循环获取item
                    for (int i = 0; i < response.body().getData().getSub_data().size(); i++) {
                        // Appended without clearing, which holds because loadRanking runs only
                        // from onCreate.
                        items.add(response.body().getData().getSub_data().get(i));
                    }
                    //我的排名
                    String user_ranking = response.body().getData().getUser_ranking();
                    //我的姓名
                    String user_name = response.body().getData().getUser_name();
                    //我的积分
                    String user_total = response.body().getData().getUser_total();
                    PointRankingListAdapter adapter = new PointRankingListAdapter(context, items,user_ranking,user_name,user_total);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ApiGetPointRankingList> call, Throwable t) {
            }
        });
    }
}
