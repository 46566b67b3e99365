/*
 * Lists questions and answers. onCreate reads the stored token, sets up the list and calls
 * loadQuestions; on a code-1 reply that method replaces the list contents and attaches a new
 * QAAdapter. Tapping an item opens QATextActivity with only that item's answer text, under the
 * "answer" extra.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;

import cn.welbero.measurement_speed.adapter.QAAdapter;
import cn.welbero.measurement_speed.util.ApiGetQAList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QAActivity extends AppCompatActivity{
    //背景上下文
    public Context context = this;
    public Activity activity = this;
    //后退键
    public ConstraintLayout backButton;
    //RecyclerView
    public RecyclerView recyclerView;
    //问答列表
    public List<ApiGetQAList.DataBean> items = new ArrayList<>();
    //存储数据
    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        //设置头部按钮的行为
        new ActivityHelper(context, activity);
        //存储数据
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        //读取存储的令牌
        token = prefs.getString("api_token","");
        //返回上一界面
        backButton = (ConstraintLayout) findViewById(R.id.qa_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //初始化RecyclerView
        recyclerView = (RecyclerView)findViewById(R.id.qa_recyclerview);
        //定义布局模式
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //获取内容
        loadQuestions();
    }
    /**
     * Unlike the point screens, a missing token is sent as the empty string, because onCreate
     * reads it with "" as the default.
     */
    public void loadQuestions() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.service.example").addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi service = retrofit.create(MeasureApi.class);
        Call<ApiGetQAList> call = service.fetchQaList(token);
        call.enqueue(new Callback<ApiGetQAList>() {
            @Override
            public void onResponse(Call<ApiGetQAList> call, Response<ApiGetQAList> response) {
                // Only code 1 fills the list; a null body and failures leave the list
                // unchanged.
                if (response.body() != null && response.body().getCode() == 1){
                    //清空
                    items.clear();
                    //循环获取item
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        // The clear above makes a repeated call replace the entries instead of
                        // adding to them.
                        items.add(response.body().getData().get(i));
                    }
                    QAAdapter adapter = new QAAdapter(context, items);
                    recyclerView.setAdapter(adapter);
                    //项目点击事件
                    adapter.setListener(new QAAdapter.OnQAClickListener() {
                        @Override
                        public void getItem(int position) {
                            // position indexes items, the same list the adapter was built from, so
                            // it selects the tapped entry's answer.
                            Intent intent = new Intent(context, QATextActivity.class);
                            intent.putExtra("answer", items.get(position).getAnswer());
                            startActivity(intent);
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<ApiGetQAList> call, Throwable t) {
            }
        });
    }
}
