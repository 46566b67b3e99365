/*
 * Shows a vertical list of insurance entries, first from a JSON copy cached in SharedPreferences
 * under getInsuranceAd and then from the server. onCreate draws the cached list at once, and
 * onResume calls loadAds each time the screen comes back, which refills adsList in place, updates
 * the empty view and the adapter, and rewrites the cache. The back button and the hardware back
 * key both open HomeMenuActivity and finish this screen.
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

import cn.welbero.measurement_speed.adapter.InsuranceAdapter;
import cn.welbero.measurement_speed.util.ApiGetInsuranceAd;

import com.adhub.ads.model.JsonResolver;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 保险信息列表界面
 */
public class InsuranceActivity extends AppCompatActivity {

    public RecyclerView adsRecycler;//保险信息列表
    public ConstraintLayout emptyLayout; //空界面
    public String apiToken; //用户 API token
    public InsuranceAdapter adapter;
    public List<ApiGetInsuranceAd.DataBean> adsList = new ArrayList<>();

    /**
     * Kept from onCreate so loadAds can write the cache from its callback.
     */
    public SharedPreferences.Editor prefsEditor; // SharedPreferences 编辑器

    public Context context = this;
    public Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        //状态栏字体颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        //读取 SharedPreferences
        SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // Defaults to the empty string when no token is stored.
        apiToken = prefs.getString("api_token", "");
        prefsEditor = prefs.edit();

        //返回
        ConstraintLayout backBtn = findViewById(R.id.insurance_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //保险
        TextView myInsuranceBtn = findViewById(R.id.my_insurance_btn);
        myInsuranceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保单
                Intent intent = new Intent(context, InsurancePolicyActivity.class);
                startActivity(intent);
            }
        });

        //空界面
        emptyLayout = findViewById(R.id.insurance_empty_layout);

        //资讯列表
        adsRecycler = findViewById(R.id.insurance_recycler);

        //设置LayoutManger
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adsRecycler.setLayoutManager(mLayoutManager);

        // When nothing is cached, the empty view keeps its layout visibility until loadAds gets an
        // answer.
        String getInsuranceAd = prefs.getString("getInsuranceAd", "");
        if (!getInsuranceAd.equals("")) {
            //读取缓存保险信息列表
            JsonResolver.TypeToken<List<ApiGetInsuranceAd.DataBean>> typeToken = new JsonResolver.TypeToken<List<ApiGetInsuranceAd.DataBean>>() {
            };
            Type type = typeToken.getType();
            Gson gson = new Gson();
            // This replaces the initial list object; the adapter below wraps this new list, which
            // loadAds later clears and refills in place so notifyDataSetChanged shows the change.
            this.adsList = gson.fromJson(getInsuranceAd, type);

            if(this.adsList.size() > 0){
                emptyLayout.setVisibility(View.GONE);
                //设置保险信息列表
                if (this.adapter == null) {
                    this.adapter = new InsuranceAdapter(context, activity, adsList);
                    adsRecycler.setAdapter(this.adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //接收activity返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);
            finish();
            // Back is consumed here; other keys fall through to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下载保险信息
     */

    public void loadAds() {
        //请求 API
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetInsuranceAd> call = api.fetchInsuranceAd(this.apiToken);
        call.enqueue(new Callback<ApiGetInsuranceAd>() {
            @Override
            public void onResponse(Call<ApiGetInsuranceAd> call, Response<ApiGetInsuranceAd> response) {
                // Any other code, an empty body or a failure leaves the shown list and the cache
                // as they were.
                if (response.body() != null && response.body().getCode() == 1) {
                    adsList.clear();

                    if(response.body().getData().size() > 0){
                        emptyLayout.setVisibility(View.GONE);
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < response.body().getData().size(); i++) {
                        adsList.add(response.body().getData().get(i));
                    }

                    if (adapter == null) {
                        adapter = new InsuranceAdapter(context, activity, adsList);
                        adsRecycler.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    //转 JSON
                    Gson gson = new Gson();
                    // The fresh list is cached for the next onCreate; commit writes it
                    // synchronously before returning.
                    prefsEditor.putString("getInsuranceAd", gson.toJson(adsList));
                    prefsEditor.commit();
                }
            }

            @Override
            public void onFailure(Call<ApiGetInsuranceAd> call, Throwable t) {

            }
        });
    }

    @Override
    public void onResume() {
        // Also runs on first show, right after onCreate, so the cached list is soon replaced by
        // server data.
        super.onResume();
        //列表
        loadAds();
    }

}
