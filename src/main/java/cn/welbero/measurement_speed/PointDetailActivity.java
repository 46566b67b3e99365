/*
 * Shows the user's point history. onCreate sets up the list and calls loadItems once; that method
 * sends the stored token and, on a code-1 reply, appends every returned entry and attaches a new
 * PointDetailAdapter.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.PointDetailAdapter;
import cn.welbero.measurement_speed.util.ApiGetPointList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PointDetailActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;
    public RecyclerView recyclerView;
    //域名
    public String baseUrl = "https://api.service.example";
    //积分明细
    public List<ApiGetPointList.DataBean> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_detail);
        //设置着色状态栏
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setLightStatusBar();
        //返回上一界面
        ConstraintLayout backBtn = (ConstraintLayout) findViewById(R.id.point_detail_back_button);
        backBtn.setOnClickListener(this);
        //初始化积分明细
        recyclerView = (RecyclerView) findViewById(R.id.point_detail_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        //获取积分明细
        loadItems();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is reported as handled, so the system acts on none of them; BACK alone
        // does something, closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return true;
    }
    /**
     * Builds its own Retrofit client and reads the token on each call; the token is null when none
     * was stored and is sent as it is.
     */
    public final void loadItems() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        //读取存储的令牌
        SharedPreferences prefs  = getSharedPreferences("measurement", MODE_PRIVATE);
        String apiToken = prefs.getString("api_token", null);
        Call<ApiGetPointList> call = service.fetchPointList(apiToken);
        call.enqueue(new Callback<ApiGetPointList>() {
            @Override
            public void onResponse(Call<ApiGetPointList> call, Response<ApiGetPointList> response) {
                // A null body is ignored; only code 1 fills the list, and failures leave it empty
                // without a message.
                if (response.body() != null && response.body().getCode() == 1){
                    //循环获取item
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        // Entries are appended without clearing first, which works because
                        // loadItems runs only once per activity, from onCreate.
                        items.add(response.body().getData().get(i));
                    }
                    PointDetailAdapter adapter = new PointDetailAdapter(context, items);
                    recyclerView.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<ApiGetPointList> call, Throwable t) {
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so the switch has a single case.
        switch (v.getId()) {
            //返回上一级目录
            case R.id.point_detail_back_button:
                finish();
                break;
        }
    }
}
