/*
 * Collects a competitor's name, mobile number and a province/city/district address, then submits
 * them to a remote service. On creation it restores earlier values from the "measurement"
 * preferences. It loads the area tree either from a cached JSON string or by fetching it with
 * Retrofit and caching the result. The address picker is a bottom dialog with three linked lists:
 * a province fills the cities, a city fills the districts, and a district sets the address and
 * closes the dialog. On a successful submit the values are saved, and confirming the result dialog
 * moves on to the machine registration screen.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.Address3Adapter;
import cn.welbero.measurement_speed.util.ApiGetChinaArea;
import cn.welbero.measurement_speed.util.ApiSetCompetitionUser;

import com.adhub.ads.model.JsonResolver;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CompetitionRegistrationPersonalActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both fields hold this same instance, so anonymous listeners and callbacks can reach it
     * without qualifying the outer class.
     */
    public Context context = CompetitionRegistrationPersonalActivity.this;
    public Activity activity = CompetitionRegistrationPersonalActivity.this;

    /**
     * Positions into chinaAreas: provinceIndex picks a province, cityIndex picks an entry in that
     * province's area list, and districtIndex picks a name in that city's list. Each stays 0 until
     * the user selects something.
     */
    public int provinceIndex = 0;
    public int cityIndex = 0;
    public int districtIndex = 0;
    /**
     * Holds "province,city,district" joined by commas, or the empty string when nothing is chosen,
     * which validateAndSubmit rejects.
     */
    public String address = "";

    public DialogHelper dialog;
    public RecyclerView provinceRecycler;
    public RecyclerView cityRecycler;
    public RecyclerView districtRecycler;
    public Address3Adapter addressAdapter;
    /**
     * Null until the cached JSON is parsed or a fetch succeeds; showAddressDialog checks for null
     * before using it.
     */
    public List<ApiGetChinaArea.DataBean> chinaAreas;
    public TextView addressText;
    public RelativeLayout addressRow;
    public TextView submitButton;
    public ConstraintLayout loadingLayout;
    public EditText nameEdit;
    public EditText mobileEdit;
    public String apiToken;
    /**
     * Shared by the network callbacks and dialog listeners; commit writes to disk synchronously.
     */
    public SharedPreferences.Editor editor;
    /**
     * Null when the launching intent had no "class" extra; goBack treats null and empty the same
     * way.
     */
    public String className = "";
    public ConstraintLayout backLayout;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_registration_personal);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        SharedPreferences settings = getSharedPreferences("measurement",Context.MODE_PRIVATE);
        // Empty string when no token was stored; it is passed unchanged to both service calls.
        apiToken = settings.getString("api_token", "");

        editor = settings.edit();

        //获取是从哪个页面跳转到这个页面
        className = getIntent().getStringExtra("class");

        //个人竞赛参数设置
        String competitionMainName = settings.getString("competition_main_name", "");
        String competitionMainMobile = settings.getString("competition_main_mobile", "");
        String competitionMainAddress = settings.getString("competition_main_address", "");
        // Seeding from the saved value lets a returning user resubmit without reopening the
        // picker.
        address = competitionMainAddress;
        //获取地址列表
        String chinaArea = settings.getString("getChinaArea", "");
        // An empty cache means the tree was never fetched. The fetch is asynchronous, so
        // chinaAreas stays null until its response arrives.
        if(chinaArea.equals("")){
            fetchChinaArea();
        }else{
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds DataBean objects rather
            // than plain maps.
            chinaAreas = gson.fromJson(chinaArea, new JsonResolver.TypeToken<List<ApiGetChinaArea.DataBean>>() { }.getType());
        }
        nameEdit = findViewById(R.id.competition_registration_personal_name);
        mobileEdit = findViewById(R.id.competition_registration_personal_mobile);
        //显示竞赛人及地址
        addressText = findViewById(R.id.competition_registration_personal_address_text);
        //加载窗口ID
        loadingLayout = findViewById(R.id.competition_registration_personal_loading);
        // The overlay is shown only while a submission is in flight.
        loadingLayout.setVisibility(View.GONE);
        //选择地址
        addressRow = findViewById(R.id.competition_registration_personal_address_row);
        addressRow.setOnClickListener(this);
        //提交个人信息ID
        submitButton = findViewById(R.id.competition_registration_personal_submit_text);
        submitButton.setOnClickListener(this);
        //返回ID
        backLayout = findViewById(R.id.competition_registration_personal_back);
        backLayout.setOnClickListener(this);

        if(!competitionMainName.equals("")){
            nameEdit.setText(competitionMainName);
        }
        if(!competitionMainMobile.equals("")){
            mobileEdit.setText(competitionMainMobile);
        }
        if(!competitionMainAddress.equals("")){
            // The saved address is split on commas, and the text changes only when there are
            // exactly three parts; for example, "A,B,C" is shown as "ABC". The darker colour is
            // applied whenever a saved address exists.
            String[] addressItem = competitionMainAddress.split(",");
            if(addressItem.length == 3){
                addressText.setText(addressItem[0]+addressItem[1]+addressItem[2]);
            }
            addressText.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key goes through goBack, so it navigates like the on-screen back
            // control. Returning true consumes the event, so the default back handling does not
            // also run.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        //点击事件
        switch (v.getId()) {
            //点击返回按键
            case R.id.competition_registration_personal_back:
                goBack();
                break;
            //提交个人信息
            case R.id.competition_registration_personal_submit_text:
                validateAndSubmit();
                break;
            //选择地址
            case R.id.competition_registration_personal_address_row:
                showAddressDialog();
                break;
            default:
                break;
        }
    }

    //返回按钮功能
    public void goBack() {
        // Opened without a "class" extra, the screen starts HomeMenuActivity before finishing, so
        // the user lands on the home menu. With the extra set, it only finishes.
        if (className==null || className.equals("")) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);
        }
        finish();
    }

    //获取地址列表
    public void fetchChinaArea(){
        // A new Retrofit instance with a Gson converter is built on each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetChinaArea> call = measureApi.fetchChinaArea(apiToken);
        // Only a body with code 1 counts as success. Each area is copied into a fresh list, which
        // is serialized back to JSON under "getChinaArea", so later launches skip the network.
        call.enqueue(new Callback<ApiGetChinaArea>() {
            @Override
            public void onResponse(Call<ApiGetChinaArea> call, Response<ApiGetChinaArea> response) {
                if(response.body() != null && response.body().getCode() == 1){
                    chinaAreas = new ArrayList<>();
                    for(int i=0; i<response.body().getData().size(); i++){
                        chinaAreas.add(response.body().getData().get(i));
                    }
                    Gson gson = new Gson();
                    String chinaArea = gson.toJson(chinaAreas);
                    editor.putString("getChinaArea", chinaArea);
                    editor.commit();
                }
            }

            // Failures are ignored; chinaAreas keeps its previous value, and the next tap on the
            // address row triggers another fetch.
            @Override
            public void onFailure(Call<ApiGetChinaArea> call, Throwable t) {
            }
        });
    }

    //赛选地址
    public void showAddressDialog() {
        // Without area data, the method starts a fetch and returns without showing anything, so
        // the user must tap again once the data has arrived.
        if(chinaAreas == null){
            fetchChinaArea();
            return;
        }
        //地址选择
        dialog = new DialogHelper(context);
        // The helper is kept in a field so the district listener in showDistricts can dismiss it.
        View view = dialog.showDialog(R.layout.dialog_address, R.style.dialogWindowAnim, Gravity.BOTTOM, R.style.dialogStyle, false);
        view.findViewById(R.id.address_cancel).setOnClickListener(new View.OnClickListener() {
            //取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //省列表
        provinceRecycler = (RecyclerView) view.findViewById(R.id.address_province_recycler);
        LinearLayoutManager provinceLayoutManager = new LinearLayoutManager(context);
        provinceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        provinceRecycler.setLayoutManager(provinceLayoutManager);

        //市列表
        cityRecycler = (RecyclerView) view.findViewById(R.id.address_city_recycler);
        LinearLayoutManager cityLayoutManager = new LinearLayoutManager(context);
        cityLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cityRecycler.setLayoutManager(cityLayoutManager);

        //区列表
        districtRecycler = (RecyclerView) view.findViewById(R.id.address_district_recycler);
        LinearLayoutManager districtLayoutManager = new LinearLayoutManager(context);
        districtLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        districtRecycler.setLayoutManager(districtLayoutManager);

        // Only the province list is filled at first; the city and district lists stay empty until
        // a selection is made.
        showProvinces();
    }

    //显示省列表
    public void showProvinces(){
        // Names are added in list order, so an adapter position equals an index into chinaAreas.
        List<String> data = new ArrayList<String>();
        for(int i=0; i<chinaAreas.size(); i++){
            data.add(chinaAreas.get(i).getName());
        }
        final Address3Adapter adapter = new Address3Adapter(context, data);
        provinceRecycler.setAdapter(adapter);

        adapter.setListener(new Address3Adapter.OnItemSelectListener() {
            @Override
            public void onSelect(int position) {
                provinceIndex = position;
                // Choosing a province rebuilds the city list, and showCities also empties the
                // district list.
                showCities(provinceIndex);
            }
        });
    }

    //显示城市列表
    public void showCities(final int index){
        List<String> data = new ArrayList<String>();
        // The index passed in is always provinceIndex, as set by the province listener.
        for(int i=0; i<chinaAreas.get(index).getArea().size(); i++){
            data.add(chinaAreas.get(index).getArea().get(i).getName());
        }
        final Address3Adapter adapter = new Address3Adapter(context, data);
        cityRecycler.setAdapter(adapter);

        // This list is captured by the city listener below. It is first shown empty so that
        // districts left over from an earlier province disappear.
        final List<String> subAreas = new ArrayList<String>();
        subAreas.clear();
        showDistricts(subAreas);

        adapter.setListener(new Address3Adapter.OnItemSelectListener() {
            @Override
            public void onSelect(int position) {
                // districtIndex keeps its old value until a district is tapped; the district
                // listener sets it before it is read.
                cityIndex = position;
                // The same list object is refilled with the district names of the chosen city and
                // handed to a new adapter.
                subAreas.clear();
                for(int i=0; i<chinaAreas.get(provinceIndex).getArea().get(position).getArea().size(); i++){
                    subAreas.add(chinaAreas.get(provinceIndex).getArea().get(position).getArea().get(i));
                }
                showDistricts(subAreas);
            }
        });
    }

    //显示区县列表
    public void showDistricts(List<String> data){
        addressAdapter = new Address3Adapter(context, data);
        districtRecycler.setAdapter(addressAdapter);

        addressAdapter.setListener(new Address3Adapter.OnItemSelectListener() {
            @Override
            public void onSelect(int position) {
                // The three indexes resolve the names. For example, province 2, city 0 and
                // district 4 give address "P,C,D", stored with commas for submission and for the
                // split in onCreate, and the display text "PCD" without them.
                districtIndex = position;
                String provinceName = chinaAreas.get(provinceIndex).getName();
                String cityName = chinaAreas.get(provinceIndex).getArea().get(cityIndex).getName();
                String districtName = chinaAreas.get(provinceIndex).getArea().get(cityIndex).getArea().get(districtIndex);
                address = chinaAreas.get(provinceIndex).getName()+","+chinaAreas.get(provinceIndex).getArea().get(cityIndex).getName()+","+chinaAreas.get(provinceIndex).getArea().get(cityIndex).getArea().get(districtIndex);
                String fullAddress = provinceName+cityName+districtName;
                addressText.setText(fullAddress);
                addressText.setTextColor(Color.parseColor("#333333"));

                // The field is cleared after dismissing, and the next picker opens a new
                // DialogHelper.
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    //检查名称等电话和
    public void validateAndSubmit(){
        String competitionName = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        // Checks run in the order name, mobile, address, and the first empty one shows a toast and
        // stops the submit. Because the values are trimmed, whitespace-only input counts as empty.
        if(competitionName.equals("")){
            Toast.makeText(context, "请输入竞赛人姓名", Toast.LENGTH_LONG).show();
        }else if(mobile.equals("")){
            Toast.makeText(context, "请输入竞赛人电话", Toast.LENGTH_LONG).show();
        }else if(address.equals("")){
            Toast.makeText(context, "请选择地址", Toast.LENGTH_LONG).show();
        }else{
            // The submit button stays unclickable until onResponse or onFailure resets it.
            submitButton.setClickable(false);
            // The overlay stays visible until either callback hides it.
            loadingLayout.setVisibility(View.VISIBLE);
            // The thread only posts back to the UI thread, so submitRegistration runs on the main
            // thread; enqueue keeps the request itself asynchronous.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitRegistration();
                        }
                    });
                }
            }).start();
        }
    }

    //提交竞赛人信息
    public void submitRegistration(){
        // The fields are read again here, so the values sent are those on screen when the request
        // is built.
        String competitionName = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        // The token, name, mobile and comma-joined address are sent, and the remaining parameters
        // get empty strings.
        Call<ApiSetCompetitionUser> call = api.submitCompetitionUser(apiToken, competitionName, mobile, "", address, "", "", "");
        call.enqueue(new Callback<ApiSetCompetitionUser>() {
            @Override
            public void onResponse(Call<ApiSetCompetitionUser> call, Response<ApiSetCompetitionUser> response) {
                // The loading overlay is hidden for every response, whatever its code.
                loadingLayout.setVisibility(View.GONE);

                // On code 1 the entered values and status 2 are saved, so the next onCreate fills
                // the form with them.
                if (response.body() != null && response.body().getCode() == 1) {
                    showResultDialog("提交成功", true);

                    editor.putInt("competition_main_status", 2);
                    editor.putString("competition_main_name", competitionName);
                    editor.putString("competition_main_mobile", mobile);
                    editor.putString("competition_main_address", address);
                    editor.commit();
                }else if(response.body() == null || response.body().getCode() == 3){
                    showResultDialog("提交失败，请重新提交", false);
                }
                submitButton.setClickable(true);
            }

            @Override
            public void onFailure(Call<ApiSetCompetitionUser> call, Throwable t) {
                // Network or conversion errors land here and are handled like a rejected
                // submission.
                loadingLayout.setVisibility(View.GONE);
                showResultDialog("提交失败，请重新提交", false);
                submitButton.setClickable(true);
            }
        });
    }

    //接收结果dialog
    public void showResultDialog(String enterMessage, boolean success){
        // A local helper, separate from the address dialog field; the click listener below
        // captures it.
        DialogHelper dialog = new DialogHelper(context);
        View view = dialog.showDialog(R.layout.dialog_message, R.style.dialogWindowAnim, Gravity.BOTTOM, R.style.dialogStyle, false);
        TextView message = view.findViewById(R.id.message_text);
        message.setText(enterMessage);
        TextView cancelButton = view.findViewById(R.id.message_cancel);
        // The cancel button and divider are hidden, leaving confirm as the only action.
        cancelButton.setVisibility(View.GONE);
        view.findViewById(R.id.message_divide).setVisibility(View.GONE);
        TextView confirmButton = view.findViewById(R.id.message_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            //确定
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After a success, confirming records the machine activity under
                // "competition_main", opens CompetitionRegistrationMachineActivity with the
                // matching "class" extra, and finishes this screen. After a failure it only
                // dismisses, so the user can edit and retry.
                if(success){
                    editor.putString("competition_main", "CompetitionRegistrationMachineActivity");
                    editor.commit();
                    Intent intent = new Intent(context, CompetitionRegistrationMachineActivity.class);
                    intent.putExtra("class","CompetitionRegistrationMachineActivity");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
