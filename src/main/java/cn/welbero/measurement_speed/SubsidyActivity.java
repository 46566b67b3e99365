/*
 * Collects a name, a year and a region for a subsidy lookup and opens SubsidyDetailsActivity with
 * the three values as extras. The year and region choices come from the server: each onResume
 * reloads them into yearList and regionList. showPicker lists them in a bottom dialog, and an item
 * click fills the matching text view. The back key and the back layout both open the home menu and
 * finish this screen.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.map.ui.ToolLoader;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.TextViewAdapter;
import cn.welbero.measurement_speed.util.ApiGetSubsidy;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubsidyActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;

    public TextView regionTextView;
    public TextView yearTextView;
    public EditText nameEditText;

    /**
     * Both lists stay null until a loadSubsidy response with code 1 arrives, and later such
     * responses replace them.
     */
    public List<String> regionList;
    public List<String> yearList;
    public String apiToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsidy);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setTransparentBars();
        // Same preferences file the splash screen reads; the token may be null and is passed to
        // fetchSubsidy as read.
        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", null);
        ConstraintLayout backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(this);
        TextView nextStepButton = findViewById(R.id.next_step_button);
        nextStepButton.setOnClickListener(this);
        TextView selRegionButton = findViewById(R.id.btn_select_region);
        selRegionButton.setOnClickListener(this);
        regionTextView = findViewById(R.id.region_text_view);
        TextView selYearButton = findViewById(R.id.btn_select_year);
        selYearButton.setOnClickListener(this);
        yearTextView = findViewById(R.id.year_text_view);
        nameEditText = findViewById(R.id.edit_name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not just pop this screen: like the back layout, it opens the home menu and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // The lists are fetched again on every resume, so returning from the details screen
        // reloads them.
        super.onResume();
        ToolLoader toolLoader = new ToolLoader();
        toolLoader.requestTool(context,"5");
        loadSubsidy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                goHome();
                break;
            case R.id.btn_select_region:
                showPicker(false);
                break;
            case R.id.btn_select_year:
                showPicker(true);
                break;
            case R.id.next_step_button:
                // Checks run in the order name, year, region, and only the first empty field shows
                // a toast. Values are trimmed, so a name made only of spaces counts as empty and
                // no screen opens.
                String name = nameEditText.getText().toString().trim();
                if (name.length() <= 0) {
                    Toast.makeText(context, "姓名不能为空", Toast.LENGTH_LONG).show();
                } else {
                    String year = yearTextView.getText().toString().trim();
                    if (year.length() <= 0) {
                        Toast.makeText(context, "请选择年份", Toast.LENGTH_LONG).show();
                    } else {
                        String region = regionTextView.getText().toString().trim();
                        if (region.length() <= 0) {
                            Toast.makeText(context, "请选择地区", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(context, SubsidyDetailsActivity.class);
                            intent.putExtra("region", region);
                            intent.putExtra("year", year);
                            intent.putExtra("name", name);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    /**
     * selectYear true shows yearList and false shows regionList, whichever the last successful
     * loadSubsidy stored.
     */
    public void showPicker(boolean selectYear) {
        final DialogHelper dialog = new DialogHelper(context);
        View view = dialog.showDialog(R.layout.dialog_select, R.style.dialogOpenCss, Gravity.BOTTOM, R.string.dialog_message_default, false);
        RecyclerView recyclerView = view.findViewById(R.id.select_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        if (selectYear) {
            TextViewAdapter adapter = new TextViewAdapter(context, yearList);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new TextViewAdapter.TextItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes the same list given to the adapter, so the chosen text goes
                    // into the year field before the dialog closes.
                    yearTextView.setText(yearList.get(position));
                    dialog.dismiss();
                }
            });
        } else if (!selectYear) {
            TextViewAdapter adapter = new TextViewAdapter(context, regionList);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new TextViewAdapter.TextItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    regionTextView.setText(regionList.get(position));
                    dialog.dismiss();
                }
            });
        }

        // The cancel row closes the dialog and changes neither field.
        RelativeLayout cancle = view.findViewById(R.id.btn_Cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new Retrofit client on each call. On code 1 it replaces the region and year lists;
     * a failure or any other code leaves the previous lists in place.
     */
    public void loadSubsidy() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://app-server.example").addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetSubsidy> call = measureApi.fetchSubsidy(apiToken);
        call.enqueue(new Callback<ApiGetSubsidy>() {
            @Override
            public void onResponse(Call<ApiGetSubsidy> call, Response<ApiGetSubsidy> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    regionList = response.body().getData().getRegion();
                    yearList = response.body().getData().getYear();
                }
            }

            @Override
            public void onFailure(Call<ApiGetSubsidy> call, Throwable t) {
            }
        });
    }

    /**
     * Opens a new home menu and finishes this screen, so it is not left on the back stack.
     */
    public void goHome() {
        Intent intent = new Intent(activity, HomeMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
