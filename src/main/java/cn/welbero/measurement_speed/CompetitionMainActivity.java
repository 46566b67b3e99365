/*
 * Drives a single check-in screen: it shows figures cached in the "measurement" SharedPreferences,
 * refreshes them from the competition-info endpoint, and lets the user attach up to three photos
 * and enter engine hours and oil before submitting. On load, initViews fills the views from the
 * cache and then fetches fresh data, which may move to a registration screen depending on the
 * returned status. Chosen photos come back through onActivityResult into photo1Path to photo3Path,
 * with pickTarget remembering which slot the gallery was opened for. Submitting validates the
 * inputs, then compresses and uploads each photo. Successful uploads are counted in uploadCount,
 * and the final record is sent only once the count reaches three, after which the cached count,
 * hours and oil figures are updated.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.platform.ImageEngineProvider;
import app.platform.MapUtils;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetCompetitionInfo;
import cn.welbero.measurement_speed.util.ApiSetCompetitionInfo;
import cn.welbero.measurement_speed.util.ApiSetImage;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every clickable view on the screen registers this activity as its listener, so a single onClick
 * branches on the view id.
 */
public class CompetitionMainActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout detailLayout;
    /**
     * Both fields hold the activity itself, so anonymous callbacks and helpers below can reach it
     * without writing CompetitionMainActivity.this.
     */
    public Context context = this;
    public Activity activity = this;
    /**
     * Value of the "class" intent extra; goBack treats null or empty as having no caller and
     * starts the home menu before finishing.
     */
    public String className;

    public RelativeLayout imageLayout1;
    public ImageView imageView1;
    public RelativeLayout imageLayout2;
    public ImageView imageView2;
    public EditText oilEdit;
    public TextView submitButton;
    public EditText hoursEdit;
    public ConstraintLayout loadingLayout;

    public ImageView preview1, preview2, preview3;

    /**
     * Local file paths for the three photo slots. An empty string means no photo has been chosen;
     * validateAndSubmit requires slots 1 and 2, while slot 3 may stay empty.
     */
    public String photo1Path = "", photo2Path = "", photo3Path = "";

    public RelativeLayout imageLayout3;
    public ImageView imageView3;

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String apiToken;

    public TextView machineInfoText;
    public TextView countText;
    public TextView areaText;
    public TextView workHourText;
    public TextView oilText;
    public TextView nameText;

    /**
     * Number of photo slots finished in the current submit. It is reset to 0 before uploads start
     * and compared with 3 in submitIfAllUploaded. The URL fields below are filled from each
     * successful upload response and sent in the final submit.
     */
    public int uploadCount = 0;
    public String image1Url = "";
    public String image2Url = "";
    public String image3Url = "";
    /**
     * Slot that the next gallery result goes into: 0, 1 or 2. onClick sets it just before calling
     * openGallery.
     */
    public int pickTarget;
    /**
     * Scratch values used while updating the cached totals after a successful submit.
     */
    public int count = 0;
    public double oilTotal = 0;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_main);

        new StatusBarHelper(activity)
                .setLightStatusBar();

        // All cached competition data and the API token live in this private preferences file. The
        // editor is shared by the fetch and submit paths, and each commits its own batch.
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = prefs.edit();
        apiToken = prefs.getString("api_token", "");
        Intent intent = getIntent();
        // goBack reads this extra to decide whether the home menu must be started.
        className = intent.getStringExtra("class");

        // initViews must run after setContentView and after prefs is set, because it looks up
        // views and calls refreshInfo, which reads prefs.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key is consumed and routed through goBack, so it behaves the same as
        // the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {

        // With no caller class recorded, the home menu is started first. Otherwise the activity
        // only finishes, which returns to whatever screen is beneath it.
        if (className == null || className.equals("")) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Requests the competition record for apiToken, caches its fields in preferences, and may
     * leave this screen for a registration step depending on the status. Network failures are
     * ignored, so the screen keeps showing the cached values.
     */
    public final void fetchCompetitionInfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        measureApi.fetchCompetitionInfo(apiToken)
                .enqueue(new Callback<ApiGetCompetitionInfo>() {
                    @Override
                    public void onResponse(Call<ApiGetCompetitionInfo> call, Response<ApiGetCompetitionInfo> response) {
                        // Only a non-null body with code 1 is processed; any other reply leaves
                        // the cache untouched.
                        if (response.body() != null && response.body().getCode() == 1) {

                            int competitionStatus = response.body().getData().getStatus();

                            editor
                                    .putInt("competition_main_status", competitionStatus);
                            editor
                                    .putString("competition_main_name", response.body().getData().getName());
                            editor
                                    .putString("competition_main_mobile", response.body().getData().getMobile());
                            editor
                                    .putString("competition_main_address", response.body().getData().getAddress());
                            editor
                                    .putString("competition_main_id_recommend", response.body().getData().getRecommend());


                            // Machine fields come from the first machine only, and only when the
                            // list is non-empty. When it is empty, earlier cached machine values
                            // stay in preferences because nothing removes them.
                            if (response.body().getData().getMachines() != null
                                    && response.body().getData().getMachines().size() > 0) {
                                editor
                                        .putString("competition_main_machine_name", response.body().getData().getMachines().get(0).getName());
                                editor
                                        .putString("competition_main_model", response.body().getData().getMachines().get(0).getModel());
                                editor
                                        .putString("competition_main_name_plate", response.body().getData().getMachines().get(0).getName_plate());
                                editor
                                        .putString("competition_main_image_machine", response.body().getData().getMachines().get(0).getImage_machine());
                                editor
                                        .putString("competition_main_image_license", response.body().getData().getMachines().get(0).getImage_license());
                                editor
                                        .putString("competition_main_image_work_hour", response.body().getData().getMachines().get(0).getImage_work_hour());
                                // The first machine's work hour becomes the baseline that
                                // validateAndSubmit requires new entries to exceed and that
                                // submitCompetitionInfo subtracts.
                                editor
                                        .putString("start_work_hour_local", response.body().getData().getMachines().get(0).getWork_hour());
                            }

                            editor
                                    .putString("competition_main_insurance_company", response.body().getData().getInsurance_company());
                            editor
                                    .putString("competition_main_policy_no", response.body().getData().getPolicy_no());

                            editor
                                    .putString("competition_main_machine_id", response.body().getData().getMachine_id());
                            // These keys hold the figures that refreshInfo displays, and
                            // submitCompetitionInfo rewrites three of them after each successful
                            // check-in.
                            editor
                                    .putString("end_work_hour_local", response.body().getData().getWork_hour());
                            editor
                                    .putString("count_local", response.body().getData().getCount());
                            editor
                                    .putString("area", response.body().getData().getArea());
                            editor
                                    .putString("oil_local", response.body().getData().getOil());

                            // commit writes synchronously, so refreshInfo below and any screen
                            // started next read the new values.
                            editor.commit();


                            // Status 1 opens the personal-details screen, and status 2 opens the
                            // machine screen with an empty "class" extra. Both redirects finish
                            // this activity; any other status stays here.
                            if (competitionStatus == 1) {
                                //去个人信息页
                                Intent intent = new Intent(context, CompetitionRegistrationPersonalActivity.class);
                                startActivity(intent);
                                finish();

                            } else if (competitionStatus == 2) {
                                //去录入机器页
                                Intent intent = new Intent(context, CompetitionRegistrationMachineActivity.class);
                                intent.putExtra("class", "");
                                startActivity(intent);
                                finish();
                            }

                            // This runs even after a redirect has called finish, updating the
                            // closing activity's views from the values just committed.
                            refreshInfo();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiGetCompetitionInfo> call, Throwable t) {
                    }
                });
    }

    /**
     * Re-encodes the image as JPEG, lowering quality in steps of 10 until the result is at most
     * 300 KB. It then writes the bytes under the camera directory's take_photo folder, using the
     * original file name.
     */
    public File compressImage(File imgFile) {

        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // For example, a 900 KB encoding at quality 100 is redone at 90, 80 and so on until it
        // fits. The lowest quality tried is 0, because the check below only stops the loop once
        // quality has fallen under 10, which gives at most eleven encodings.
        while ((baos.toByteArray().length / 1024) > 300) {  //循环判断如果压缩后图片是否大于300kb,大于继续压缩

            if (quality < 10) {
                break;
            }

            baos.reset();//重置baos即清空baos
            quality -= 10;//每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int compressedBytes = baos.toByteArray().length;

        }

        // The output takes the input's last path segment as its name, so a later photo with the
        // same name replaces the earlier compressed copy.
        String[] split = imgFile.toString().split("/");
        File file = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", split[split.length - 1]);
        FileOutputStream fos;
        // Write errors are only printed. The File is returned either way, so callers upload
        // whatever is at that path.
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Binds every view and registers onClick for the image slots, preview icons, submit, back,
     * detail and refresh controls. It also hides the loading overlay and the three preview icons
     * until they are needed.
     */
    public void initViews() {

        imageLayout1 = (RelativeLayout) findViewById(R.id.measurement_competition_main_image_layout_1);
        imageLayout1.setOnClickListener(this);
        imageView1 = (ImageView) findViewById(R.id.measurement_competition_main_image_view_1);


        imageLayout2 = (RelativeLayout) findViewById(R.id.measurement_competition_main_image_layout_2);
        imageLayout2.setOnClickListener(this);
        imageView2 = (ImageView) findViewById(R.id.measurement_competition_main_image_view_2);


        imageLayout3 = findViewById(R.id.measurement_competition_main_image_layout_3);
        imageLayout3.setOnClickListener(this);
        imageView3 = findViewById(R.id.measurement_competition_main_image_view_3);

        oilEdit = (EditText) findViewById(R.id.measurement_competition_main_oil_edit);
        hoursEdit = (EditText) findViewById(R.id.measurement_competition_main_hours_edit);
        loadingLayout = (ConstraintLayout) findViewById(R.id.measurement_competition_main_loading_layout);
        loadingLayout.setVisibility(View.GONE);

        // Each preview icon becomes visible only once its slot has a photo, which onActivityResult
        // handles.
        preview3 = findViewById(R.id.measurement_competition_main_image_delete_3);
        preview3.setOnClickListener(this);
        preview3.setVisibility(View.GONE);

        preview2 = findViewById(R.id.measurement_competition_main_image_delete_2);
        preview2.setOnClickListener(this);
        preview2.setVisibility(View.GONE);


        preview1 = findViewById(R.id.measurement_competition_main_image_delete_1);
        preview1.setOnClickListener(this);
        preview1.setVisibility(View.GONE);


        submitButton = (TextView) findViewById(R.id.measurement_competition_main_button);
        submitButton.setOnClickListener(this);

        ConstraintLayout backButton = findViewById(R.id.measurement_competition_main_back);
        backButton.setOnClickListener(this);

        detailLayout = findViewById(R.id.measurement_competition_main_detail_layout);
        detailLayout.setOnClickListener(this);
        machineInfoText = findViewById(R.id.measurement_competition_main_machine_info_text);
        countText = findViewById(R.id.measurement_competition_main_count_text);
        areaText = findViewById(R.id.measurement_competition_main_area_text);
        workHourText = findViewById(R.id.measurement_competition_main_work_hour_text);
        oilText = findViewById(R.id.measurement_competition_main_oil_text);

        LinearLayout refreshInfoButton = findViewById(R.id.measurement_competition_main_refresh_info_button);
        refreshInfoButton.setOnClickListener(this);

        nameText = findViewById(R.id.measurement_competition_main_name_text);

        // Cached values are shown first; the network fetch then replaces them when it succeeds.
        refreshInfo();
        fetchCompetitionInfo();
    }

    /**
     * Copies cached values into the text views. Numeric fields default to "0" and the name and
     * machine fields default to an empty string when nothing is cached yet.
     */
    public void refreshInfo() {

        String countStr = prefs.getString("count_local", "0");
        countText.setText(countStr);

        String workHourStr = prefs.getString("end_work_hour_local", "0");
        workHourText.setText(workHourStr);

        String oilStr = prefs.getString("oil_local", "0");
        oilText.setText(oilStr);


        String nameStr = prefs.getString("competition_main_name", "");
        nameText.setText(nameStr);

        String areaStr = prefs.getString("area", "0");
        areaText.setText(areaStr);

        String machineInfoStr = prefs.getString("competition_main_machine_name", "");
        String modelStr = prefs.getString("competition_main_model", "");
        // Machine name and model are shown on two lines, separated by a newline.
        machineInfoText.setText(machineInfoStr + "\n" + modelStr);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two result paths fill the same slots. Result code 99 carries a path in the "fileName"
        // extra and uses request codes 11, 22 and 33 to pick the slot, while RESULT_OK from the
        // picker relies on pickTarget.
        if (resultCode == 99) {

            // This branch expects a non-null Intent that carries the "fileName" extra.
            String fileName = data.getStringExtra("fileName");

            if (requestCode == 11) {
                photo1Path = fileName;
                Glide.with(context)
                        .load(fileName)
                        .into(imageView1);

                preview1.setVisibility(View.VISIBLE);
            } else if (requestCode == 22) {
                photo2Path = fileName;
                Glide.with(context)
                        .load(fileName)
                        .into(imageView2);

                preview2.setVisibility(View.VISIBLE);
            } else if (requestCode == 33) {
                photo3Path = fileName;
                Glide.with(context)
                        .load(fileName)
                        .into(imageView3);
                preview3.setVisibility(View.VISIBLE);
            }

        } else if (resultCode == RESULT_OK) {
            // openGallery caps the selection at one image, so only the first entry is read.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                String path = "";
                // Above Android P, meaning API 29 and later, the library's Android Q path is used
                // in place of the plain path.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                    path = selectList.get(0).getAndroidQToPath();
                } else {
                    path = selectList.get(0).getPath();
                }


                // pickTarget still holds the slot index stored by onClick before the picker
                // opened.
                if (pickTarget == 0) {
                    photo1Path = path;
                    preview1.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(path)
                            .into(imageView1);

                } else if (pickTarget == 1) {
                    photo2Path = path;
                    preview2.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(path)
                            .into(imageView2);
                } else if (pickTarget == 2) {
                    photo3Path = path;
                    preview3.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(path)
                            .into(imageView3);
                }
            }
        }
    }

    /**
     * Each registered view arrives here, and the id decides the action.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            // Opens the enlarge screen on this slot's single photo at position 0, with "boolean"
            // set to false and request code 13. The icon is only visible once the slot has a path,
            // so the list holds that path.
            case R.id.measurement_competition_main_image_delete_1:
                Intent intent = new Intent(context, ImageEnlargeActivity.class);
                ArrayList<String> photoList = new ArrayList<>();
                photoList.add(photo1Path);
                intent.putStringArrayListExtra("list", photoList);
                intent.putExtra("position", 0);
                intent.putExtra("boolean", false);
                intent.putExtra("requestCode", 13);
                if (photoList.size() > 0) {
                    startActivityForResult(intent, 13);
                }
                break;

            case R.id.measurement_competition_main_image_delete_2:
                intent = new Intent(context, ImageEnlargeActivity.class);
                photoList = new ArrayList<>();
                photoList.add(photo2Path);
                intent.putStringArrayListExtra("list", photoList);
                intent.putExtra("position", 0);
                intent.putExtra("boolean", false);
                intent.putExtra("requestCode", 13);
                if (photoList.size() > 0) {
                    startActivityForResult(intent, 13);
                }
                break;

            case R.id.measurement_competition_main_image_delete_3:
                intent = new Intent(context, ImageEnlargeActivity.class);
                photoList = new ArrayList<>();
                photoList.add(photo3Path);
                intent.putStringArrayListExtra("list", photoList);
                intent.putExtra("position", 0);
                intent.putExtra("boolean", false);
                intent.putExtra("requestCode", 13);
                if (photoList.size() > 0) {
                    startActivityForResult(intent, 13);
                }
                break;

            // The slot index is stored before the picker opens, because onActivityResult only
            // learns the slot from pickTarget.
            case R.id.measurement_competition_main_image_layout_1:
                pickTarget = 0;
                openGallery();
                break;

            case R.id.measurement_competition_main_image_layout_2:
                pickTarget = 1;
                openGallery();


                break;

            case R.id.measurement_competition_main_image_layout_3:
                pickTarget = 2;
                openGallery();
                break;

            case R.id.measurement_competition_main_button:

                // The overlay is shown first. Validation is then queued back onto the main thread
                // through a short-lived thread, so validateAndSubmit and all of its view access
                // still run on the UI thread, after this click handler returns.
                loadingLayout.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                validateAndSubmit();
                            }
                        });
                    }
                }).start();


                break;

            case R.id.measurement_competition_main_back:
                goBack();
                break;

            case R.id.measurement_competition_main_refresh_info_button:
                // Opens the machine screen with this class name in the "class" extra, unlike the
                // redirect in fetchCompetitionInfo, which passes an empty string.
                Intent machineIntent = new Intent(context, CompetitionRegistrationMachineActivity.class);
                machineIntent.putExtra("class", "CompetitionMainActivity");
                startActivity(machineIntent);
                break;

            default:
                break;
        }

    }

    /**
     * Opens the image picker in multiple mode with a limit of one image and a camera entry.
     * Results return to onActivityResult with PictureConfig.CHOOSE_REQUEST.
     */
    public void openGallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.getEngine())
                .selectionMode(PictureConfig.MULTIPLE)
                .isPageStrategy(false)
                .isWeChatStyle(true)
                .isCamera(true)
                .maxSelectNum(1)/* 最大图片选择数量 */
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Checks the inputs in this order: photo 1, photo 2, non-empty hours, hours that parse to a
     * non-zero number, then hours above the cached baseline. Each failure shows a toast, hides the
     * overlay and returns; success starts the three uploads.
     */
    public void validateAndSubmit() {

        String hours = hoursEdit.getText().toString().trim();
        double hoursDouble = 0;
        if (hours != null && hours.length() > 0) {
            // Text that does not parse as a number, such as "1,5" or "abc", is treated as 0.
            try {
                hoursDouble = Double.valueOf(hours);
            } catch (NumberFormatException e) {
                hoursDouble = 0;
            }
        }

        if (photo1Path.equals("")) {

            Toast.makeText(context, "请上传作业照片", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
            return;
        } else if (photo2Path.equals("")) {

            Toast.makeText(context, "请上传发动机当前工作小时照片", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
            return;
        } else if (hours.equals("")) {

            Toast.makeText(context, "请填写发动机当前工作小时数", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
            return;
        } else if (hoursDouble == 0) {
            Toast.makeText(context, "请输发动机正确的当前工作小时数", Toast.LENGTH_LONG).show();
            loadingLayout.setVisibility(View.GONE);
            return;
        } else {

            String currentHour = hoursEdit.getText().toString().trim();
            String startWorkHour = prefs.getString("start_work_hour_local", "0");
            String endWorkHour = prefs.getString("end_work_hour_local", "0");
            // This parse cannot fail, since the branch above already parsed the same trimmed text
            // to a non-zero value.
            double current = Double.valueOf(currentHour);
            double start = Double.valueOf(startWorkHour);
            //判断 提交的工作小时 是否大于1次 如果大于再正常提交
            if (current > start) {

                // Blocks repeat submits while uploads run. It is made clickable again when an
                // upload fails or returns a non-"1" code, or when the final submit responds or fails.
                submitButton.setClickable(false);

                // uploadCount is reset here because each of the three uploads adds one when it is
                // done. An empty slot 3 counts at once, synchronously, before any network callback
                // can arrive.
                uploadCount = 0;
                uploadPhoto1(new File(photo1Path));
                uploadPhoto2(new File(photo2Path));
                uploadPhoto3(new File(photo3Path));

            } else {
                submitButton.setClickable(true);
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(context, "当前工作小时数需要大于第一次小时数", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Same as uploadPhoto1 but for slot 3. A path that is not a file still counts toward the
     * total, so an empty third slot does not stop the submission.
     */
    public void uploadPhoto3(File file) {
        if (file.isFile()) {

            File outFile = compressImage(file);

            // The token is sent as a form field alongside the image part.
            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", apiToken);
            //4、创建MultipartBody.Part  参数：参数名；图片名；RequestBody
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), outFile);
            // The part carries the compressed bytes but keeps the original file's name.
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

            //2、创建retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);
            measureApi.uploadImage(tokenPart,
                    imagePart
            )
                    .enqueue(new Callback<ApiSetImage>() {
                        @Override
                        public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {

                            // Only code "1" counts as success; the returned image URL is kept for
                            // the final submit.
                            if (response.body().getCode().equals("1")) {


                                uploadCount++;
                                image3Url = response.body().getData().getImage();

                                // Whichever of the three uploads finishes last triggers the final
                                // submit.
                                submitIfAllUploaded();
                            } else {
                                showUploadFailed();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiSetImage> call, Throwable t) {
                            showUploadFailed();
                        }
                    });
        } else {
            uploadCount++;
        }

    }

    /**
     * Compresses and uploads the slot-1 photo. Unlike slot 3 there is no else branch, so this
     * upload must succeed for uploadCount to reach 3; validateAndSubmit has already required a
     * non-empty path.
     */
    public void uploadPhoto1(File file) {
        if (file.isFile()) {

            File outFile = compressImage(file);


            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", apiToken);

            //4、创建MultipartBody.Part  参数：参数名；图片名；RequestBody
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), outFile);
            // The form field is named "image" and reuses the source file's name, as in the other
            // two upload methods.
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

            //2、创建retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);
            measureApi.uploadImage(tokenPart,
                    imagePart
            )
                    .enqueue(new Callback<ApiSetImage>() {
                        @Override
                        public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {

                            if (response.body().getCode().equals("1")) {

                                uploadCount++;
                                image1Url = response.body().getData().getImage();

                                submitIfAllUploaded();
                            } else {
                                showUploadFailed();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiSetImage> call, Throwable t) {
                            showUploadFailed();
                        }
                    });
        }

    }

    /**
     * Same flow as uploadPhoto1 for slot 2, storing its URL in image2Url.
     */
    public void uploadPhoto2(File file) {
        if (file.isFile()) {

            File outFile = compressImage(file);

            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", apiToken);

            //4、创建MultipartBody.Part  参数：参数名；图片名；RequestBody
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), outFile);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

            //2、创建retrofit对象
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);
            measureApi.uploadImage(tokenPart,
                    imagePart
            )
                    .enqueue(new Callback<ApiSetImage>() {
                        @Override
                        public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {

                            if (response.body().getCode().equals("1")) {

                                uploadCount++;
                                image2Url = response.body().getData().getImage();

                                submitIfAllUploaded();
                            } else {
                                showUploadFailed();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiSetImage> call, Throwable t) {
                            showUploadFailed();
                        }
                    });
        }

    }

    /**
     * Shared failure path for all uploads: it re-enables submit, hides the overlay and shows a
     * toast. If several uploads fail, each one shows the toast again.
     */
    private void showUploadFailed() {
        submitButton.setClickable(true);
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(context, "图片上传失败", Toast.LENGTH_LONG).show();
    }

    /**
     * Retrofit delivers callbacks on the Android main thread, so uploadCount is updated and
     * compared there without concurrent access.
     */
    public void submitIfAllUploaded() {
        if (uploadCount == 3) {
            submitCompetitionInfo();
        }
    }

    /**
     * Sends the hours, oil, three image URLs and the cached machine id, with "0" as the default
     * id. On code 1 it updates the local counters and shows a confirmation dialog whose button
     * returns through goBack.
     */
    public void submitCompetitionInfo() {

        String machineId = prefs.getString("competition_main_machine_id", "0");
        String workHour = hoursEdit.getText().toString().trim();
        String oil = oilEdit.getText().toString().trim();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        measureApi.submitCompetitionInfo(apiToken,
                workHour,
                oil,
                image1Url,
                image2Url,
                image3Url,
                machineId
        )
                .enqueue(new Callback<ApiSetCompetitionInfo>() {
                    @Override
                    public void onResponse(Call<ApiSetCompetitionInfo> call, Response<ApiSetCompetitionInfo> response) {

                        // Overlay and button are restored before the code is checked, so a reply
                        // other than 1 leaves the form ready for another try without any message.
                        loadingLayout.setVisibility(View.GONE);
                        submitButton.setClickable(true);

                        if (response.body().getCode() == 1) {

                            String countStr = prefs.getString("count_local", "0");
                            String oilStr = prefs.getString("oil_local", "0");

                            // For example, a count_local of "4" is stored back as "5".
                            count = Integer.valueOf(countStr);
                            count = count + 1;

                            editor
                                    .putString("count_local", count + "");

                            String startWorkHour = prefs.getString("start_work_hour_local", "0");
                            // The stored hour figure is the entered reading minus the baseline,
                            // not a running sum: a baseline of "120" and an entry of "135.5" store
                            // "15.5".
                            double endWorkHour = Double.valueOf(workHour) - Double.valueOf(startWorkHour);
                            editor
                                    .putString("end_work_hour_local", endWorkHour + "");

                            // An empty oil field adds 0. Oil is otherwise accumulated, so a cached
                            // "10.0" plus an entered "2.5" stores "12.5".
                            String oilInput = oilEdit.getText().toString().trim();
                            if (oilInput.equals("")) {
                                oilInput = "0";
                            }


                            oilTotal = Double.valueOf(oilStr) + Double.valueOf(oilInput);
                            editor
                                    .putString("oil_local", oilTotal + "");
                            // The new totals are committed before the dialog appears, so goBack
                            // and any later refreshInfo see them.
                            editor.commit();


                            // The dialog reuses a shared layout, hiding its content text and input
                            // line so that only the title and the single button show.
                            DialogHelper f_dialog = new DialogHelper(context);
                            View v = f_dialog.showDialog(R.layout.common_dialog_layout,
                                    R.style.CustomAlertDialogStyle,
                                    Gravity.CENTER,
                                    R.style.PopupAnimation,
                                    false);
                            TextView titleText = v.findViewById(R.id.e_common_dialog_title);
                            titleText.setGravity(Gravity.CENTER);
                            titleText.setText("打卡成功");
                            TextView contentText = v.findViewById(R.id.e_common_dialog_content);
                            contentText.setVisibility(View.GONE);
                            View editTextLine = v.findViewById(R.id.e_common_dialog_edittext_line);
                            editTextLine.setVisibility(View.GONE);

                            TextView button = v.findViewById(R.id.e_common_dialog_all_button);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    f_dialog.dismiss();
                                    // Closing the dialog leaves the screen through the same
                                    // caller-dependent path as the back button.
                                    goBack();
                                }
                            });

                        }
                    }

                    @Override
                    public void onFailure(Call<ApiSetCompetitionInfo> call, Throwable t) {
                        // On a network failure the form is simply re-enabled, and no toast is
                        // shown.
                        loadingLayout.setVisibility(View.GONE);
                        submitButton.setClickable(true);
                    }
                });
    }
}
