/*
 * Lets the user pick or create a group from a drop-down popup and writes the picked group's name
 * and id into two text views. Group lists are fetched with Retrofit using the api token from
 * shared preferences, and each server result is cached there as JSON with a default 无分组 entry at
 * the front. The full constructor builds the popup and shows the cached list at once, fetching
 * only when no cache exists; the short constructor just refreshes the cache and builds no views.
 * Creating a group posts it, then reloads and redraws the list.
 */
package app.map.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.adapter.MassifGroupAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;
import cn.welbero.measurement_speed.util.ApiSetFarmGroup;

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

public class GroupPicker {

    public Activity activity;
    public Context context;
    public PopupWindow popup;
    public TextView nameView;
    public TextView idView;
    public LinearLayout listContainer;
    public RelativeLayout loadingView;
    public RecyclerView recyclerView;
    /**
     * Groups currently known, default entry included; addGroup checks new names against it and a
     * successful loadGroups replaces its contents.
     */
    public List<ApiGetFarmGroupList.DataBean> groups = new ArrayList<>();
    /**
     * Resource looked up with getString and sent as the color of each new group.
     */
    public int colorRes = R.color.color_group_zero;

    /**
     * Writes groups to the cache; initView reads that JSON back with org.json by the keys id, name
     * and color, so the written field names must match them.
     */
    public final Gson gson;
    public final MeasureApi api;
    public final SharedPreferences prefs;
    /**
     * One editor shared by every cache write; each write is followed by commit, which saves
     * synchronously.
     */
    public final SharedPreferences.Editor editor;
    /**
     * Read once at construction, so a later token change is not seen by this instance.
     */
    public final String token;

    /**
     * initView reads prefs and calls the api, so both are set before it runs.
     */
    public GroupPicker(Activity activity, Context context, TextView nameView, TextView idView, ImageView contentView) {
        this.activity = activity;
        this.context = context;
        this.nameView = nameView;
        this.idView = idView;
        this.gson = new Gson();
        this.api = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeasureApi.class);
        this.prefs = context.getSharedPreferences("measurement", Activity.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.token = prefs.getString("api_token", null);

        initView();
    }

    /**
     * Builds no popup or list: it only starts a fetch that refreshes the cache, and with refresh
     * false nothing is drawn.
     */
    public GroupPicker(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.gson = new Gson();
        this.api = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeasureApi.class);
        this.prefs = context.getSharedPreferences("measurement", Activity.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.token = prefs.getString("api_token", null);

        loadGroups(false);
    }

