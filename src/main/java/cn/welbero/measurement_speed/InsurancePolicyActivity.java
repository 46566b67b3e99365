/*
 * Lists the user's insurance policies. onCreate reads the token from the "measurement"
 * preferences, sets up a vertical RecyclerView with InsuranceAdapter over the items field, and
 * then calls loadInsurance once. The request runs asynchronously, so the list starts empty and
 * fills in place when the server answers.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.InsuranceAdapter;
import cn.welbero.measurement_speed.util.ApiGetInsurance;
import cn.welbero.measurement_speed.util.ApiGetInsuranceAd;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 保单: the insurance list from getInsurance, shown with InsuranceAdapter.
 */
public class InsurancePolicyActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;

    public RecyclerView recyclerView;
    public InsuranceAdapter adapter;
    /**
     * Shared with InsuranceAdapter from the moment it is built, so it must never be replaced with
     * a new list, only changed in place.
     */
    public List<ApiGetInsuranceAd.DataBean> items = new ArrayList<>();
    public String apiToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_policy);
        //状态栏字体颜色
        new StatusBarHelper(activity).setLightStatusBar();
        SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // An empty string stands for a missing token and is sent as it is.
        apiToken = prefs.getString("api_token", "");
        //返回
        ConstraintLayout backBtn = findViewById(R.id.insurance_policy_fanhui);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保单列表
        recyclerView = findViewById(R.id.insurance_policy_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InsuranceAdapter(context, activity, items);
        recyclerView.setAdapter(adapter);
        // Called after the adapter is attached, so the reply's notifyDataSetChanged always has an
        // adapter to refresh.
        loadInsurance();
    }

    /**
     * Builds its own Retrofit client on each call; nothing else in the activity shares it.
     */
    public void loadInsurance() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetInsurance> call = api.getInsurance(apiToken);
        call.enqueue(new Callback<ApiGetInsurance>() {
            @Override
            public void onResponse(Call<ApiGetInsurance> call, Response<ApiGetInsurance> response) {
                // Only a reply with code 1 and non-null data replaces the list; any other reply
                // leaves the current rows on screen.
                if (response.body() != null && response.body().getCode() == 1 && response.body().getData() != null) {
                    // Refilled in place: the adapter keeps this list.
                    items.clear();
                    items.addAll(response.body().getData());
                    // A full refresh, because the whole list was replaced rather than single rows.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ApiGetInsurance> call, Throwable t) {
            }
        });
    }
}
