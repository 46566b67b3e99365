/*
 * Loads one farm plot's stored record from the server into an editing form. The user can change
 * its text fields, colour, group, crops, cropping pattern and photos, and the screen then uploads
 * the photos and submits the whole record as one multipart request. onCreate wires the views and
 * calls loadFarmInfo. That response fills the fields and seeds selectedCrops and selectedYears,
 * and only then builds the year list and starts loadCrops, so both adapters are created with the
 * stored selections. photoPaths is shared by the gallery result, the enlarge-screen result and
 * showPhotos, which rebuilds the photo adapter after each change. A successful save writes a flag
 * to the "measurement" preferences and closes the screen.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ImageEngineProvider;
import app.platform.ActivityHelper;
import app.map.ui.GroupPicker;
import app.map.ui.StatusBarHelper;
import app.map.ui.ResourceIdList;

import cn.welbero.measurement_speed.adapter.CropYearAdapter;
import cn.welbero.measurement_speed.adapter.CropsAdapter;
import cn.welbero.measurement_speed.adapter.DialogMassGroupAdapter;
import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.tool.GridLayoutItemDecorain;
import cn.welbero.measurement_speed.util.ApiGetCrops;
import cn.welbero.measurement_speed.util.ApiGetFarmInfo;
import cn.welbero.measurement_speed.util.ApiSetFarmInfo;
import cn.welbero.measurement_speed.util.Crop;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the click listener for the group picker area, the group picker view, the photo button,
 * the submit button and the back button, all routed through onClick.
 */