    /**
     * Fetches the group list and rewrites both groups and the cache; when refresh is true the new
     * list is also drawn in the popup.
     */
    public void loadGroups(boolean refresh) {
        // The loading and list views exist only after initView; showGroups later switches them
        // back the other way.
        if (loadingView != null && listContainer != null) {
            loadingView.setVisibility(View.INVISIBLE);
            listContainer.setVisibility(View.VISIBLE);
        }
        Call<ApiGetFarmGroupList> call = api.fetchFarmGroupList(token);
        call.enqueue(new Callback<ApiGetFarmGroupList>() {
            @SuppressLint("ResourceType")
            @Override
            public void onResponse(Call<ApiGetFarmGroupList> call, Response<ApiGetFarmGroupList> response) {
                // Only code 1 changes state; a missing body changes nothing.
                if (response.body() != null && response.body().getCode() == 1) {
                    // A non-empty reply becomes the default entry plus the server entries, e.g.
                    // two server groups give a three-item list with the default at index 0.
                    if (response.body().getData().size() > 0) {
                        groups.clear();
                        groups.add(0, new ApiGetFarmGroupList.DataBean("0", "无分组", "#00333333"));
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            groups.add(response.body().getData().get(i));
                        }
                        String all = gson.toJson(groups);
                        editor.putString("group_getFarmGroupList", all);
                        editor.commit();
                        // groups holds at least the default entry here, so refresh alone decides
                        // whether the list is redrawn.
                        if (refresh && groups != null && groups.size() > 0) {
                            showGroups(groups);
                        }
                    } else {
                        // An empty server list leaves only the default entry, stored with an empty
                        // color string, so neither the cache nor the picker is ever empty after a
                        // reply with code 1.
                        if (groups != null && groups.size() > 0) {
                            groups.clear();
                        }
                        groups.add(new ApiGetFarmGroupList.DataBean("0", "无分组", ""));
                        String all = gson.toJson(groups);
                        if (refresh && groups != null && groups.size() > 0) {
                            showGroups(groups);
                        }
                        editor.putString("group_getFarmGroupList", all);
                        editor.commit();
                    }
                }
            }

            // A network failure leaves groups, the cache and the shown list as they were.
            @Override
            public void onFailure(Call<ApiGetFarmGroupList> call, Throwable t) {
            }
        });
    }

    /**
     * Inflates the popup layout, wires dismissal and the add button, and fills the list from the
     * cache, falling back to a fetch with refresh when no cache is stored.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_group_picker, null);

        RelativeLayout layout = contentView.findViewById(R.id.rl_group);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers a click before the popup exists; it is created a few steps
                // below.
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });

        loadingView = contentView.findViewById(R.id.rl_loading);
        listContainer = contentView.findViewById(R.id.ll_group);

        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes input focus while shown, which the name dialog and list rely on,
        // and outside touches do not close it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        recyclerView = contentView.findViewById(R.id.rv_group);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // A missing or empty cache triggers a fetch with refresh, so the list appears once the
        // server answers.
        String allGroups = prefs.getString("group_getFarmGroupList", "");
        if (allGroups == null || allGroups.equals("")) {
            loadGroups(true);
        } else {
            try {
                List<ApiGetFarmGroupList.DataBean> cachedGroups = new ArrayList<>();
                JSONArray array = new JSONArray(allGroups);
                int count = 0;
                // Scans the cached entries for the default name; count becomes 1 on the first
                // match and the scan stops.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object.getString("name").equals("无分组")) {
                        count = 1;
                        break;
                    }
                }
                // Prepend the default group when the cache does not contain it
                if (count == 0) {
                    cachedGroups.add(new ApiGetFarmGroupList.DataBean("0", "无分组", "#00333333"));
                }
                // Each cached entry is rebuilt from its id, name and color strings; a missing key
                // throws JSONException, which abandons the whole read, so nothing is added to
                // groups or shown.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    cachedGroups.add(new ApiGetFarmGroupList.DataBean(
                            object.getString("id"), object.getString("name"), object.getString("color")));
                }
                // Cached entries are appended, and addGroup uses them for its duplicate-name
                // check.
                groups.addAll(cachedGroups);
                if (cachedGroups.size() > 0) {
                    showGroups(cachedGroups);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 创建地块组
        TextView addButton = contentView.findViewById(R.id.cb_add);
        // The add button opens the name dialog with an empty name and an empty group id.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog("创建新分组", "", "");
            }
        });
    }

    /**
     * Opens a dialog to enter a group name, prefilled with name and showing a character count
     * against 10. Confirm rejects the default group's name and blank input; otherwise it disables
     * itself and hands the trimmed name and id to addGroup.
     */
    public void showAddDialog(String dialogTitle, String name, String id) {
        DialogHelper dialogHelper = new DialogHelper(context);
        View contentView = dialogHelper.showDialog(R.layout.dialog_group_name, R.style.app_dialog, Gravity.CENTER, R.string.dialog_message_default, false);
        TextView title = contentView.findViewById(R.id.tv_title);
        title.setText(dialogTitle);
        final EditText content = contentView.findViewById(R.id.et_content);
        final TextView countView = contentView.findViewById(R.id.tv_count);

        content.setText(name);
        // The first count uses the untrimmed prefill; later edits count trimmed text, so "  ab  "
        // then shows 2/10, and the limit of 10 is only displayed here, not enforced.
        int length = name.length();
        countView.setText(length + "/10");

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int count = editable.toString().trim().length();
                countView.setText(count + "/10");
            }
        });

        List<Integer> colors = new ArrayList<>();
        colors.add(R.color.color_group_zero);
        colors.add(R.color.color_group_blue);
        colors.add(R.color.color_group_four);
        colors.add(R.color.color_group_nine);
        colors.add(R.color.color_group_one);
        colors.add(R.color.color_group_seven);
        colors.add(R.color.color_group_six);
        colors.add(R.color.color_group_three);
        colors.add(R.color.color_group_two);
        colors.add(R.color.color_group_eight);

        TextView cancel = contentView.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.dismiss();
            }
        });
        final TextView confirm = contentView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comparing trimmed text stops " 无分组 " from creating a second default group.
                if (!content.getText().toString().trim().equals("无分组")) {
                    if (content.getText().toString().trim().length() > 0) {
                        // Disabling confirm before the request stops repeated taps sending more
                        // requests; addGroup re-enables it on every path that does not close the
                        // dialog.
                        confirm.setClickable(false);
                        addGroup(content.getText().toString().trim(), dialogHelper, confirm, id);
                    } else {
                        Toast.makeText(getContext(GroupPicker.this), "请输入要添加的内容", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(GroupPicker.this), "不可创建无分组", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * name is the group's name; groupId is the server id.
     */
    public void addGroup(String name, DialogHelper dialog, View viewSubmit, String groupId) {
        // The trimmed name must differ from every stored name; e.g. with groups 无分组 and 东区,
        // entering 东区 shows a toast and re-enables submit without any request.
        boolean isAdd = true;
        for (int i = 0; i < groups.size(); i++) {
            if (name.trim().equals(groups.get(i).getName())) {
                isAdd = false;
            }
        }
        if (isAdd == true) {
            String color = context.getString(colorRes);
            // groupId is sent as given, empty when the dialog came from the add button.
            Call<ApiSetFarmGroup> call = api.submitFarmGroup(token, name, groupId, color);
            call.enqueue(new Callback<ApiSetFarmGroup>() {
                @Override
                public void onResponse(Call<ApiSetFarmGroup> call, Response<ApiSetFarmGroup> response) {
                    if (response.body() != null && response.body().getCode() == 1) {
                        // Success closes the dialog and reloads with refresh, so the popup then
                        // lists the new group.
                        dialog.dismiss();
                        loadGroups(true);
                    } else {
                        viewSubmit.setClickable(true);
                    }
                }

                @Override
                public void onFailure(Call<ApiSetFarmGroup> call, Throwable t) {
                    viewSubmit.setClickable(true);
                }
            });
        } else {
            Toast.makeText(context, "已经保存了相同的分组", Toast.LENGTH_SHORT).show();
            viewSubmit.setClickable(true);
        }
    }

    /**
     * Gives the recycler view a new adapter over the list passed in; a tapped row writes that
     * list's name and id at its position into the two target views and closes the popup.
     */
    public void showGroups(List<ApiGetFarmGroupList.DataBean> groups) {
        if (loadingView != null && listContainer != null) {
            loadingView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
        // Without a recycler view, as after the short constructor, no adapter is set.
        if (recyclerView != null) {
            MassifGroupAdapter massifGroupAdapter = new MassifGroupAdapter(context, groups);
            recyclerView.setAdapter(massifGroupAdapter);
            massifGroupAdapter.setListener(new MassifGroupAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    nameView.setText(groups.get(position).getName());
                    idView.setText(groups.get(position).getId());
                    popup.dismiss();
                }
            });
        }
    }

    /**
     * Shows the popup below the anchor view; it needs the popup built by initView, which only the
     * full constructor calls.
     */
    public void showAt(View contentView) {
        popup.showAsDropDown(contentView);
    }

    // Accessors used by the anonymous listeners
    public static PopupWindow getPopup(GroupPicker picker) { return picker.popup; }
    public static Context getContext(GroupPicker picker) { return picker.context; }
    /**
     * Returns the live list as a raw List, so callers share the same entries the picker uses.
     */
    public static List getGroups(GroupPicker picker) { return picker.groups; }
    public static Gson getGson(GroupPicker picker) { return picker.gson; }
    public static SharedPreferences.Editor getEditor(GroupPicker picker) { return picker.editor; }
    public static TextView getNameView(GroupPicker picker) { return picker.nameView; }
    public static TextView getIdView(GroupPicker picker) { return picker.idView; }
}
