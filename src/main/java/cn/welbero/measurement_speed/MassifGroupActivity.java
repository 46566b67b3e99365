/*
 * Collects a field group's details (name, remarks, owner name and mobile, a color, crops, a
 * cropping cycle and up to nine photos) and hands them back to the launching screen as intent
 * extras. onCreate wires the views and lists, prefills the owner fields from the launching intent,
 * builds the cycle options right away and requests the crop list from the server asynchronously,
 * so the crops adapter exists only after that call succeeds. Photo paths pile up in imagePaths
 * from the gallery picker and are replaced when the enlarge screen returns an edited list;
 * showImages redraws them and shrinks the picker quota. Confirm returns result code 36 only when
 * the selected crop names are non-empty, while cancel and back both return 39 with an empty
 * intent.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.GroupPicker;
import app.map.ui.ResourceIdList;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImageEngineProvider;

import cn.welbero.measurement_speed.adapter.CropYearAdapter;
import cn.welbero.measurement_speed.adapter.CropsAdapter;
import cn.welbero.measurement_speed.adapter.DialogMassGroupAdapter;
import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.tool.GridLayoutItemDecorain;
import cn.welbero.measurement_speed.util.ApiGetCrops;
import cn.welbero.measurement_speed.util.Crop;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implementing OnClickListener lets one onClick switch on the view ID for the confirm, cancel,
 * group box and photo icon views.
 */
public class MassifGroupActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView btnOk, labelText;
    public ConstraintLayout cropLayout;//分组布局(点击)
    public GroupPicker pickerHelper;
    public RecyclerView imagesRecycler, cropsRecycler, yearRecycler;//图片会展示列表(横)，作物选择列表(竖)，年信息选择
    public TextView groupIdText;
    public EditText nameEdit;
    public ImageView groupIcon;
    public Context context = this;
    public Activity activity = this;
    /**
     * Remaining gallery quota: it starts at 9 and showImages resets it to 9 minus the photos
     * already held, so 3 photos leave 6.
     */
    public int maxSelectNum = 9;
    /**
     * String resource ID of the chosen color; getString turns it into its string value when the
     * result is built.
     */
    public Integer farmColorId;
    public CropsAdapter cropsAdapter;
    public CropYearAdapter yearAdapter;
    /**
     * Shared by the gallery result, the enlarge-screen result and the image adapter, and returned
     * under "image_list".
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    public List<Crop> crops;

    /**
     * Used both as the request code for the enlarge screen and as the result code expected back
     * from it.
     */
    public int requestCode = 17;
    public EditText ownerNameEdit,ownerMobileEdit,remarksEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_massif_group);
        new ActivityHelper(context, activity);
        new StatusBarHelper(this).setLightStatusBar();
        btnOk = (TextView) findViewById(R.id.dialog_massgroup_ok_edit);
        btnOk.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.dialog_massgroup_name_edit);
        cropLayout = (ConstraintLayout) findViewById(R.id.layout_dialog_groupname_box);
        cropLayout.setOnClickListener(this);
        labelText = (TextView) findViewById(R.id.dialog_furrow_group_title);
        groupIdText = (TextView) findViewById(R.id.dialog_furrow_group_id);
        remarksEdit = (EditText) findViewById(R.id.dialog_massgroup_comment_edit);

        ownerNameEdit = (EditText) findViewById(R.id.dialog_massgroup_owner_et);
        ownerMobileEdit = (EditText) findViewById(R.id.dialog_massgroup_mobile_et);
