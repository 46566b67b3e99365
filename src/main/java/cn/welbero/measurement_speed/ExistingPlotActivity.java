/*
 * Lets the user pick farm plots from a server list and returns the choice to the calling activity
 * with result code 5. onCreate reads the caller's mode and comma-separated preselected area ids,
 * then wires the clear and save controls and the RecyclerView. loadFarms runs on every resume,
 * fetches the farms and builds an ExistingPlotAdapter over them with the preselected ids. The
 * static accessors let the Retrofit callback reach the activity's fields. Save returns the
 * adapter's selection, while clear and any key release return an empty selection with mode "1".
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.ExistingPlotAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarms;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExistingPlotActivity extends AppCompatActivity implements View.OnClickListener {
    public Activity activity = this;
    public Context context = this;

    /**
     * Base URL for the Retrofit client built anew in each loadFarms call.
     */
    public String baseUrl = "https://service.example";

    public RecyclerView recyclerView;
    public LinearLayout emptyView;

    /**
     * Replaced with a new list on each loadFarms call and handed to the adapter built in that
     * call.
     */
    public List<ApiGetFarms.DataBean> farms;
    /**
     * Comma-separated ids of plots to preselect; onCreate overwrites it with the Intent extra.
     */
    public String areaId = "";
    /**
     * Null until a response with at least one farm arrives; save checks it.
     */
    public ExistingPlotAdapter adapter;

    public String mode;// 调用方传入的模式

    public ExistingPlotActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle) ;
        setContentView(R.layout.activity_existing_plot) ;
        new ActivityHelper(context, activity);

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        Intent intent = this.getIntent();
        mode = intent.getStringExtra("mode");
        // loadFarms calls split on this value, so the caller must pass the "area_id" extra.
        areaId = intent.getStringExtra("area_id");

        ConstraintLayout clearLayout =  (ConstraintLayout) findViewById(R.id.existing_plot_clear);
        clearLayout.setOnClickListener(this);

        TextView saveText = (TextView) findViewById(R.id.existing_plot_save);
        saveText.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.existing_plot_record_recycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (LinearLayout) findViewById(R.id.record_empty_view);


    }

    //任意按键抬起都等同于清除
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Returns the same empty result as the clear control, so releasing any key, back included,
        // ends the page with no plot selected.
        Intent intent = new Intent();
        intent.putExtra("area_id", "");
        intent.putExtra("area", "");
        intent.putExtra("mode", "1");
        // resultCode is declared further down, but it is already 5 here because field initializers
        // run at construction.
        this.setResult(resultCode, intent);
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.existing_plot_clear:
                intent.putExtra("area_id", "");
                intent.putExtra("area", "");
                intent.putExtra("mode", "1");
                this.setResult(resultCode, intent);
                finish();
                break;

            case R.id.existing_plot_save:
                // With no adapter yet, the activity finishes without setResult, so the caller gets
                // the default cancelled result.
                if (adapter != null) {
                    intent.putExtra("area_id", adapter.getSelectedIds());
                    intent.putExtra("area", adapter.getTotalArea());
                    intent.putExtra("owner_name", adapter.getFirstOwnerName());
                    intent.putExtra("owner_mobile", adapter.getFirstOwnerMobile());
                    intent.putExtra("owner_image", adapter.getSelectedImages());

                    // A non-empty total area returns the caller's own mode, e.g. a total of "12.5"
                    // sends back the mode passed in; an empty total forces mode "1", the same as
                    // clear.
                    if (adapter.getTotalArea().length()>0){
                        intent.putExtra("mode", mode);
                    }else {
                        intent.putExtra("mode", "1");
                    }

                    this.setResult(resultCode, intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

    // 返回给调用方的结果码
    public int resultCode = 5;

    @Override
    public void onResume() {
        super.onResume();
        // A successful reload replaces the adapter with one rebuilt from the original preselected
        // ids.
        this.loadFarms();
    }

    /**
     * Static accessors that the anonymous Retrofit callback in loadFarms uses to reach this
     * activity's fields.
     */
    public static LinearLayout getEmptyView(ExistingPlotActivity activity) {
        return activity.emptyView;
    }

    public static List getFarms(ExistingPlotActivity activity) {
        return activity.farms;
    }

    public static String getAreaId(ExistingPlotActivity activity) {
        return activity.areaId;
    }

    public static ExistingPlotAdapter setAdapter(ExistingPlotActivity activity, ExistingPlotAdapter adapter) {
        activity.adapter = adapter;
        return adapter;
    }

    public static ExistingPlotAdapter getAdapter(ExistingPlotActivity activity) {
        return activity.adapter;
    }

    public static Context getContext(ExistingPlotActivity activity) {
        return activity.context;
    }

    public static RecyclerView getRecyclerView(ExistingPlotActivity activity) {
        return activity.recyclerView;
    }

    public void loadFarms() {

        // The empty view stays visible until a response with code 1 arrives; failures and other
        // codes leave it shown.
        this.emptyView.setVisibility(View.VISIBLE);

        SharedPreferences preferences = this.getSharedPreferences("measurement",MODE_PRIVATE);
        // The token is null when none is stored.
        String apiToken = preferences.getString("api_token",null);

        //实例化Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetFarms> call = measureApi.fetchFarms(apiToken,"");

        // A fresh list for each load, so a reload does not append to the previous farms.
        this.farms = new ArrayList<>();
        this.farms.clear();

        call.enqueue(new Callback<ApiGetFarms>() {
            @Override
            public void onResponse(Call<ApiGetFarms> call, Response<ApiGetFarms> response) {
                if (response.body() != null && response.body().getCode() == 1) {

                    // Hidden on any code 1 reply, even when the data list is empty.
                    getEmptyView(ExistingPlotActivity.this).setVisibility(View.GONE);

                    // With no farms, the RecyclerView keeps whatever adapter it already had.
                    if (response.body().getData().size() != 0) {

                        for (int i = 0; i < response.body().getData().size(); i++) {
                            getFarms(ExistingPlotActivity.this).add(response.body().getData().get(i));
                        }

                        // 传递过来的areaId选择
                        String[] areaIdStrings = getAreaId(ExistingPlotActivity.this).split(",");
                        List<String> areaIdList = new ArrayList<>();
                        for (int i = 0; i < areaIdStrings.length; i++){
                            areaIdList.add(areaIdStrings[i]);
                        }

                        // The adapter is replaced on every successful load that returns farms.
                        setAdapter(ExistingPlotActivity.this, new ExistingPlotAdapter(getFarms(ExistingPlotActivity.this), getContext(ExistingPlotActivity.this), areaIdList));
                        getRecyclerView(ExistingPlotActivity.this).setAdapter(getAdapter(ExistingPlotActivity.this));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetFarms> call, Throwable t) {
            }
        });
    }
}