public class ParcelsEditingActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Activity activity;
    /**
     * Serves both as the request code for ImageEnlargeActivity and as the result code that screen
     * is checked for in onActivityResult.
     */
    private int requestCode = 13;
    private ConstraintLayout backButton, pickerLayout;
    private TextView submitButton;
    /**
     * Shared by the three Retrofit instances built in loadCrops, loadFarmInfo and submitFarm, and
     * also passed to the photo adapter.
     */
    private String baseUrl = "https://fieldmap.example";
    private String farmId, token;
    private EditText nameEdit, remarksEdit, ownerNameEdit, ownerMobileEdit;

    private TextView groupNameView, groupIdView, groupPickerView ;// 选择的组名
    private ImageView arrowIcon;

    /**
     * Comma-joined names. They are filled from the loaded record, then overwritten with the
     * adapters' current selections when the form is submitted.
     */
    private String crops = "", years = "";
    private List<String> photoUrls = new ArrayList<>();
    /**
     * Can hold both server paths from the loaded record and local file paths picked from the
     * gallery, in display order.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<LocalMedia> selectList = new ArrayList<>();
    private RecyclerView cropsRecycler, yearRecycler, photoRecycler, colorRecycler;
    private CropYearAdapter yearAdapter;
    private CropsAdapter cropsAdapter;
    private ParcelsEditingAdapter photoAdapter;
    private SharedPreferences.Editor editor;
    private List<Integer> colorResIds;
    private ImageView photoButton;
    private ConstraintLayout loadingLayout;
    private String farmColor;
    /**
     * Set only in showPhotos as 9 minus the current photo count. For example, 4 photos leave 5
     * more picks; before showPhotos first runs it is 0.
     */
    private int maxSelectNum;

    private String groupId;

    /**
     * Filled by loadFarmInfo before the crop and year adapters are created; both lists are passed
     * to those adapters.
     */
    List<String> selectedCrops = new ArrayList<>(), selectedYears = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parcels_editing);
        context = this;
        activity = this;
        new ActivityHelper(context, activity);

        new StatusBarHelper(this).setLightStatusBar();

        Intent intent = getIntent();
        farmId = intent.getStringExtra("id");
        String farmLat = intent.getStringExtra("lat");
        String farmLng = intent.getStringExtra("lng");
        String address = intent.getStringExtra("address");
        // The token is null when the key is absent, and it is passed unchanged to every request.
        SharedPreferences preferences = getSharedPreferences("measurement", MODE_PRIVATE);
        editor = preferences.edit();
        token = preferences.getString("api_token", null);
        // Theme colour is the default until the server's farm_color replaces it, or the user picks
        // another colour.
        farmColor = context.getString(R.string.app_theme_color);
        loadingLayout = findViewById(R.id.loading_layout);
        arrowIcon = findViewById(R.id.arrow_icon);
        nameEdit = findViewById(R.id.name_edit);
        remarksEdit = findViewById(R.id.remarks_edit);
        TextView remarksCount = findViewById(R.id.remarks_text_count);
        remarksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only displays the current length against 200, e.g. "37/200"; this watcher does
                // not stop longer input.
                remarksCount.setText(editable.toString().length() + "/" + "200");
            }
        });
        pickerLayout = findViewById(R.id.picker_layout);
        pickerLayout.setOnClickListener(this);
        groupNameView = findViewById(R.id.group_name);
        groupIdView = findViewById(R.id.group_id);  // 获取id的时候取这里的值
        LinearLayout remarksLayout = findViewById(R.id.remarks_layout);
        RecyclerView colorLayout = findViewById(R.id.color_layout);
        groupPickerView = findViewById(R.id.group_picker);
        groupPickerView.setOnClickListener(this);
        photoButton = findViewById(R.id.photo);
        photoButton.setOnClickListener(this);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        photoRecycler = findViewById(R.id.photo_recycler);
        cropsRecycler = findViewById(R.id.crops_layout);
        // Crops and years each use a 4-column vertical grid. GridLayoutManager extends
        // LinearLayoutManager, so the declared type works here.
        LinearLayoutManager cropsManager = new GridLayoutManager(context, 4);
        cropsManager.setOrientation(GridLayoutManager.VERTICAL);
        cropsRecycler.addItemDecoration(new GridLayoutItemDecorain(4, 20, 10));
        cropsRecycler.setLayoutManager(cropsManager);
        yearRecycler = findViewById(R.id.year_layout);
        LinearLayoutManager yearManager = new GridLayoutManager(context, 4);
        yearManager.setOrientation(GridLayoutManager.VERTICAL);
        yearRecycler.addItemDecoration(new GridLayoutItemDecorain(4, 20, 10));
        yearRecycler.setLayoutManager(yearManager);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal photo strip. GridLayoutManager.HORIZONTAL is the same inherited constant as
        // LinearLayoutManager.HORIZONTAL.
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(layoutManager);
        ownerNameEdit = findViewById(R.id.owner_name_edit);
        ownerMobileEdit = findViewById(R.id.owner_mobile_edit);

        //地块颜色
        colorRecycler = findViewById(R.id.widget_group);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        // Each entry is a string resource id; a tapped position in the colour list is turned into
        // a colour string through getString.
        colorResIds = new ResourceIdList().buildResourceIds();

        // Must run after every view and colorResIds are set, because its callback writes to them.
        loadFarmInfo();  // 网络请求加载地块信息
    }


    /**
     * The four cropping-pattern labels are fixed and carry an empty id. The adapter receives
     * selectedYears, which loadFarmInfo has already seeded by the time this is called.
     */
    private void initYearList() {
        List<Crop> years = new ArrayList<>();
        years.add(new Crop("一年一熟", ""));
        years.add(new Crop("一年两熟", ""));
        years.add(new Crop("一年三熟", ""));
        years.add(new Crop("两年三熟", ""));
        yearAdapter = new CropYearAdapter(context, years, selectedYears);
        yearRecycler.setAdapter(yearAdapter);
    }

    /**
     * Re-reads the token from the same preferences key. Only a response with code 1 and a
     * non-empty data list creates cropsAdapter. An empty list, another code or a failure leaves it
     * null, and submitting then shows the empty-crop toast.
     */
    private void loadCrops() {
        SharedPreferences sp = context.getSharedPreferences("measurement", MODE_PRIVATE);
        String token = sp.getString("api_token", null);
        List<Crop> crops = new ArrayList<>();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl) // 设置基础URL
                .addConverterFactory(GsonConverterFactory.create()) // 使用Gson进行JSON解析
                .build();

        // 创建接口服务
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        Call<ApiGetCrops> call = apiService.fetchCrops(token);
        call.enqueue(new Callback<ApiGetCrops>() {
            @Override
            public void onResponse(Call<ApiGetCrops> call, Response<ApiGetCrops> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // 使用响应数据
                    if (response.body().getData().size() == 0) return;
                    crops.clear();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        // Each server entry becomes a Crop of its name and id, in server order.
                        crops.add(new Crop(response.body().getData().get(i).getName(), response.body().getData().get(i).getId()));
                    }
                    cropsAdapter = new CropsAdapter(getAppContext(), crops, selectedCrops);
                    getCropsRecycler().setAdapter(getCropsAdapter());
                }
            }

            @Override
            public void onFailure(Call<ApiGetCrops> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the plot by farmId. A null body returns before anything is filled, and onFailure
     * does nothing, so the form stays blank and neither the year nor the crop adapter is built.
     */
    public void loadFarmInfo() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl) // 设置基础URL
                .addConverterFactory(GsonConverterFactory.create()) // 使用Gson进行JSON解析
                .build();

        // 创建接口服务
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        Call<ApiGetFarmInfo> call = apiService.fetchFarmInfo(token, farmId);
        call.enqueue(new Callback<ApiGetFarmInfo>() {
            @Override
            public void onResponse(Call<ApiGetFarmInfo> call, Response<ApiGetFarmInfo> response) {
                // 使用响应数据
                if (response.body() == null) return;
                getNameEdit().setText(response.body().getData().getName());
                getRemarksEdit().setText(response.body().getData().getRemarks());
                getOwnerNameEdit().setText(response.body().getData().getOwner_name());
                getOwnerMobileEdit().setText(response.body().getData().getOwner_mobile());

                // Stored before the colour adapter is built so that the adapter receives the
                // server's colour as the current one.
                setFarmColor(response.body().getData().getFarm_color());
                DialogMassGroupAdapter adapter = new DialogMassGroupAdapter(getColorResIds(), getAppContext(), getFarmColor());
                getColorRecycler().setAdapter(adapter);
                adapter.setListener(new DialogMassGroupAdapter.OnGroupSelectedListener() {
                    @Override
                    public void onGroupSelected(int position) {
                        // Maps position to resource id to colour string; this is the value
                        // submitFarm later sends as farm_color.
                        Integer colorResId = getColorResIds().get(position);
                        setFarmColor(getString(colorResId));
                    }
                });
                setCrops(response.body().getData().getCrop());
                // 编辑模式，回填已选作物
                if (getCrops() != null && getCrops().length() > 0) {
                    selectedCrops.clear();
                    // The stored string is split on commas, e.g. "wheat,corn" gives two entries.
                    // Entries are not trimmed, so "wheat, corn" yields " corn".
                    String[] cropNames = getCrops().split(",");
                    for (int i = 0; i < cropNames.length; i++) {
                        selectedCrops.add(cropNames[i]);
                    }
                }

                setYears(response.body().getData().getYear());
                // 编辑模式，回填已选年份
                if (getYears() != null && getYears().length() > 0) {
                    selectedYears.clear();
                    String[] yearNames = getYears().split(",");
                    for (int i = 0; i < yearNames.length; i++) {
                        selectedYears.add(yearNames[i]);
                    }
                }

                // Runs only after both selection lists are seeded, so the year and crop adapters
                // start with the stored selections checked.
                initYearList();
                loadCrops();

                // 显示组名称和id
                if(! response.body().getData().getFarm_group_name().toString().equals("")){
                    getGroupNameView().setText(response.body().getData().getFarm_group_name());
                    getGroupIdView().setText(response.body().getData().getFarm_group_id());
                }

                // Clears and refills the shared list, then showPhotos recomputes the remaining
                // pick limit from its size.
                getPhotoPaths().clear();
                for (int i = 0; i < response.body().getData().getPhoto().size(); i++) {
                    getPhotoPaths().add(response.body().getData().getPhoto().get(i));
                }
                showPhotos(getPhotoPaths());
            }

            @Override
            public void onFailure(Call<ApiGetFarmInfo> call, Throwable t) {
            }
        });
    }

    /**
     * Opens multi-select image picking with a camera entry. maxSelectNum keeps the total at 9 or
     * fewer, and the result arrives in onActivityResult under CHOOSE_REQUEST.
     */
    public void openGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.createEngine())
                .selectionMode(PictureConfig.MULTIPLE).isPageStrategy(false) //分页模式
                .isWeChatStyle(true)// 微信风格
                .isCamera(true)//显示相机入口
                .maxSelectNum(maxSelectNum)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public void showPhotos(ArrayList<String> photoPaths) {
        // For example, 9 existing photos leave 0 remaining picks.
        maxSelectNum = 9 - photoPaths.size();
        // A new adapter replaces the old one on every call rather than notifying the existing one.
        photoAdapter = new ParcelsEditingAdapter(activity, photoPaths, this, baseUrl, true);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ParcelsEditingActivity.this, ImageEnlargeActivity.class);
                // Sends the list passed to this method, along with the tapped position, a true
                // flag and the request code the result is matched against.
                intent.putStringArrayListExtra("list", photoPaths);
                intent.putExtra("position", position);
                intent.putExtra("boolean", true);
                intent.putExtra("requestCode", getRequestCode());
                startActivityForResult(intent, getRequestCode());

            }
        });
    }

    /**
     * Reads every form field from the views at call time. path is the string handed back by the
     * photo upload callback in onClick.
     */
    public void submitFarm(String path) {
        MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", token);
        MultipartBody.Part idPart = MultipartBody.Part.createFormData("id", farmId);
        MultipartBody.Part namePart = MultipartBody.Part.createFormData("name", nameEdit.getText().toString());
        MultipartBody.Part ownerNamePart = MultipartBody.Part.createFormData("owner_name", ownerNameEdit.getText().toString());
        MultipartBody.Part ownerMobilePart = MultipartBody.Part.createFormData("owner_mobile", ownerMobileEdit.getText().toString());
        MultipartBody.Part colorPart = MultipartBody.Part.createFormData("farm_color", farmColor);

        // Read from the id view that loadFarmInfo or the GroupPicker writes, with surrounding
        // spaces removed.
        this.groupId = groupIdView.getText().toString().trim(); // 最终数值
        MultipartBody.Part groupIdPart = MultipartBody.Part.createFormData("farm_group_id", this.groupId);

        MultipartBody.Part remarksPart;
        // A remarks text of exactly "无" is sent as an empty string; any other text is sent as
        // typed.
        if (remarksEdit.getText().toString().equals("无")) {
            remarksPart = MultipartBody.Part.createFormData("remarks", "");
        } else {
            remarksPart = MultipartBody.Part.createFormData("remarks", remarksEdit.getText().toString());
        }

        // 多选年份
        years = yearAdapter.getSelectedNames();
        MultipartBody.Part yearsPart = MultipartBody.Part.createFormData("year", years);

        crops = cropsAdapter.getSelectedNames();
        MultipartBody.Part cropsPart = MultipartBody.Part.createFormData("crop", crops);

        // The photo field carries the server paths of the photos, joined by commas.
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("photo", path);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl) // 设置基础URL
                .addConverterFactory(GsonConverterFactory.create()) // 使用Gson进行JSON解析
                .build();

        // 创建接口服务
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        // The parts must be given in the order of the parameters of MeasureApi.submitFarmInfo.
        Call<ApiSetFarmInfo> call = apiService.submitFarmInfo(tokenPart, idPart, namePart, groupIdPart, remarksPart, photoPart, ownerNamePart, ownerMobilePart, cropsPart, yearsPart, colorPart);

        call.enqueue(new Callback<ApiSetFarmInfo>() {
            @Override
            public void onResponse(Call<ApiSetFarmInfo> call, Response<ApiSetFarmInfo> response) {
                // 处理响应数据
                if (response.body().getCode().equals("1")) {
                    getLoadingLayout().setVisibility(View.GONE);
                    // commit writes the flag synchronously before finish closes the screen.
                    getEditor().putString("MyFarmActivity_getFarms", "you");
                    getEditor().commit();
                    finish();
                } else {
                    // 处理其他错误码
                    getSubmitButton().setEnabled(true);
                    getLoadingLayout().setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmInfo> call, Throwable t) {
                // 处理错误
                getSubmitButton().setEnabled(true);
                getLoadingLayout().setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles two cases. Gallery picks arrive with RESULT_OK under CHOOSE_REQUEST. The enlarge
     * screen's result uses 13 as its result code, which differs from RESULT_OK, so it reaches the
     * else branch.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                //图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (int i = 0; i < selectList.size(); i++) {
                    // Above Android P, the path comes from getAndroidQToPath; on P and older,
                    // getPath is used.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        // Picks are appended after the existing photos, in the order the picker
                        // returns them.
                        photoPaths.add(selectList.get(i).getAndroidQToPath());
                    } else {
                        photoPaths.add(selectList.get(i).getPath());
                    }
                }
                showPhotos(photoPaths);
            }
        } else {
            if (resultCode == getRequestCode() && requestCode == getRequestCode()) {
                photoPaths.clear();
                // The list returned by the enlarge screen replaces the field's list entirely.
                photoPaths = data.getStringArrayListExtra("list");
                showPhotos(photoPaths);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the clicked view.
        switch (v.getId()) {
            case R.id.picker_layout:
                // 弹窗
                groupPickerPopup = new GroupPicker(this, this, getGroupNameView(), getGroupIdView(), arrowIcon);
                groupPickerPopup.showAt(pickerLayout);
                break;
            case R.id.photo:
                openGallery();
                break;

            case R.id.submit_button:
                // A null adapter, meaning crops never loaded, counts as an empty selection and
                // stops here before the button is disabled.
                crops = cropsAdapter == null ? "" : cropsAdapter.getSelectedNames();
                if (crops.equals("")) {
                    Toast.makeText(context, "作物不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // The button is disabled and the overlay shown before the asynchronous upload
                // starts; submitFarm's callbacks restore them or close the screen.
                getSubmitButton().setEnabled(false);
                getLoadingLayout().setVisibility(View.VISIBLE);
                // The picked photos are uploaded first; their server paths go in the photo field.
                PlotPhotos.upload(token, photoPaths, new PlotPhotos.Uploaded() {
                    @Override
                    public void onUploaded(String photos) {
                        submitFarm(photos);
                    }
                });
                break;

            case R.id.back_button:
                finish();
                break;

        }
    }

    private TextView getGroupNameView() {
        return groupNameView;
    }

    private TextView getGroupIdView() {
        return groupIdView;
    }

    /**
     * Holds the most recently created group picker.
     */
    private GroupPicker groupPickerPopup;


    private ConstraintLayout getLoadingLayout() {
        return loadingLayout;
    }

    private SharedPreferences.Editor getEditor() {
        return editor;
    }

    private EditText getOwnerNameEdit() {
        return ownerNameEdit;
    }

    private TextView getSubmitButton() {
        return submitButton;
    }

    private CropsAdapter getCropsAdapter() {
        return cropsAdapter;
    }

    private RecyclerView getCropsRecycler() {
        return cropsRecycler;
    }

    private EditText getNameEdit() {
        return nameEdit;
    }

    private EditText getRemarksEdit() {
        return remarksEdit;
    }

    private String getCrops() {
        return crops;
    }

    private void setCrops(String crops) {
        this.crops = crops;
    }

    private String getYears() {
        return years;
    }

    private void setYears(String years) {
        this.years = years;
    }

    private EditText getOwnerMobileEdit() {
        return ownerMobileEdit;
    }

    private String getFarmColor() {
        return farmColor;
    }

    private void setFarmColor(String farmColor) {
        this.farmColor = farmColor;
    }

    private List<Integer> getColorResIds() {
        return colorResIds;
    }

    private Context getAppContext() {
        return context;
    }

    private RecyclerView getColorRecycler() {
        return colorRecycler;
    }

    private ArrayList<String> getPhotoPaths() {
        return photoPaths;
    }

    private int getRequestCode() {
        return requestCode;
    }
}