//图片选择
        imagesRecycler = (RecyclerView) findViewById(R.id.dialog_massgroup_pics_list);
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        imagesRecycler.setLayoutManager(manager);
        findViewById(R.id.dialog_massgroup_pics_icon).setOnClickListener(this);
        final RecyclerView colorsRecycler = (RecyclerView) findViewById(R.id.dialog_mass_colors_list);
        manager = new LinearLayoutManager(this.context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        colorsRecycler.setLayoutManager(manager);
        final List<Integer> resourceIds = new ResourceIdList().buildResourceIds();
        // The first color is the default until the user picks another; get(0) needs the list to be
        // non-empty.
        this.farmColorId = resourceIds.get(0);
        DialogMassGroupAdapter colorAdapter = new DialogMassGroupAdapter(resourceIds, this.context,"");
        colorsRecycler.setAdapter(colorAdapter);
        colorAdapter.setListener(new DialogMassGroupAdapter.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(int position) {
                // The adapter position indexes the same resourceIds list that the adapter was
                // built from.
                farmColorId = resourceIds.get(position);
            }
        });

        cropsRecycler = (RecyclerView)findViewById(R.id.dialog_mass_cropname_rv);
        GridLayoutManager cropsLayoutManager = new GridLayoutManager(this.context,4);
        cropsLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The decoration gets the same column count of 4 as the grid layout manager.
        cropsRecycler.addItemDecoration(new GridLayoutItemDecorain(4, 20, 10));
        cropsRecycler.setLayoutManager(cropsLayoutManager);

        yearRecycler = (RecyclerView)findViewById(R.id.dialog_furrow_year_rv);
        GridLayoutManager yearLayoutManager = new GridLayoutManager(this.context,4);
        yearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        yearRecycler.addItemDecoration(new GridLayoutItemDecorain(4, 20, 10));
        yearRecycler.setLayoutManager(yearLayoutManager);


        final TextView countText = (TextView) findViewById(R.id.dialog_massgroup_comment_count);
        remarksEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the trimmed length, so typing "  ab " displays 2/200.
                countText.setText(s.toString().trim().length() + "/200");
            }
        });
        groupIcon = (ImageView) findViewById(R.id.dialog_massgroup_group_icon);
        cancelLayout = findViewById(R.id.layout_dialog_massgroup_cancel_box);
        cancelLayout.setOnClickListener(this);
        //分组选择
        pickerHelper = new GroupPicker(
                this,
                this,
                labelText,//分组名字
                groupIdText,//分组ID

                groupIcon
        );
        Intent intent = getIntent();
        intent.getStringExtra("price");
        // Missing extras yield null for these values.
        String name = intent.getStringExtra("name");
        String mobile = intent.getStringExtra("mobile");
        ownerNameEdit.setText(name);
        ownerMobileEdit.setText(mobile);
        // loadCrops returns before any crops arrive, while loadYears sets yearAdapter
        // synchronously, so the year list is ready before the user can tap confirm.
        loadCrops();
        loadYears();
    }
    public ConstraintLayout cancelLayout;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_massgroup_pics_icon:
                openGallery();
                break;
            case R.id.layout_dialog_groupname_box:
                pickerHelper.showAt(cropLayout);
                break;
            case R.id.dialog_massgroup_ok_edit:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("stringGroupID", groupIdText.getText().toString().trim());
                resultIntent.putExtra("stringEitetextName", nameEdit.getText().toString().trim());
                resultIntent.putExtra("stringEdittextRemarks", remarksEdit.getText().toString().trim());
                resultIntent.putExtra("owner_name",ownerNameEdit.getText().toString().trim());
                resultIntent.putExtra("owner_mobile",ownerMobileEdit.getText().toString().trim());
                // farmColorId holds the first color or the last one picked, so it is never null
                // here.
                resultIntent.putExtra("farm_color",context.getString(farmColorId));
                // 作物列表尚未加载时视为未选择作物
                String crop = cropsAdapter != null ? cropsAdapter.getSelectedNames() : "";
                resultIntent.putExtra("crop",crop);
                // yearAdapter is always set by loadYears in onCreate, unlike cropsAdapter.
                resultIntent.putExtra("year",yearAdapter.getSelectedNames());
