/*
 * Fetches and lists subsidy records for the region, year and name passed in the Intent. onCreate
 * reads the stored token and the three extras, binds SubsidyDetailsAdapter to items and calls
 * loadSubsidyInfo once. That call shows the progress bar and sends getSubsidyInfo. A code-1 answer
 * refills items in place, notifies the adapter and shows the record count. Any other answer or a
 * network error hides the bar and shows a toast.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.SubsidyDetailsAdapter;
import cn.welbero.measurement_speed.util.ApiGetSubsidyInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 补贴查询结果: the subsidies for the "region", "year" and "name" extras from SubsidyActivity.
 */
public class SubsidyDetailsActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;

    public ProgressBar progressBar;
    public LinearLayout sizeLayout;
    public TextView sizeView;
    public RecyclerView recyclerView;
    public SubsidyDetailsAdapter adapter;
    /**
     * loadSubsidyInfo refills this same list object rather than assigning a new one, then notifies
     * the adapter it was handed to.
     */
    public List<ApiGetSubsidyInfo.DataBean> items = new ArrayList<>();

    public String apiToken;
    public String region;
    public String year;
    public String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsidy_details);
        new StatusBarHelper(activity).setLightStatusBar();
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        // The default here is null rather than an empty string, so with no stored token null is
        // what getSubsidyInfo receives.
        apiToken = prefs.getString("api_token", null);
        // A missing extra leaves its field null, and it is passed to the query as it is.
        region = getIntent().getStringExtra("region");
        year = getIntent().getStringExtra("year");
        name = getIntent().getStringExtra("name");
        //返回
        ConstraintLayout backLayout = findViewById(R.id.subsidy_details_fanhui);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = findViewById(R.id.subsidy_details_ProgressBar);
        sizeLayout = findViewById(R.id.subsidy_details_layout_recyclerviewsize_layout);
        sizeView = findViewById(R.id.subsidy_details_layout_recyclerview_size);
        //补贴列表
        recyclerView = findViewById(R.id.subsidy_details_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new SubsidyDetailsAdapter(context, items);
        recyclerView.setAdapter(adapter);
        loadSubsidyInfo();
    }

    public void loadSubsidyInfo() {
        progressBar.setVisibility(View.VISIBLE);
        // The count row is hidden during loading, so an earlier count never shows beside the
        // spinner.
        sizeLayout.setVisibility(View.GONE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://app-server.example").addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetSubsidyInfo> call = measureApi.getSubsidyInfo(apiToken, region, year, name);
        call.enqueue(new Callback<ApiGetSubsidyInfo>() {
            @Override
            public void onResponse(Call<ApiGetSubsidyInfo> call, Response<ApiGetSubsidyInfo> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null && response.body().getCode() == 1) {
                    // Cleared before the add, so calling loadSubsidyInfo again replaces the rows
                    // instead of appending.
                    items.clear();
                    // A code-1 answer with null data counts as zero records, so the text reads
                    // "共查询到0条补贴记录".
                    if (response.body().getData() != null) {
                        items.addAll(response.body().getData());
                    }
                    adapter.notifyDataSetChanged();
                    // The count is the list size after refilling; three records give "共查询到3条补贴记录".
                    sizeView.setText("共查询到" + items.size() + "条补贴记录");
                    sizeLayout.setVisibility(View.VISIBLE);
                } else {
                    // On a rejected answer the old rows stay and the count row remains hidden.
                    Toast.makeText(context, "查询失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiGetSubsidyInfo> call, Throwable t) {
                // The progress bar is hidden on both paths, so it never stays spinning after a
                // reply.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
    }
}
