/*
 * Shows the user's farm groups so that the plots passed in by intent can be put into one group,
 * and lets the user create, edit or delete groups through a server API. onCreate builds the
 * Retrofit service and the views, then shows groups from a JSON cache in shared preferences, or
 * calls loadGroups when that cache is empty. loadGroups fetches the list, puts a "无分组" entry with
 * id "0" first, rewrites the cache and passes the list to showGroups, which attaches a fresh
 * adapter and GroupItemListener. Create, edit and delete all go through the server and end in
 * loadGroups when the reply has code 1. Joining sends the checked group with the plot ids and
 * finishes the activity from a success dialog.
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

import cn.welbero.measurement_speed.adapter.FilterSingleAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;
import cn.welbero.measurement_speed.util.ApiSetFarmGroup;
import cn.welbero.measurement_speed.util.ApiSetFarmGroupDel;
import cn.welbero.measurement_speed.util.ApiSetGroupByFarm;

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

public class FilterSingleActivity extends AppCompatActivity implements View.OnClickListener {

    public SharedPreferences.Editor prefsEditor;
    public String apiToken;
    /**
     * Holds the id returned by ActivityHelper.getCheckedGroup when the join button is tapped; ""
     * means no group was chosen.
     */
    public String selectedGroup = "";
    /**
     * Read from the "massif_ids" intent extra in onCreate and sent unchanged with the join
     * request.
     */
    public String massifIds = "";//地块 id
    public Context context = this;
    public Activity activity = this;
    public String baseUrl = "https://api.example";
    public MeasureApi apiService;
    public ConstraintLayout backLayout;//返回
    public RecyclerView groupRecyclerView;
    public FilterSingleAdapter adapter;
    /**
     * Filled only by loadGroups; the cached path in onCreate builds its own local list instead, so
     * this field stays empty until a network load.
     */
    public List<ApiGetFarmGroupList.DataBean> groupList = new ArrayList<>();
    public ConstraintLayout loadingLayout;
    public TextView tipView, joinButton;
    /**
     * Colour sent with a create or edit request: it starts from the colorFont resource read as a
     * string, and showGroupDialog replaces it with an edited group's colour when one is given.
     */
    public String color;
    public Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_single);
        gson = new Gson();

        ActivityHelper ah = new ActivityHelper(context, activity);

        color = activity.getString(R.color.colorFont);

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        SharedPreferences sp = getSharedPreferences("measurement", MODE_PRIVATE);
        prefsEditor = sp.edit();
        // Null when no token was ever stored; the same value is passed to every API call below.
        apiToken = sp.getString("api_token", null);

        massifIds = this.getIntent().getStringExtra("massif_ids");
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(MeasureApi.class);

        backLayout = findViewById(R.id.backLayout);
        loadingLayout = findViewById(R.id.loadingLayout);
        backLayout.setOnClickListener(this);

        groupRecyclerView = findViewById(R.id.groupRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        groupRecyclerView.setLayoutManager(llm);
        groupRecyclerView.setNestedScrollingEnabled(false);

        tipView = findViewById(R.id.tipView);

        joinButton = findViewById(R.id.joinButton);
        joinButton.setOnClickListener(this);

        LinearLayout createLayout = findViewById(R.id.createLayout);
        createLayout.setOnClickListener(this);

        //获取分组列表
        String farmGroupList_res = sp.getString("group_getFarmGroupList", "");

        // A non-empty cache is used as is and the server is not asked, so the list only refreshes
        // after a create or delete, or when the cache is empty.
        if (farmGroupList_res != null && !farmGroupList_res.equals("")) {
            try {
                //尝试将获取的字符转换成json，转换成功则取用缓存中的分组信息
                List<ApiGetFarmGroupList.DataBean> groupList = new ArrayList<>();
                JSONArray jsonArr = new JSONArray(farmGroupList_res);
                // Adds the default entry only if the cache lacks one. Example: a cache written by
                // loadGroups, [{"0","无分组",""},{"5","A","#f00"}], already holds the name, so
                // nothing is inserted and the list has 2 entries.
                boolean needsNoGroupEntry = true;
                //查询本地分组中是否有默认分组
                for (int i = 0; i < jsonArr.length(); i++) {
                    if (jsonArr.getJSONObject(i).getString("name").equals("无分组")) {
                        needsNoGroupEntry = false;
                        break;
                    }
                }

                if (needsNoGroupEntry == true) {
                    // This fallback entry carries the colour "#00333333", whereas loadGroups gives
                    // its default entry an empty colour.
                    groupList.add(new ApiGetFarmGroupList.DataBean("0", "无分组", "#00333333"));
                }
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject item = jsonArr.getJSONObject(i);
                    // getString throws JSONException when an entry lacks id, name or color, which
                    // sends control to the catch below.
                    groupList.add(new ApiGetFarmGroupList.DataBean(item.getString("id"), item.getString("name"), item.getString("color")));
                }

                showGroups(groupList);
            } catch (JSONException e) {
                // On a parse error no list is shown and loadGroups is not called, so the screen
                // stays empty.
                e.printStackTrace();
            }

        } else {
            // Empty or missing cache: fetch from the server, which also fills the cache for the
            // next start.
            loadGroups();
        }
    }

    public void loadGroups() {
        loadingLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        // The loading view and tip stay visible until a response arrives; a failure hides the
        // loading view and tells the user.
        apiService.fetchFarmGroupList(apiToken).enqueue(new Callback<ApiGetFarmGroupList>() {
            @Override
            public void onResponse(Call<ApiGetFarmGroupList> call, Response<ApiGetFarmGroupList> response) {
                loadingLayout.setVisibility(View.GONE);
                // A null body or a code other than 1 only hides the loading view; the list and the
                // cache are left as they were.
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        groupList.clear();
                        // The default entry always sits at index 0, so server groups start at row
                        // 1.
                        groupList.add(new ApiGetFarmGroupList.DataBean("0", "无分组", ""));

                        for (int j = 0; j < response.body().getData().size(); j++) {
                            groupList.add(response.body().getData().get(j));
                        }

                        // The cached JSON includes the default entry, so at the next start
                        // onCreate finds "无分组" and does not add it twice.
                        String group_getFarmGroupList = gson.toJson(groupList);
                        prefsEditor.putString("group_getFarmGroupList", group_getFarmGroupList);
                        prefsEditor.commit(); //提交修改


                        showGroups(groupList);
                    } else {
                        // An empty server list still leaves the default entry, and the cache is
                        // overwritten so an older cached list does not come back.
                        if(groupList != null && groupList.size() > 0){
                            groupList.clear();
                        }
                        groupList.add(new ApiGetFarmGroupList.DataBean("0", "无分组", ""));
                        String group_getFarmGroupList = gson.toJson(groupList);
                        showGroups(groupList);

                        prefsEditor.putString("group_getFarmGroupList", group_getFarmGroupList);
                        prefsEditor.commit(); //提交修改
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetFarmGroupList> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout://返回
                // The caller receives result code 20 when the user backs out this way.
                setResult(20, new Intent());
                this.finish();

                break;
            case R.id.joinButton://加入分组

                selectedGroup = ActivityHelper.getCheckedGroup();
                // An empty id means nothing is checked, so the request is not sent.
                if (selectedGroup.equals("")) {
                    Toast.makeText(context, "请选择一个分组", Toast.LENGTH_LONG).show();
                } else {
                    // Disabled to stop repeat submissions; joinGroup turns it back on only when
                    // the request fails or returns a code other than 1.
                    joinButton.setClickable(false);
                    joinGroup(selectedGroup, massifIds);
                }

                break;
            case R.id.createLayout://新建分组
                // An empty id marks a new group and an empty oldColor keeps the current colour
                // field.
                showGroupDialog("创建新分组", "", "", true, "");
                break;
        }
    }

    //显示分组弹窗
    public void showGroupDialog(String title, String name, String id, boolean isCreate, String oldColor) {
        final DialogHelper dialogHelper = new DialogHelper(context);
        final View myView = dialogHelper.showDialog(R.layout.template_dialog_001_content_input, R.style.fullDialog, Gravity.CENTER, R.anim.dialog_scale, false);
        TextView titleTextView = myView.findViewById(R.id.title);
        titleTextView.setText(title);

        EditText valueEditText = myView.findViewById(R.id.valueEditText);
        TextView wordCountView = myView.findViewById(R.id.wordCountView);
        valueEditText.setText(name);
        // The first count uses the raw name length, while later edits count the trimmed text; for
        // a name "ab " it shows 3/10 at first and 2/10 after any edit.
        wordCountView.setText(name.length() + "/10");
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                wordCountView.setText(s.toString().trim().length() + "/10");
            }
        });

        List<Integer> colorList = new ArrayList<>();
        colorList.add(R.color.colorFont);
        colorList.add(R.color.color_F54E56);
        colorList.add(R.color.color_FE919E);
        colorList.add(R.color.color_676EF4);
        colorList.add(R.color.color_BB3EF7);
        colorList.add(R.color.color_4AB2F6);
        colorList.add(R.color.color_FAB25B);
        colorList.add(R.color.color_3CCE8D);
        colorList.add(R.color.color_1AC7EF);
        colorList.add(R.color.color_F87B1B);
        // An empty oldColor keeps the current field colour.
        if (!oldColor.equals("")) {
            color = oldColor;
        }


        TextView cancelButton = myView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });

        final TextView confirmButton = myView.findViewById(R.id.confirmButton);
        // Create mode labels the button "创建"; edit mode labels it "保存".
        if (isCreate) {
            confirmButton.setText("创建");
        } else if (!isCreate) {
            confirmButton.setText("保存");
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default group's name is reserved, so a trimmed input equal to it is refused
                // with a message.
                if (valueEditText.getText().toString().trim().equals("无分组")) {
                    Toast.makeText(context, "不可创建无分组", Toast.LENGTH_SHORT).show();
                } else {
                    if (valueEditText.getText().toString().trim().length() > 0) {

                        // Disabled until createGroup reports a failure; on success the dialog is
                        // dismissed with it.
                        confirmButton.setClickable(false);
                        // The same call serves create and edit; they differ only in the id passed,
                        // empty for a new group.
                        createGroup(valueEditText.getText().toString().trim(), dialogHelper, confirmButton, id, color);

                    } else {
                        Toast.makeText(context, "请输入要添加的内容", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //提交分组（创建或编辑）
    public void createGroup(String name, DialogHelper dialogHelper, View confirmButton, String id, String color) {
        // Sends name, id and colour; code 1 closes the dialog and reloads the list, any other
        // reply or a failure only re-enables the confirm button.
        apiService.submitFarmGroup(apiToken, name, id, color).enqueue(new Callback<ApiSetFarmGroup>() {
            @Override
            public void onResponse(Call<ApiSetFarmGroup> call, Response<ApiSetFarmGroup> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    dialogHelper.dismiss();
                    loadGroups();
                } else {
                    confirmButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmGroup> call, Throwable t) {
                confirmButton.setClickable(true);
            }
        });
    }

    //删除分组
    public void deleteGroup(String groupId) {
        // Only a code 1 reply reloads the list; other replies and failures give the user no
        // feedback.
        apiService.deleteFarmGroup(apiToken, groupId).enqueue(new Callback<ApiSetFarmGroupDel>() {
            @Override
            public void onResponse(Call<ApiSetFarmGroupDel> call, Response<ApiSetFarmGroupDel> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    loadGroups();
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmGroupDel> call, Throwable t) {

            }
        });
    }

    //加入分组
    public void joinGroup(String groupId, String massif_ids) {
        // The tip is hidden here because the loading view now stands for the join request, not the
        // group list.
        loadingLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        apiService.submitGroupByFarm(apiToken, groupId, massif_ids).enqueue(new Callback<ApiSetGroupByFarm>() {
            @Override
            public void onResponse(Call<ApiSetGroupByFarm> call, Response<ApiSetGroupByFarm> response) {
                loadingLayout.setVisibility(View.GONE);
                // On success a one-button dialog appears: the cancel button and its divider are
                // hidden so only OK remains, and OK finishes the activity.
                if (response.body() != null && response.body().getCode() == 1) {

                    final DialogHelper dialogHelper = new DialogHelper(context);
                    final View myView = dialogHelper.showDialog(R.layout.template_dialog_002_info, R.style.fullDialog, Gravity.CENTER, R.anim.dialog_scale, false);

                    TextView titleTextView = myView.findViewById(R.id.dialog_002_content);

                    titleTextView.setText("加入分组成功");

                    TextView cancelButton = myView.findViewById(R.id.dialog_002_cancel);
                    cancelButton.setVisibility(View.GONE);
                    View lineView = myView.findViewById(R.id.dialog_002_line);
                    lineView.setVisibility(View.GONE);
                    TextView confirmButton = myView.findViewById(R.id.dialog_002_ok);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else {
                    // Re-enabling lets the user retry after the server refuses the join; the
                    // success path leaves the button disabled because the activity is about to
                    // finish.
                    joinButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetGroupByFarm> call, Throwable t) {
                joinButton.setClickable(true);
            }
        });
    }


    /**
     * Builds a new adapter on each call and gives the listener the same list, so a row position
     * from the adapter indexes the same group in GroupItemListener.
     */
    public void showGroups(List<ApiGetFarmGroupList.DataBean> groupList) {
        //创建适配器
        adapter = new FilterSingleAdapter(context, groupList);
        //设置适配器
        groupRecyclerView.setAdapter(adapter);
        adapter.setOnFilterListener(new GroupItemListener(this, groupList));
    }

}