//返回值返回图片选择的列表
                resultIntent.putStringArrayListExtra("image_list", imagePaths);
                if (!crop.equals("")){
                    // Disabling the button stops a second tap from setting the result again before
                    // finish takes effect.
                    btnOk.setClickable(false);
                    setResult(36, resultIntent);
                    finish();
                }else{
                    Toast.makeText(context, "作物不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.layout_dialog_massgroup_cancel_box:
                // Cancel and back share result code 39 with no extras, so the caller can tell them
                // apart from a confirm (36).
                cancelLayout.setClickable(false);
                setResult(39, new Intent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                cancelLayout.setClickable(false);
                //返回跳转界面
                setResult(39, new Intent());
                finish();
                // Returning true consumes the back key so the default back handling does not also
                // run; other keys go to the superclass.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 加载年份
    public final void loadYears(){
        // Four fixed cycle options, each with an empty second field.
        List<Crop> list = new ArrayList<>();
        list.add(new Crop("一年一熟",""));
        list.add(new Crop("一年两熟",""));
        list.add(new Crop("一年三熟",""));
        list.add(new Crop("两年三熟",""));
        yearAdapter = new CropYearAdapter(context,list);
        yearRecycler.setAdapter(yearAdapter);
    }
    /**
     * Fetches the crop list with the stored token and builds the crops grid only on a usable
     * reply.
     */
    public final void loadCrops() {
        crops = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // The token is read from the "measurement" preferences and is null if it was never stored.
        String apiToken = prefs.getString("api_token", null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi api=retrofit.create(MeasureApi.class);
        Call<ApiGetCrops> call = api.fetchCrops(apiToken);
        call.enqueue(new Callback<ApiGetCrops>() {
            @Override
            public void onResponse(Call<ApiGetCrops> call, Response<ApiGetCrops> response) {
                // Only a body with code 1 and a non-empty data list is used; otherwise
                // cropsAdapter stays null and confirm treats the crop as empty.
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() != 0) {
                        // Clearing first keeps the list from repeating if it is filled again; each
                        // entry becomes a Crop of its name and ID.
                        crops.clear();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            crops.add(new Crop(response.body().getData().get(i).getName(), response.body().getData().get(i).getId()));
                        }

                        // Retrofit delivers this callback on the Android main thread, so the
                        // adapter can be attached here.
                        cropsAdapter = new CropsAdapter(context, crops);
                        cropsRecycler.setAdapter(cropsAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetCrops> call, Throwable throwable) {
            }
        });
    }

    /**
     * Opens the image picker in multi-select mode with a camera button, capped at maxSelectNum,
     * and its result arrives under CHOOSE_REQUEST.
     */
    public void openGallery() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.getInstance())
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isPageStrategy(false)// 是否开启分页策略
                .isWeChatStyle(true)
                .isCamera(true)// 显示拍照按钮
                .maxSelectNum(this.maxSelectNum)// 最大图片选择数量
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two results arrive here: the picker's RESULT_OK, and the enlarge screen answering
        // request 17 with result code 17.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < list.size(); i++){
                        // Above Android P the picker's Q-specific path is used; older versions use
                        // the plain path.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                            // Paths are appended, so repeated picks add to the photos already
                            // chosen.
                            imagePaths.add(list.get(i).getAndroidQToPath());
                        }else{
                            imagePaths.add(list.get(i).getPath());
                        }
                    }
                    showImages(imagePaths);
                    break;
            }
        }else if (resultCode == this.requestCode && requestCode == this.requestCode){
            // The enlarge screen's list under "list" replaces the current paths entirely.
            imagePaths.clear();
            imagePaths = data.getStringArrayListExtra("list");
            showImages(imagePaths);
        }
    }
    public void showImages(ArrayList<String> paths){
        // With 4 paths the picker may add 5 more.
        this.maxSelectNum = 9 - paths.size();
        // A new adapter is built on every call, so the list always reflects the paths passed in.
        ParcelsEditingAdapter imageAdapter = new ParcelsEditingAdapter(this.activity, paths, this.context, "https://service.example",true);
        this.imagesRecycler.setAdapter(imageAdapter);
        imageAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent(context, ImageEnlargeActivity.class);
                // The current paths go to the enlarge screen, which returns the edited list under
                // "list" and result code 17.
                intent.putStringArrayListExtra("list", paths);
                intent.putExtra("position", pos);
                intent.putExtra("boolean",true);
                intent.putExtra("requestCode",requestCode);
                startActivityForResult(intent, requestCode);
            }
        });
    }
}
