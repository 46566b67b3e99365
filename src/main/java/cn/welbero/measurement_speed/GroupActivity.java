/*
 * Lists, creates, edits and deletes farm groups through a remote API, and keeps a copy of the list
 * in shared preferences. On start it shows the stored list if there is one, otherwise loadGroups
 * fetches from the server, puts a fixed "无分组" entry first, stores the result and hands it to
 * showGroups. showGroups binds a GroupAdapter and a GroupItemActions listener over that same list.
 * Saves and deletes go through saveGroup and deleteGroup, and each successful change reloads and
 * re-stores the list. The token read in onCreate goes with every request, so onCreate must run
 * before any of these calls.
 */
package cn.welbero.measurement_speed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.GroupAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;
import cn.welbero.measurement_speed.util.ApiSetFarmGroup;
import cn.welbero.measurement_speed.util.ApiSetFarmGroupDel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GroupActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Aliases of this instance; GroupItemActions reads context from here to build its dialogs.
     */
    Context context = this;
    Activity activity = this;
    MeasureApi api;
    Gson gson;

    /**
     * Read once in onCreate, null when none is stored, and passed unchanged with every request.
     */
    String token;
    SharedPreferences.Editor editor;
    String baseUrl = "https://service.example";

    TextView createButton;
    ConstraintLayout backLayout, emptyLayout;
    RecyclerView recyclerView;
    LinearLayout loadingLayout;
    /**
     * Colour sent with the next save. It starts as the blue group colour resource read as a
     * string, and showGroupDialog replaces it whenever it gets a non-empty colour, so a create
     * dialog that passes "" reuses whatever colour was set last.
     */
    String color;

    /**
     * When filled by loadGroups, index 0 is the fixed entry with id "0" and name "无分组", followed
     * by the server's groups in response order.
     */
    List<ApiGetFarmGroupList.DataBean> groups = new ArrayList<>();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.createButton:
                // An empty id and colour mark a new group, so the save uses the current color
                // field.
                showGroupDialog("创建新分组", "", "", true, "");
                break;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        new ActivityHelper(context, activity);
        new StatusBarHelper(this).setLightStatusBar();

        color = getString(R.color.color_group_blue);

        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeasureApi.class);

        SharedPreferences sharedPreferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("api_token", null);
        // Kept so that loadGroups can store the list after each successful fetch.
        editor = sharedPreferences.edit();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        emptyLayout = (ConstraintLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setVisibility(View.GONE);

        backLayout = (ConstraintLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);

        createButton = (TextView) findViewById(R.id.createButton);
        createButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        gson = new Gson();

        // A non-empty stored list is shown without contacting the server; after that the list is
        // only refreshed by a save or a delete. The stored JSON already holds the "无分组" entry,
        // because loadGroups stores the list after adding it.
        String json = sharedPreferences.getString("group_getFarmGroupList", "");
        if(json.equals("") || json == null){
            loadGroups();
        }else {
            List<ApiGetFarmGroupList.DataBean> dataBeans = gson.fromJson(json, new TypeToken<List<ApiGetFarmGroupList.DataBean>>(){}.getType());
            showGroups(dataBeans);
        }
    }


    //分组列表--获取
    public void loadGroups() {

        // Skips the view swap if the views are not bound yet; otherwise the loading view hides the
        // list until a response arrives.
        if (null != loadingLayout && null != recyclerView) {
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        api.fetchFarmGroupList(token).enqueue(new Callback<ApiGetFarmGroupList>() {
            @Override
            public void onResponse(Call<ApiGetFarmGroupList> call, Response<ApiGetFarmGroupList> response) {

                if (response.body() != null && response.body().getCode() == 1) {

                    // Rebuilt from scratch so that repeated loads do not pile up entries. Example:
                    // 3 groups from the server give a 4-item list with the "无分组" entry at position
                    // 0.
                    groups.clear();
                    groups.add(new ApiGetFarmGroupList.DataBean("0", "无分组", ""));
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        groups.add(response.body().getData().get(i));
                    }
                    //缓存分组列表
                    String json = gson.toJson(groups);
                    editor.putString("group_getFarmGroupList", json);
                    // commit writes synchronously, so the stored copy is on disk before the list
                    // is shown.
                    editor.commit();

                    // The empty view is shown when the server returns no groups, even though the
                    // placeholder row is still listed. It is hidden again when a later load
                    // returns groups.
                    if (response.body().getData().size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    showGroups(groups);
                } else {
                    // A null body or any code other than 1 is handled the same way as a network
                    // failure.
                    showLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiGetFarmGroupList> call, Throwable t) {
                showLoadFailed();
            }
        });
    }

    /**
     * Shows the list view again with whatever adapter it already had, and asks the user to retry.
     */
    private void showLoadFailed() {
        if (null != loadingLayout && null != recyclerView) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        Toast.makeText(context, "加载失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the create/edit dialog. isNew true means create, which labels the button "创建", and
     * false means edit, labelled "保存". group_id is "" for a new group.
     */
    public void showGroupDialog(String title, String groupName, String group_id, boolean isNew, String color) {

        //弹框
        DialogHelper dialogHelper = new DialogHelper(context);
        View dialogGroup = dialogHelper.showDialog(
                R.layout.dialog_group,
                R.style.TransBg_AlertDialog_WidthMatch_HeightWrap,
                Gravity.CENTER,
                R.anim.anim_up_in,
                false);

        TextView titleTextView = (TextView) dialogGroup.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        EditText editText = (EditText) dialogGroup.findViewById(R.id.editText);

        TextView countText = (TextView) dialogGroup.findViewById(R.id.countTextView);
        editText.setText(groupName);
        // The starting count uses the untrimmed name, while later edits count trimmed text, so
        // leading or trailing spaces are counted only until the first edit.
        countText.setText(groupName.length() + "/10");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(s.toString().trim().length() + "/10");
            }
        });

        List<Integer> list = new ArrayList<>();
        //颜色列表
        list.add(R.color.color_group_blue);
        list.add(R.color.color_group_zero);
        list.add(R.color.color_group_one);
        list.add(R.color.color_group_two);
        list.add(R.color.color_group_three);
        list.add(R.color.color_group_four);
        list.add(R.color.color_group_five);
        list.add(R.color.color_group_six);
        list.add(R.color.color_group_seven);
        list.add(R.color.color_group_eight);

        // Only a non-empty colour overrides the field; the create path passes "" and keeps the
        // current colour.
        if (!color.equals("")) {
            this.color = color;
        }

        TextView cancelButton = (TextView) dialogGroup.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });

        TextView saveButton = (TextView) dialogGroup.findViewById(R.id.createButton_);
        if (isNew) {//创建新的
            saveButton.setText("创建");
        } else if (!isNew) {//编辑分组
            saveButton.setText("保存");
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the reserved name "无分组" and blank input, both checked after trimming.
                // Only valid input disables the button, so repeated taps cannot send a second
                // request while one is pending.
                if (!editText.getText().toString().trim().equals("无分组")) {
                    if (editText.getText().toString().trim().length() > 0) {
                        saveButton.setClickable(false);
                        // The colour is read from the field at tap time, not captured when the
                        // dialog opened.
                        saveGroup(editText.getText().toString().trim(), dialogHelper, saveButton, group_id, GroupActivity.this.color);
                    } else {
                        Toast.makeText(context, "请输入要添加的内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "不可创建无分组", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //分组列表--保存
    public void saveGroup(String content, DialogHelper dialogHelper, View view, String groupid, String color) {

        // The group id is empty on the create path and an existing id on the edit path. On success
        // the dialog closes and the list reloads; on a bad code or a network failure the button
        // becomes clickable again, so the user can retry with the dialog still open.
        api.submitFarmGroup(token, content, groupid, color).enqueue(new Callback<ApiSetFarmGroup>() {
            @Override
            public void onResponse(Call<ApiSetFarmGroup> call, Response<ApiSetFarmGroup> response) {

                if (response.body() != null && response.body().getCode() == 1) {

                    dialogHelper.dismiss();
                    loadGroups();
                } else {
                    view.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmGroup> call, Throwable t) {
                view.setClickable(true);
            }
        });
    }

    //分组列表--删除
    public void deleteGroup(String id) {
        api.deleteFarmGroup(token, id).enqueue(new Callback<ApiSetFarmGroupDel>() {
            @Override
            public void onResponse(Call<ApiSetFarmGroupDel> call, Response<ApiSetFarmGroupDel> response) {

                // Only a success code reloads the list; any other outcome leaves the list
                // unchanged and shows no message.
                if (response.body() != null && response.body().getCode() == 1) {
                    loadGroups();
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmGroupDel> call, Throwable t) {
            }
        });
    }

    //分组列表--展示
    public void showGroups(List<ApiGetFarmGroupList.DataBean> dataBeans) {

        if (null != loadingLayout && null != recyclerView) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        //分组详情adapter
        GroupAdapter groupAdapter = new GroupAdapter(dataBeans, context);
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.setOnGroupListener(new GroupItemActions(this, dataBeans));
    }

}
