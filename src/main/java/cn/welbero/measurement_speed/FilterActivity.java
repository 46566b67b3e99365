/*
 * Presents the user's farm groups as a selectable list and hands the chosen group ids back to
 * MyFarmActivity as the "id" extra. On create it reads the token and a cached JSON group list from
 * the "measurement" preferences. If that cache is empty it fetches the list through the Retrofit
 * MeasureApi, which also rewrites the cache. Every list, cached or fetched, is wrapped in a new
 * FilterAdapter whose FilterGroupListener routes row taps back to showGroupDialog and deleteGroup.
 * A successful create, edit or delete ends in loadGroups, so the list and the cache are rebuilt
 * from the server.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;

import cn.welbero.measurement_speed.adapter.FilterAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;
import cn.welbero.measurement_speed.util.ApiSetFarmGroup;
import cn.welbero.measurement_speed.util.ApiSetFarmGroupDel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener{
    public Context context;
    public Activity activity;
    public String apiToken;
    public String baseUrl="https://groups.example";
    public SharedPreferences.Editor prefsEditor;
    public ConstraintLayout loadingLayout,myFarmLayout;
    public Gson gson;
    public MeasureApi farmApi;
    public RecyclerView groupList;
    public FilterAdapter groupAdapter;
    public LinearLayout selectAllLayout;
    public ImageView selectAllIcon;
    /**
     * Color sent with a create or edit request. onCreate sets it from R.color.blue, and
     * showGroupDialog replaces it with the color of a group being edited. Nothing resets it
     * afterwards.
     */
    public String color;
    /**
     * Comma-separated ids of the selected groups. It starts from the "farm_group_id" extra and is
     * passed back to MyFarmActivity as "id".
     */
    public String groupId="";
    public List<ApiGetFarmGroupList.DataBean> groups=new ArrayList<>();
    /**
     * When true, the next select-all tap selects every row and sets this to false. When false,
     * that tap clears the selection and sets it back to true.
     */
    public boolean allSelected=true;

    /**
     * Stores this as both context and activity so the anonymous callbacks and the helper classes
     * can reach it.
     */
    public FilterActivity(){
        context=this;
        activity=this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        gson = new Gson();
        new ActivityHelper(context,activity);
        color = getString(R.color.blue);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        SharedPreferences preferences = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        // The token may be null if none was ever stored; it is passed unchanged to every API call.
        apiToken = preferences.getString("api_token", null);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("farm_group_id");

        // One Retrofit client is built per activity and shared by the fetch, create and delete
        // calls.
        farmApi = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MeasureApi.class);
        myFarmLayout = findViewById(R.id.my_farm);
        loadingLayout = findViewById(R.id.loading_layout);
        selectAllIcon = findViewById(R.id.select_all_icon);
        selectAllLayout = findViewById(R.id.select_all);
        selectAllLayout.setOnClickListener(this);
        myFarmLayout.setOnClickListener(this);
        groupList = findViewById(R.id.group_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupList.setLayoutManager(layoutManager);
        groupList.setNestedScrollingEnabled(false);
        TextView submitButton = (TextView) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        findViewById(R.id.add_group).setOnClickListener(this);
        // Written by loadGroups. The empty default sends control to the network fetch instead.
        String newFarmGroups = preferences.getString("group_getFarmGroupList", "");
        if (newFarmGroups != null && !newFarmGroups.equals("")) {
            try {
                List<ApiGetFarmGroupList.DataBean> group_data = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(newFarmGroups);
                // add the "no group" entry only if the cached list does not already hold it
                boolean needsNoGroupEntry = true;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException if an entry lacks "name", which abandons the
                    // whole cached list in the catch below.
                    if (jsonObject.getString("name").equals("无分组")) {
                        needsNoGroupEntry = false;
                        break;
                    }
                }
                if (needsNoGroupEntry) {
                    // Prepended so the no-group row, with id "0", is always first.
                    group_data.add(new ApiGetFarmGroupList.DataBean("0", "无分组", "#00333333"));
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    group_data.add(new ApiGetFarmGroupList.DataBean(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("color")));
                }
                setupAdapter(group_data);
                // Compares the number of selected ids with the number of rows. For example,
                // "0,5,7" against three rows counts as all selected, so the flag becomes false and
                // the next tap clears the selection. An empty groupId splits into one element, so
                // a one-row list also counts as all selected.
                String[] groupArr = groupId.split(",");
                if (group_data.size()==groupArr.length){
                    allSelected = false;
                    selectAllIcon.setImageResource(R.mipmap.up_arrow);
                }
            } catch (JSONException err) {
                // A malformed cache leaves the list empty, and no network fetch is made.
                err.printStackTrace();
            }
        } else {
            loadGroups();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns the incoming groupId, not the adapter's current selection. finish removes
        // this screen so it is not stacked under MyFarmActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, MyFarmActivity.class);
            intent.putExtra("id", groupId);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.select_all:
                // Before any list has loaded there is no adapter, so the toggle does nothing.
                if (groupAdapter == null) {
                    break;
                }
                if (allSelected) {
                    allSelected = false;
                    groupAdapter.selectAll();
                    selectAllIcon.setImageResource(R.mipmap.up_arrow);
                } else {
                    allSelected = true;
                    groupAdapter.clearSelection();
                    selectAllIcon.setImageResource(R.mipmap.check);
                }
                break;
            case R.id.submit_button:
                if (groupAdapter != null) {
                    // An empty result from the adapter is treated below as nothing selected; only
                    // a non-empty selection leaves this screen.
                    groupId = groupAdapter.getSelectedIds();
                } else {
                    groupId = "";
                }

                if (groupId.equals("")) {
                    Toast.makeText(context, "还未选择分组", Toast.LENGTH_LONG).show();
                } else {
                    intent = new Intent(context, MyFarmActivity.class);
                    intent.putExtra("id", groupId);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.my_farm:
                // Same as the back key: leaves with the groupId this screen was opened with.
                intent = new Intent(context, MyFarmActivity.class);
                intent.putExtra("id", groupId);
                startActivity(intent);
                finish();
                break;
            case R.id.add_group:
                // Empty id and oldColor mark a new group, so the dialog keeps whatever color the
                // field already holds.
                showGroupDialog("创建新分组", "", "", true, "");
                break;

        }
    }

    /**
     * Shows the loading overlay and fetches the groups. On code 1 it rebuilds groups with the
     * no-group row first, caches the result as JSON and installs a new adapter. A null body or any
     * other code only hides the overlay, leaving the list and the cache as they were.
     */
    public void loadGroups() {
        loadingLayout.setVisibility(View.VISIBLE);//加载中动画显示
        Call<ApiGetFarmGroupList> call = farmApi.fetchFarmGroupList(apiToken);
        call.enqueue(new Callback<ApiGetFarmGroupList>() {
            @Override
            public void onResponse(Call<ApiGetFarmGroupList> call, Response<ApiGetFarmGroupList> response) {
                loadingLayout.setVisibility(View.GONE);//加载中动画隐藏
                if (response.body() != null && response.body().getCode() == 1) {//请求成功
                    // Both branches produce the same list shape. When the server returns no
                    // groups, the list holds only the no-group row.
                    if (response.body().getData().size() > 0) {//分组数据大于0，清空当前列表并添加一个分组列表
                        groups.clear();
                        groups.add(new ApiGetFarmGroupList.DataBean("0", "无分组", ""));
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            groups.add(response.body().getData().get(i));
                        }
                        String groupsJson = gson.toJson(groups);
                        prefsEditor.putString("group_getFarmGroupList", groupsJson);
                        // commit writes synchronously, so the cache already matches the list when
                        // the adapter is rebuilt.
                        prefsEditor.commit();
                        setupAdapter(groups);
                    } else {//清空当前数据列表
                        if (groups != null && groups.size() > 0) {
                            groups.clear();
                        }
                        groups.add(new ApiGetFarmGroupList.DataBean("0", "无分组", ""));
                        String groupsJson = gson.toJson(groups);
                        setupAdapter(groups);
                        prefsEditor.putString("group_getFarmGroupList", groupsJson);
                        prefsEditor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetFarmGroupList> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);//加载中动画隐藏
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the input dialog used for both creating and editing. id and oldColor are empty for a
     * new group and hold the group's values when editing. groupMaxLength appears only in the
     * counter text.
     */
    public void showGroupDialog(String title, String groupName, String id, boolean isCreate, String oldColor) {
        int groupMaxLength = 10;
        DialogHelper dialog = new DialogHelper(context);
        View view = dialog.showDialog(R.layout.input_dialog, R.style.mydialog, Gravity.CENTER, R.style.mypopwindow_anim_style, false);
        TextView titleBox = view.findViewById(R.id.result_textview);
        titleBox.setText(title);
        EditText inputText = view.findViewById(R.id.input_text);
        TextView numberText = view.findViewById(R.id.number_text);
        inputText.setText(groupName);
        // The initial count uses the untrimmed name, while later updates count the trimmed text.
        numberText.setText(groupName.length() + "/" + groupMaxLength);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int enterCount = editable.toString().trim().length() ;
                numberText.setText(enterCount + "/" + groupMaxLength);
            }
        });
        List<Integer> colors = new ArrayList<>();
        colors.add(R.color.blue);
        colors.add(R.color.orange);
        colors.add(R.color.blue2);
        colors.add(R.color.blue3);
        colors.add(R.color.blue4);
        colors.add(R.color.blue5);
        colors.add(R.color.blue6);
        colors.add(R.color.blue7);
        colors.add(R.color.blue8);
        colors.add(R.color.brown);
        // Overwrites the activity-wide color field, so an edited group's color is also used by
        // later create dialogs.
        if (!oldColor.equals("")) {
            color = oldColor;
        }
        view.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();//关闭弹窗
            }
        });
        TextView sureText = view.findViewById(R.id.sure_text);
        if (isCreate) {
            sureText.setText("创建");
        } else if (!isCreate) {
            sureText.setText("保存");
        }
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects the reserved no-group label and blank input, both checked after
                // trimming. The button is disabled until createGroup answers, so repeated taps
                // cannot send duplicate requests.
                if (!inputText.getText().toString().trim().equals("无分组")) {
                    if (inputText.getText().toString().trim().length() > 0) {
                        sureText.setClickable(false);
                        createGroup(inputText.getText().toString().trim(), dialog, sureText, id, color);
                    } else {
                        Toast.makeText(context, "请输入要添加的内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "不可创建无分组", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the name, id and color; id is "" from the add dialog and the group's id from the edit
     * dialog. On code 1 it closes the dialog and reloads. Otherwise it re-enables the button and
     * leaves the dialog open so the user can retry.
     */
    public void createGroup(String name, DialogHelper dialog, View submitView, String id, String color) {
        Call<ApiSetFarmGroup> call = farmApi.submitFarmGroup(apiToken, name, id, color);
        call.enqueue(new Callback<ApiSetFarmGroup>() {
            @Override
            public void onResponse(Call<ApiSetFarmGroup> call, Response<ApiSetFarmGroup> response) {
                if (response.body() != null && response.body().getCode() == 1) {//请求成功
                    dialog.dismiss();
                    loadGroups();
                } else {
                    submitView.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmGroup> call, Throwable t) {
                submitView.setClickable(true);
            }
        });
    }

    /**
     * Reloads only on code 1. A rejected response or a network failure changes nothing and shows
     * no message.
     */
    public void deleteGroup(String id) {
        Call<ApiSetFarmGroupDel> call = farmApi.deleteFarmGroup(apiToken, id);
        call.enqueue(new Callback<ApiSetFarmGroupDel>() {
            @Override
            public void onResponse(Call<ApiSetFarmGroupDel> call, Response<ApiSetFarmGroupDel> response) {
                if (response.body() != null && response.body().getCode() == 1) {//请求成功
                    loadGroups();
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmGroupDel> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a fresh adapter on each call, seeded with groupId so the current selection is shown
     * again. The listener receives the same list, so adapter positions index the same rows.
     */
    public void setupAdapter(List<ApiGetFarmGroupList.DataBean> groups) {
        groupAdapter = new FilterAdapter(context, groups, groupId);
        groupList.setAdapter(groupAdapter);
        groupAdapter.setOnFilterListener(new FilterGroupListener(this, groups));
    }

}
