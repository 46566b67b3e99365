/*
 * Shows the work ranking. onCreate sets the status bar, back button, contest tag and list, then
 * loadRanking fetches the rows with Retrofit using the saved api_token. The reply fills items,
 * which is cleared and refilled in place and then announced to the adapter. Back, from either the
 * button or the key, goes through goHome, which opens HomeMenuActivity and closes this screen.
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

import cn.welbero.measurement_speed.adapter.AutoRankingListAdapter;
import cn.welbero.measurement_speed.util.ApiGetAutoRankingList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 作业排行榜: every row carries the user's own summary (shown on the first row only) and one
 * ranked entry.
 */
public class AutoRankingListActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;
    public RecyclerView recyclerView;
    //域名
    public String baseUrl = "https://api.example";
    //排行榜
    public List<ApiGetAutoRankingList> items = new ArrayList<>();
    public AutoRankingListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_ranking_list);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        //返回首页
        ConstraintLayout backBtn = (ConstraintLayout) findViewById(R.id.auto_ranking_list_fanhuianniu);
        // Goes home in the same way as the Back key in onKeyDown.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goHome();
            }
        });
        // 大赛期间显示大赛标记 (HomeMenuActivity keeps "competition" at 1 while the contest runs)
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        TextView competitionTag = (TextView) findViewById(R.id.home_new_ranking_list_dasai);
        // Any value other than 1 hides the tag, including a missing key, which reads as 0.
        competitionTag.setVisibility(prefs.getInt("competition", 0) == 1 ? View.VISIBLE : View.GONE);
        //初始化排行榜
        recyclerView = (RecyclerView) findViewById(R.id.auto_ranking_list_recyclerview_paiming);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with the empty list, so the screen shows no rows until the reply
        // arrives.
        adapter = new AutoRankingListAdapter(context, items);
        recyclerView.setAdapter(adapter);
        //获取排行榜
        loadRanking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HomeMenuActivity finished itself when it opened this screen, so Back opens it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true stops the default Back handling, so only goHome runs.
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void loadRanking() {
        // A new Retrofit client is built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        //读取存储的令牌
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        // null when no token is saved; that null is passed on as it is.
        String apiToken = prefs.getString("api_token", null);
        Call<ApiGetAutoRankingList> call = service.getAutoRankingList(apiToken);
        // enqueue runs the request in the background, and Retrofit on Android calls back on the
        // main thread, so the adapter can be updated there.
        call.enqueue(new Callback<ApiGetAutoRankingList>() {
            @Override
            public void onResponse(Call<ApiGetAutoRankingList> call, Response<ApiGetAutoRankingList> response) {
                // The reply has no code; a failed one simply has no rows.
                ApiGetAutoRankingList body = response.body();
                // A missing body or data keeps the rows already shown.
                if (body != null && body.data != null) {
                    // Cleared first so that a repeated load replaces the rows instead of appending
                    // to them.
                    items.clear();
                    items.addAll(body.data);
                    adapter.notifyDataSetChanged();
                }
            }

            // A network failure leaves the list as it is and shows nothing.
            @Override
            public void onFailure(Call<ApiGetAutoRankingList> call, Throwable t) {
            }
        });
    }

    public void goHome() {
        Intent intent = new Intent(activity, HomeMenuActivity.class);
        startActivity(intent);
        // finish removes this screen, so Back from the home screen does not return here.
        finish();
    }
}
