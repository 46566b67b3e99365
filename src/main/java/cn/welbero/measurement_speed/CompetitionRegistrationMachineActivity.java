/*
 * Runs a form screen for registering a machine for a competition: the user picks a machine type
 * from a list kept in preferences, fills text fields, chooses an insurer, and supplies three
 * photos, either from a gallery picker or from another screen's result. On submit, the fields are
 * checked, then each photo that only has a local path is compressed and uploaded. Photos that
 * already have a server path count at once. The shared counter pendingUploads is raised by each
 * finished upload, and at exactly three the form is posted. A successful post clears the saved
 * draft in preferences and offers a dialog leading to the competition main screen. On start, a
 * saved draft is restored when the launching intent carries an empty "class" extra; its photos are
 * shown from a local take_photo cache if present, otherwise fetched from the server and cached.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.platform.ImageEngineProvider;
import app.platform.MapUtils;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.Address3Adapter;
import cn.welbero.measurement_speed.util.ApiSetCompetitionMachine;
import cn.welbero.measurement_speed.util.ApiSetImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
 * Registered as the click listener for the back logo, selectors, photo pickers, previews and the
 * submit button; onClick dispatches on the view id.
 */
public class CompetitionRegistrationMachineActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView submitButton;

    /**
     * Server-side image paths, set from an upload response or restored from saved preferences; an
     * empty string means no uploaded image yet, and these are the values sent in the final
     * submission.
     */
    public String machinePhotoUrl = "";
    public String licensePhotoUrl = "";
    public String workHourPhotoUrl = "";

    /**
     * Filled in onCreate by splitting a comma-separated preference; the picker dialog lists these
     * and indexes into them by position.
     */
    public List<String> machineTypes;
    /**
     * Stays empty until a type is picked or restored; submit refuses to continue while it is
     * empty.
     */
    public String machineType = "";
    public TextView machineTypeText;
    public EditText plateNumberInput;
    public EditText brandModelInput;
    public EditText workHoursInput;

    public ConstraintLayout loadingLayout;

    public RelativeLayout workHourPhotoLayout;
    public ImageView workHourPhotoImage;
    public ImageView workHourPreviewButton;

    public EditText insuranceCompanyInput;
    public TextView insuranceCompanyButton;
    public EditText policyNoInput;

    public ImageView machinePhotoImage;
    public ImageView licensePhotoImage;

    /**
     * Paths of photos chosen on this screen and not yet uploaded; when non-empty they take
     * priority over the matching URL field, both for upload in submit and for the preview buttons.
     */
    public String localMachinePhoto = "";
    public String localLicensePhoto = "";
    public String localWorkHourPhoto = "";

    /**
     * Counts photos that are ready on the server. Each one with a stored URL adds one in submit,
     * and each successful upload adds one in its callback. checkUploadsDone posts the form only
     * when it equals 3. It is reset to 0 by showResultDialog and by any submission response.
     */
    public int pendingUploads = 0;

    /**
     * Both point at this instance (set in the constructor) so anonymous listeners and the static
     * accessors can reach a Context and an Activity.
     */
    public Context context;
    public Activity activity;
    /**
     * Taken from the "class" intent extra; null or empty makes goBack open the home menu before
     * finishing, and exactly empty triggers draft restore in onCreate.
     */
    public String originClass = "";

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public String apiToken;

    /**
     * Last path returned by the gallery picker; copied into the slot chosen by photoPickerType.
     */
    public String selectedPhotoPath;
    public TextView machineTypeSelector;

    public ImageView machinePhotoPreviewButton;
    public ImageView licensePhotoPreviewButton;

    /**
     * Which photo slot the next gallery result fills: 0 machine photo, 1 license photo, 2
     * work-hour photo; set by the picker click just before the gallery opens.
     */
    public int photoPickerType;

    /**
     * Assigning context and activity here makes them non-null before onCreate runs.
     */
    public CompetitionRegistrationMachineActivity() {
        context = this;
        activity = this;
    }

    /**
     * With no origin screen recorded, the home menu is started first so finishing does not leave
     * the user with nothing behind; otherwise finishing simply returns to the caller.
     */
    public void goBack() {

        if (originClass == null || originClass.equals("")) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shows a bottom dialog with only the message and a confirm button. Resetting pendingUploads
     * here means a later submit counts its three photos from zero. When goToMain is true,
     * confirming records "competition_main" in preferences, commits, opens the main screen and
     * finishes this one.
     */
    public void showResultDialog(String text, final boolean goToMain) {
        pendingUploads = 0;
        final DialogHelper dialog = new DialogHelper(context);
        View dialogLayout = dialog.showDialog(R.layout.dialog_base, R.style.app_dialog, Gravity.BOTTOM, R.string.dialog_message_default, false);
        ((TextView) dialogLayout.findViewById(R.id.dialog_info_text)).setText(text);
        dialogLayout.findViewById(R.id.dialog_title_text).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.title_ruler).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.dialog_sure_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (goToMain){
                    // getPrefsEditor returns the single editor created in onCreate, so the put
                    // here and the commit on the next line act on the same editor.
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main", "CompetitionMainActivity");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).commit();

                    Intent intent = new Intent(getContext(CompetitionRegistrationMachineActivity.this), CompetitionMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

//    压缩图片
    public File compressImage(File file) {
        // Re-encodes as JPEG, lowering quality in steps of 10 while the result exceeds 1000 KB by
        // integer division. For example, 1,025,024 bytes gives 1001 and triggers another pass,
        // while 1,024,000 gives exactly 1000 and stops. Quality runs 100, 90, ... down to 0; the
        // loop breaks only once quality is already below 10, so a 0-quality pass is the last one
        // tried.
        Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
        while (bos.toByteArray().length / 1024 > 1000) {
            if (options < 10){
                break;
            }
            bos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
            int compressSize = bos.toByteArray().length;
        }

        // The destination keeps the source's file name, taken as the text after its last "/",
        // inside the take_photo folder. A source that already lives there is overwritten by its
        // compressed copy.
        String[] filenameArray = file.toString().split("/");

        File destFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", filenameArray[filenameArray.length - 1]);

        // Write errors are only printed; destFile is returned either way, so a failed write still
        // hands the caller a path that may be missing or stale.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return destFile;
    }

    /**
     * Reuses the three-level selector dialog with only the first list shown. Choosing a row closes
     * the dialog, stores the type, shows it, and switches the text to the dark "filled" color used
     * elsewhere.
     */
    public void showMachineTypePicker() {
        final DialogHelper dialogHelper = new DialogHelper(context);
        View dialogLayout = dialogHelper.showDialog(R.layout.dialog_selector, R.style.app_dialog, Gravity.BOTTOM, R.string.dialog_message_default, false);
        dialogLayout.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHelper.dismiss();
            }
        });

        RecyclerView levelRecyclerView = dialogLayout.findViewById(R.id.level1_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        levelRecyclerView.setLayoutManager(layoutManager);

        // The other two list levels are hidden because machine types form a single flat list.
        dialogLayout.findViewById(R.id.level2_recyclerView).setVisibility(View.GONE);
        dialogLayout.findViewById(R.id.level3_recyclerView).setVisibility(View.GONE);

        final Address3Adapter adapter = new Address3Adapter(context, machineTypes);
        levelRecyclerView.setAdapter(adapter);
        adapter.setListener(new Address3Adapter.OnItemSelectListener() {
            @Override
            public void onSelect(int position) {
                dialogHelper.dismiss();
                // Setting machineType here is what lets submit's first check pass;
                // submitRegistration itself reads the text view.
                machineType = machineTypes.get(position);
                machineTypeText.setText(machineType);
                machineTypeText.setTextColor(Color.parseColor("#ff333333"));
            }

        });

    }

    /**
     * The chosen image comes back through onActivityResult under CHOOSE_REQUEST. Since at most one
     * image may be selected, only the first entry of the result list is used there.
     */
    public void openGalleryPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage()) // 加载图片
                .loadImageEngine(ImageEngineProvider.createEngine()) // 加载引擎
                .selectionMode(PictureConfig.MULTIPLE) // 单选or多选
                .isPageStrategy(false) // false->原生获取全部模式
                .isWeChatStyle(true) // 微信风格
                .isCamera(true) // 显示相机
                .maxSelectNum(1) // 最大选择图片数量
                .forResult(PictureConfig.CHOOSE_REQUEST); // 跳转结果回调码
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast. For example,
     * work hours "0" or "0.0" pass the empty check but parse to 0 and hit the zero check. Each
     * photo is satisfied by either a local path or an already uploaded URL. Only when all checks
     * pass does it show the loading layout and start the uploads.
     */
    public void submit() {
        String workHoursStr = "" + workHoursInput.getText().toString().trim();
        double workHours = 0;
        if (workHoursStr != null && workHoursStr.length() > 0) {
            workHours = Double.valueOf(workHoursStr);
        }

        if (machineType.equals("")) {
            Toast.makeText(context, "请选择农机类型", Toast.LENGTH_LONG).show();
        } else if (plateNumberInput.getText().toString().trim().equals("")) {
            Toast.makeText(context, "请输号牌号码", Toast.LENGTH_LONG).show();
        } else if (brandModelInput.getText().toString().trim().equals("")) {
            Toast.makeText(context, "请输入厂牌型号", Toast.LENGTH_LONG).show();
        } else if (workHoursStr.equals("")) {
            Toast.makeText(context, "请输发动机当前工作小时数", Toast.LENGTH_LONG).show();
        } else if (workHours == 0) {
            Toast.makeText(context, "请输发动机正确的当前工作小时数", Toast.LENGTH_LONG).show();
        } else if (localMachinePhoto.equals("") && machinePhotoUrl.equals("")) {
            Toast.makeText(context, "请上传人机合影", Toast.LENGTH_LONG).show();
        } else if (localLicensePhoto.equals("") && licensePhotoUrl.equals("")) {
            Toast.makeText(context, "请上传驾驶证行驶证", Toast.LENGTH_LONG).show();
        } else if (localWorkHourPhoto.equals("") && workHourPhotoUrl.equals("")) {
            Toast.makeText(context, "请上传上传发动机当前工作小时照片", Toast.LENGTH_LONG).show();
        } else {

            // The loading layout is hidden again only when the submission request gets a response.
            loadingLayout.setVisibility(View.VISIBLE);

            // The background thread only posts its work back to the UI thread, so the three upload
            // starts and the first checkUploadsDone run on the main thread, one after another; the
            // network calls themselves are queued asynchronously by Retrofit.
            Thread uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // For each photo, a local path means an upload whose callback will
                            // raise the counter later. With no local path but a stored URL, the
                            // counter is raised now. The validation in submit ensures one of the
                            // two holds for each photo.
                            if (!getLocalMachinePhoto(CompetitionRegistrationMachineActivity.this).equals("")) {
                                File photoFile = new File(getLocalMachinePhoto(CompetitionRegistrationMachineActivity.this));

//                                上传人机合影
                                uploadMachinePhoto(photoFile);
                            } else if (!getMachinePhotoUrl(CompetitionRegistrationMachineActivity.this).equals("")) {
                                pendingUploads++;
                            }

                            if (!getLocalLicensePhoto(CompetitionRegistrationMachineActivity.this).equals("")) {
                                File photoFile = new File(getLocalLicensePhoto(CompetitionRegistrationMachineActivity.this));

//                                上传驾驶证行驶证合影
                                uploadLicensePhoto(photoFile);
                            } else if (!getLicensePhotoUrl(CompetitionRegistrationMachineActivity.this).equals("")) {
                                pendingUploads++;
                            }

                            if (!getLocalWorkHourPhoto(CompetitionRegistrationMachineActivity.this).equals("")) {
                                File photoFile = new File(getLocalWorkHourPhoto(CompetitionRegistrationMachineActivity.this));

//                                上传发动机当前工作小时合影
                                uploadWorkHourPhoto(photoFile);
                            } else if (!getWorkHourPhotoUrl(CompetitionRegistrationMachineActivity.this).equals("")) {
                                pendingUploads++;
                            }

                            // Covers the case where all three photos were already on the server:
                            // the counter is 3 here and the form posts immediately. Otherwise each
                            // upload callback calls checkUploadsDone after raising the counter,
                            // and the last one to finish triggers the post.
                            checkUploadsDone();
                        }
                    });
                }
            });

            uploadThread.start();
        }
    }

    /**
     * Exact comparison with 3: the post fires once, when the third photo becomes ready, and not on
     * earlier or partial counts.
     */
    public void checkUploadsDone(){
//                            上传完毕，正式提交
        if (pendingUploads == 3){
            submitRegistration();
        }
    }

    /**
     * Posts the form fields and the three server image paths with the stored token. The machine
     * type comes from the displayed text, not from the machineType field. A new Retrofit instance
     * with a Gson converter is built for each call to parse the JSON reply into
     * ApiSetCompetitionMachine.
     */
    public void submitRegistration() {
        loadingLayout.setVisibility(View.VISIBLE);

        String machineTypeStr = machineTypeText.getText().toString().trim();
        String brandModel = brandModelInput.getText().toString().trim();
        String workHours = workHoursInput.getText().toString().trim();
        String plateNumber = plateNumberInput.getText().toString().trim();
        String insuranceCompany = insuranceCompanyInput.getText().toString().trim();
        String policyNo = policyNoInput.getText().toString().trim();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://server.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);

        measureApi.submitCompetitionMachine(apiToken, machineTypeStr, brandModel, plateNumber, machinePhotoUrl, licensePhotoUrl, insuranceCompany, policyNo, workHours, workHourPhotoUrl).enqueue(new Callback<ApiSetCompetitionMachine>() {
            @Override
            public void onResponse(Call<ApiSetCompetitionMachine> call, Response<ApiSetCompetitionMachine> response) {
                // Every response hides the loading layout and resets the counter before the code
                // is examined, so a later submit starts counting from zero.
                getLoadingLayout(CompetitionRegistrationMachineActivity.this).setVisibility(View.GONE);
                pendingUploads = 0;

                // Code 1 clears the saved draft keys, stores status 3 and the submitted work
                // hours, commits, then shows a dialog whose confirm opens the main screen. Code 3
                // shows a retry message without navigating. Any other code ends with the loading
                // layout hidden and no message.
                if (response.body().getCode() == 1) {
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_machine_name", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_model", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_name_plate", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_image_machine", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_image_license", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_image_work_hour", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_insurance_company", "");
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("competition_main_policy_no", "");

                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putInt("competition_main_status", 3);

                    // The work-hour text is kept as submitted, for example "1234.5", not as the
                    // parsed double.
                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).putString("start_work_hour_local", workHours);

                    getPrefsEditor(CompetitionRegistrationMachineActivity.this).commit();

                    showResultDialog("提交成功", true);
                } else if (response.body().getCode() == 3){
                    showResultDialog("提交失败，请重新提交",false);
                }
            }

            @Override
            public void onFailure(Call<ApiSetCompetitionMachine> call, Throwable t) {

            }
        });
    }

    /**
     * Writes the bitmap as full-quality JPEG into take_photo under the last path segment of
     * imagePath. This is the same name the load methods look for, so the next load of that server
     * path is served from this file.
     */
    public void saveBitmapToCache(Bitmap bm, String imagePath){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        String[] filenameArray = imagePath.split("/");

        File destFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", filenameArray[filenameArray.length - 1]);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            fos.write(byteArrayOutputStream.toByteArray());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

//    上传驾照行驶证照片
    public void uploadLicensePhoto(final File photoFile) {
        if (photoFile.isFile()) {
//                            压缩图片
            File file = compressImage(photoFile);

            MultipartBody.Part api_token = MultipartBody.Part.createFormData("api_token", apiToken);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("image", photoFile.getName(), requestFile);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://server.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);

            measureApi.uploadImage(api_token, uploadFile).enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // The image reply code is compared as the string "1", while the submission
                    // reply compares an int.
                    if (response.body().getCode().equals("1")) {
                        pendingUploads++;
                        licensePhotoUrl = response.body().getData().getImage();

                        File destFile = new File(photoFile.toString());
                        String[] filenameArray = getLicensePhotoUrl(CompetitionRegistrationMachineActivity.this).split("/");
                        destFile.renameTo(new File(MapUtils.getCameraDirectory(getContext(CompetitionRegistrationMachineActivity.this)) + "/take_photo/", filenameArray[filenameArray.length - 1]));

                        Bitmap bm = BitmapFactory.decodeFile(photoFile.toString());

                        checkUploadsDone();
                    }
                }

                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Looks for take_photo/<last segment of fileName> first. When it exists, it shows that file
     * and the preview button straight away. Otherwise it loads the server base URL plus fileName.
     * On success the preview button appears and the bitmap is cached with saveBitmapToCache, so
     * later loads stay local.
     */
    public void loadLicensePhoto(final String fileName) {
        String[] filenameArray = fileName.split("/");
        File localFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", filenameArray[filenameArray.length - 1]);
        if (localFile.isFile()) {
            licensePhotoPreviewButton.setVisibility(View.VISIBLE);
            Glide.with(context).load(localFile).into(licensePhotoImage);
        } else {
            RequestBuilder<Drawable> rb = Glide.with(activity).load("https://server.example/" + fileName);
            rb.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    getLicensePreviewButton(CompetitionRegistrationMachineActivity.this).setVisibility(View.VISIBLE);
                    // The cast expects Glide to deliver a BitmapDrawable for this image; another
                    // drawable type would throw ClassCastException here.
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    Bitmap bm = bd.getBitmap();
                    saveBitmapToCache(bm, fileName);
                    // Returning false lets Glide still place the image into the target view after
                    // this listener runs.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide; the preview button stays
                    // hidden because only onResourceReady shows it.
                    return false;
                }
            });

            rb.into(licensePhotoImage);
        }
    }

    /**
     * Same local-first, then server-and-cache flow as loadLicensePhoto, but for the machine photo
     * view and its preview button.
     */
    public void loadMachinePhoto(final String fileName) {
        String[] filenameArray = fileName.split("/");
        File localFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", filenameArray[filenameArray.length - 1]);
        if (localFile.isFile()) {
            machinePhotoPreviewButton.setVisibility(View.VISIBLE);
            Glide.with(context).load(localFile).into(machinePhotoImage);
        } else {
            RequestBuilder<Drawable> rb = Glide.with(activity).load("https://server.example/" + fileName);
            rb.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    getMachinePreviewButton(CompetitionRegistrationMachineActivity.this).setVisibility(View.VISIBLE);
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    Bitmap bm = bd.getBitmap();
                    saveBitmapToCache(bm, fileName);
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });

            rb.into(machinePhotoImage);
        }
    }

//    上传人机照片
    public void uploadMachinePhoto(final File photoFile) {
        if (photoFile.isFile()) {
//                            压缩图片
            File file = compressImage(photoFile);

            MultipartBody.Part api_token = MultipartBody.Part.createFormData("api_token", apiToken);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("image", photoFile.getName(), requestFile);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://server.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);

            measureApi.uploadImage(api_token, uploadFile).enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    if (response.body().getCode().equals("1")) {
                        pendingUploads++;
                        machinePhotoUrl = response.body().getData().getImage();

                        File destFile = new File(photoFile.toString());
                        String[] filenameArray = getMachinePhotoUrl(CompetitionRegistrationMachineActivity.this).split("/");
                        destFile.renameTo(new File(MapUtils.getCameraDirectory(getContext(CompetitionRegistrationMachineActivity.this)) + "/take_photo/", filenameArray[filenameArray.length - 1]));

                        Bitmap bm = BitmapFactory.decodeFile(photoFile.toString());

                        checkUploadsDone();
                    }
                }

                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Same local-first, then server-and-cache flow as the other load methods, for the work-hour
     * photo view and its preview button.
     */
    public void loadWorkHourPhoto(final String fileName) {
        String[] filenameArray = fileName.split("/");
        File localFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", filenameArray[filenameArray.length - 1]);
        if (localFile.isFile()) {
            workHourPreviewButton.setVisibility(View.VISIBLE);
            Glide.with(context).load(localFile).into(workHourPhotoImage);
        } else {
            RequestBuilder<Drawable> rb = Glide.with(activity).load("https://server.example/" + fileName);
            rb.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    getWorkHourPreviewButton(CompetitionRegistrationMachineActivity.this).setVisibility(View.VISIBLE);
                    BitmapDrawable bd = (BitmapDrawable) resource;
                    Bitmap bm = bd.getBitmap();
                    saveBitmapToCache(bm, fileName);
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });

            rb.into(workHourPhotoImage);
        }
    }

//    上传驾发动机当前工作小时照片
    public void uploadWorkHourPhoto(final File photoFile) {
        if (photoFile.isFile()) {
//                            压缩图片
            File file = compressImage(photoFile);

            MultipartBody.Part api_token = MultipartBody.Part.createFormData("api_token", apiToken);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("image", photoFile.getName(), requestFile);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://server.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);

            measureApi.uploadImage(api_token, uploadFile).enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // This handler reads the reply body without first comparing its code.
                    pendingUploads++;
                    workHourPhotoUrl = response.body().getData().getImage();

                    File destFile = new File(photoFile.toString());
                    String[] filenameArray = getWorkHourPhotoUrl(CompetitionRegistrationMachineActivity.this).split("/");
                    destFile.renameTo(new File(MapUtils.getCameraDirectory(getContext(CompetitionRegistrationMachineActivity.this)) + "/take_photo/", filenameArray[filenameArray.length - 1]));

                    Bitmap bm = BitmapFactory.decodeFile(photoFile.toString());

                    checkUploadsDone();
                }

                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Restores a draft from preferences. The three image keys are copied into the URL fields
     * before anything else, so submit treats those photos as already uploaded and only counts
     * them. Only non-blank text values are written back, trimmed and in the dark color.
     * "competition_main_model" fills plateNumberInput and "competition_main_name_plate" fills
     * brandModelInput.
     */
    public void loadSavedData(){
        final String machineNameTemp = prefs.getString("competition_main_machine_name", "");
        final String modelTemp = prefs.getString("competition_main_model", "");
        final String namePlateTemp = prefs.getString("competition_main_name_plate", "");

        final String machinePhotoPathTemp = prefs.getString("competition_main_image_machine", "");
        final String licensePhotoPathTemp = prefs.getString("competition_main_image_license", "");
        final String workHourPhotoPathTemp = prefs.getString("competition_main_image_work_hour", "");

        final String workHourTemp = prefs.getString("competition_main_work_hour", "");

        final String insuranceCompany = prefs.getString("competition_main_insurance_company", "");
        final String policyNo = prefs.getString("competition_main_policy_no", "");

        // Assigned even when empty, which keeps the empty-string meaning of no uploaded image.
        machinePhotoUrl = machinePhotoPathTemp;
        licensePhotoUrl = licensePhotoPathTemp;
        workHourPhotoUrl = workHourPhotoPathTemp;

//        如果之前已经填写了保存的数据
        if (!machineNameTemp.trim().equals("")) {
            machineType = machineNameTemp.trim();
            machineTypeText.setText(machineNameTemp.trim());
            machineTypeText.setTextColor(Color.parseColor("#333333"));
        }

        if (!modelTemp.trim().equals("")){
            plateNumberInput.setText(modelTemp.trim());
            plateNumberInput.setTextColor(Color.parseColor("#333333"));
        }

        if (!namePlateTemp.trim().equals("")){
            brandModelInput.setText(namePlateTemp.trim());
            brandModelInput.setTextColor(Color.parseColor("#333333"));
        }

        if (!insuranceCompany.trim().equals("")){
            insuranceCompanyInput.setText(insuranceCompany.trim());
            insuranceCompanyInput.setTextColor(Color.parseColor("#333333"));
        }

        if (!workHourTemp.trim().equals("")){
            workHoursInput.setText(workHourTemp.trim());
            workHoursInput.setTextColor(Color.parseColor("#333333"));
        }

        if (!policyNo.trim().equals("")){
            policyNoInput.setText(policyNo.trim());
            policyNoInput.setTextColor(Color.parseColor("#333333"));
        }


        // Each non-empty image path goes through its load method, which prefers the take_photo
        // cache and otherwise fetches from the server and fills the cache.
        if (!machinePhotoPathTemp.equals("")){
            loadMachinePhoto(machinePhotoPathTemp);
        }
        if (!licensePhotoPathTemp.equals("")) {
            loadLicensePhoto(licensePhotoPathTemp);
        }
        if (!workHourPhotoPathTemp.equals("")) {
            loadWorkHourPhoto(workHourPhotoPathTemp);
        }


    }

    /**
     * Two result sources are handled. resultCode 99 carries a "fileName" extra, with requestCode
     * 0, 11 or 22 choosing the machine, license or work-hour slot. RESULT_OK with CHOOSE_REQUEST
     * comes from the gallery picker, and photoPickerType chooses the slot. Either way the path
     * becomes the slot's local photo, so submit uploads it, and the image and preview button are
     * shown. Other combinations, such as the preview screens' request code 13, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 99) {
            String fileName = data.getStringExtra("fileName");
            if (requestCode == 0) {
                localMachinePhoto = fileName;
                machinePhotoPreviewButton.setVisibility(View.VISIBLE);

                Glide.with(context).load(fileName).into(machinePhotoImage);
            } else if (requestCode == 11) {
                localLicensePhoto = fileName;
                licensePhotoPreviewButton.setVisibility(View.VISIBLE);

                Glide.with(context).load(fileName).into(licensePhotoImage);
            } else if (requestCode == 22) {
                localWorkHourPhoto = fileName;

                Glide.with(context).load(fileName).into(workHourPhotoImage);
                workHourPreviewButton.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST){
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Above Android P the picker's Android Q path is used; on P and below its plain
                // path is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // Only the first item is read, matching maxSelectNum(1); an empty selection
                    // list would throw here.
                    selectedPhotoPath = selectList.get(0).getAndroidQToPath();
                } else {
                    selectedPhotoPath = selectList.get(0).getPath();
                }

                if (photoPickerType == 0) {
                    localMachinePhoto = selectedPhotoPath;
                    machinePhotoPreviewButton.setVisibility(View.VISIBLE);

                    Glide.with(context).load(selectedPhotoPath).into(machinePhotoImage);
                } else if (photoPickerType == 1) {
                    localLicensePhoto = selectedPhotoPath;
                    licensePhotoPreviewButton.setVisibility(View.VISIBLE);

                    Glide.with(context).load(selectedPhotoPath).into(licensePhotoImage);
                } else if (photoPickerType == 2) {
                    localWorkHourPhoto = selectedPhotoPath;
                    workHourPreviewButton.setVisibility(View.VISIBLE);

                    Glide.with(context).load(selectedPhotoPath).into(workHourPhotoImage);
                }

            }

        }

    }

    /**
     * Each id maps to one action; ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logo:
                goBack();
                break;
            case R.id.machine_type_selector:
                showMachineTypePicker();
                break;

            case R.id.picker_machine_photo:
                // The slot is recorded before the gallery opens because the gallery result carries
                // no slot of its own.
                photoPickerType = 0;
                openGalleryPicker();
                break;

//            点击预览人机合影照片
            case R.id.preview_machine_photo:
                Intent preview_machine_photo_intent = new Intent(context, ImageEnlargeActivity.class);
                List<String> preview_machine_photo_photoList = new ArrayList<>();
                if (!localMachinePhoto.equals("")) {
                    preview_machine_photo_photoList.add(localMachinePhoto);
                } else if (!machinePhotoUrl.equals("")) {
                    preview_machine_photo_photoList.add(machinePhotoUrl);
                }
                preview_machine_photo_intent.putStringArrayListExtra("list", (ArrayList<String>) preview_machine_photo_photoList);
                preview_machine_photo_intent.putExtra("position", 0);
                preview_machine_photo_intent.putExtra("boolean", false);
                preview_machine_photo_intent.putExtra("requestCode", 13);

                if (preview_machine_photo_photoList.size()>0) {
                    startActivityForResult(preview_machine_photo_intent, 13);
                }
                break;

            case R.id.picker_license_photo:
                photoPickerType = 1;
                openGalleryPicker();
                break;

//            预览驾驶证行驶证照片
            case R.id.preview_license_photo:
                Intent preview_license_photo_intent = new Intent(context, ImageEnlargeActivity.class);
                List<String> preview_license_photo_photoList = new ArrayList<>();
                if (!localLicensePhoto.equals("")) {
                    preview_license_photo_photoList.add(localLicensePhoto);
                } else if (!licensePhotoUrl.equals("")) {
                    preview_license_photo_photoList.add(licensePhotoUrl);
                }
                preview_license_photo_intent.putStringArrayListExtra("list", (ArrayList<String>) preview_license_photo_photoList);
                preview_license_photo_intent.putExtra("position", 0);
                preview_license_photo_intent.putExtra("boolean", false);
                preview_license_photo_intent.putExtra("requestCode", 13);

                if (preview_license_photo_photoList.size()>0) {
                    startActivityForResult(preview_license_photo_intent, 13);
                }
                break;

            // Offers a fixed list of four insurers in the same selector dialog. Picking one fills
            // the insurance field, puts the cursor after the text, and makes the field editable
            // and focused. That text change, through the watcher set in onCreate, locks the policy
            // field until it is tapped again.
            case R.id.picker_insurance_button:
                List<String> insuranceList = new ArrayList<>();
                insuranceList.clear();
                insuranceList.add("中航安盟");
                insuranceList.add("中华联合");
                insuranceList.add("人保");
                insuranceList.add("太平洋");

                final DialogHelper dialogHelper = new DialogHelper(context);
                View dialogLayout = dialogHelper.showDialog(R.layout.dialog_selector, R.style.app_dialog, Gravity.BOTTOM, R.string.dialog_message_default, false);
                dialogLayout.findViewById(R.id.dialog_cancel_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogHelper.dismiss();
                    }
                });

                RecyclerView levelRecyclerView = dialogLayout.findViewById(R.id.level1_recyclerView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                levelRecyclerView.setLayoutManager(layoutManager);

                dialogLayout.findViewById(R.id.level2_recyclerView).setVisibility(View.GONE);
                dialogLayout.findViewById(R.id.level3_recyclerView).setVisibility(View.GONE);

                final Address3Adapter adapter = new Address3Adapter(context, insuranceList);
                levelRecyclerView.setAdapter(adapter);
                adapter.setListener(new Address3Adapter.OnItemSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        dialogHelper.dismiss();

                        // The list is captured by the listener; picking a position reads the name
                        // from that same list.
                        insuranceCompanyInput.setText(insuranceList.get(position));
                        insuranceCompanyInput.setTextColor(Color.parseColor("#ff333333"));
                        // The cursor is placed after the last character, e.g. position 2 for a
                        // two-character name.
                        insuranceCompanyInput.setSelection(insuranceList.get(position).length());

                        insuranceCompanyInput.setEnabled(true);
                        insuranceCompanyInput.setFocusableInTouchMode(true);
                        insuranceCompanyInput.setFocusable(true);
                        insuranceCompanyInput.requestFocus();
                    }
                });

                break;

            // Validation and the upload sequence all start from submit.
            case R.id.start_submit:
                submit();
                break;

//            预览当前工作小时照片
            case R.id.preview_work_hour_photo:
                Intent preview_work_hour_photo_intent = new Intent(context, ImageEnlargeActivity.class);
                List<String> preview_work_hour_photo_photoList = new ArrayList<>();
                if (!localWorkHourPhoto.equals("")) {
                    preview_work_hour_photo_photoList.add(localWorkHourPhoto);
                } else if (!workHourPhotoUrl.equals("")) {
                    preview_work_hour_photo_photoList.add(workHourPhotoUrl);
                }
                preview_work_hour_photo_intent.putStringArrayListExtra("list", (ArrayList<String>) preview_work_hour_photo_photoList);
                preview_work_hour_photo_intent.putExtra("position", 0);
                preview_work_hour_photo_intent.putExtra("boolean", false);
                preview_work_hour_photo_intent.putExtra("requestCode", 13);

                if (preview_work_hour_photo_photoList.size()>0) {
                    startActivityForResult(preview_work_hour_photo_intent, 13);
                }
                break;

            case R.id.picker_work_hour_photo:
                photoPickerType = 2;
                openGalleryPicker();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The layout is set before any findViewById, and preferences are opened before the token and
     * machine types are read from them. Views get their listeners here, preview buttons start
     * hidden, and the policy field starts locked. Draft restore runs last, because it writes into
     * views found above.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new StatusBarHelper(activity).setLightStatusBar();
        setContentView(R.layout.activity_competition_registration_machine);

        prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        apiToken = prefs.getString("api_token", "");

        String machineTypesSave = prefs.getString("config_competition_machine_type", "");
        // String.split on an empty preference yields one empty string, so with no saved types the
        // picker shows a single blank row; "a,b" yields two rows.
        String[] machineTypeArray = machineTypesSave.split(",");
        machineTypes = new ArrayList<>();
        machineTypes.clear();
        for (int i = 0; i < machineTypeArray.length; i++) {
            machineTypes.add(machineTypeArray[i]);
        }

        // getStringExtra returns null when the extra is absent, which goBack and the restore check
        // below both handle.
        originClass = getIntent().getStringExtra("class");

        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);

        machineTypeSelector = findViewById(R.id.machine_type_selector);
        machineTypeSelector.setOnClickListener(this);
        machineTypeText = findViewById(R.id.machine_type_text);

        plateNumberInput = findViewById(R.id.plate_number_input);
        brandModelInput = findViewById(R.id.brand_and_model_input);
        workHoursInput = findViewById(R.id.work_hours_input);

        submitButton = findViewById(R.id.start_submit);
        submitButton.setOnClickListener(this);

        machinePhotoImage = findViewById(R.id.machine_photo_image);
        licensePhotoImage = findViewById(R.id.license_photo_image);

        machinePhotoPreviewButton = findViewById(R.id.preview_machine_photo);
        machinePhotoPreviewButton.setOnClickListener(this);
        machinePhotoPreviewButton.setVisibility(View.GONE);

        licensePhotoPreviewButton = findViewById(R.id.preview_license_photo);
        licensePhotoPreviewButton.setOnClickListener(this);
        licensePhotoPreviewButton.setVisibility(View.GONE);

        insuranceCompanyInput = findViewById(R.id.insurance_company_input);
        insuranceCompanyButton = findViewById(R.id.picker_insurance_button);
        insuranceCompanyButton.setOnClickListener(this);

        policyNoInput = findViewById(R.id.policy_no_input);

        workHourPhotoLayout = findViewById(R.id.picker_work_hour_photo);
        workHourPhotoLayout.setOnClickListener(this);

        workHourPhotoImage = findViewById(R.id.work_hour_photo_image);

        workHourPreviewButton = findViewById(R.id.preview_work_hour_photo);
        workHourPreviewButton.setOnClickListener(this);
        workHourPreviewButton.setVisibility(View.GONE);

//        与保险公司关联
        insuranceCompanyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getPolicyNoInput(CompetitionRegistrationMachineActivity.this).setFocusable(false);
            }
        });

        // Starting non-focusable makes the first tap reach the click listener, where the insurer
        // is checked.
        policyNoInput.setFocusable(false);

        policyNoInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String insuranceCompanyStr = getInsuranceCompanyInput(CompetitionRegistrationMachineActivity.this).getText().toString().trim();

                // && binds tighter than ||, so this reads as (non-null and blank) or equal to a
                // fixed marker string. Either case keeps the policy field locked; any other
                // insurer text unlocks it and moves focus there.
                if (insuranceCompanyStr != null && insuranceCompanyStr.equals("") || insuranceCompanyStr.equals("无")){
                    getPolicyNoInput(CompetitionRegistrationMachineActivity.this).setFocusable(false);
                } else if(insuranceCompanyStr != null){
                    getPolicyNoInput(CompetitionRegistrationMachineActivity.this).setFocusableInTouchMode(true);
                    getPolicyNoInput(CompetitionRegistrationMachineActivity.this).setFocusable(true);
                    getPolicyNoInput(CompetitionRegistrationMachineActivity.this).requestFocus();
                }
            }
        });



        findViewById(R.id.picker_machine_photo).setOnClickListener(this);

        findViewById(R.id.picker_license_photo).setOnClickListener(this);

        findViewById(R.id.logo).setOnClickListener(this);

        // Restore needs the extra present and empty; a missing extra gives null and skips restore,
        // even though goBack treats null and empty alike.
        if (originClass != null && originClass.equals("")) {
            loadSavedData();
        }
    }

    /**
     * The back key goes through goBack, so the home menu is opened when there is no origin;
     * returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Setter-style accessors return the assigned value, as a Java assignment expression does.
     */
    public static String setMachinePhotoUrl(CompetitionRegistrationMachineActivity activity, String value) {
        return activity.machinePhotoUrl = value;
    }

    public static EditText getPolicyNoInput(CompetitionRegistrationMachineActivity activity) {
        return activity.policyNoInput;
    }

    public static EditText getInsuranceCompanyInput(CompetitionRegistrationMachineActivity activity) {
        return activity.insuranceCompanyInput;
    }

    /**
     * pendingUploads can also be read and written through this pair, outside the increments done
     * in submit and the upload callbacks.
     */
    public static int getPendingUploads(CompetitionRegistrationMachineActivity activity) {
        return activity.pendingUploads;
    }

    public static int setPendingUploads(CompetitionRegistrationMachineActivity activity, int value) {
        return activity.pendingUploads = value;
    }

    public static String getLocalLicensePhoto(CompetitionRegistrationMachineActivity activity) {
        return activity.localLicensePhoto;
    }

    public static String getLicensePhotoUrl(CompetitionRegistrationMachineActivity activity) {
        return activity.licensePhotoUrl;
    }

    public static String setLicensePhotoUrl(CompetitionRegistrationMachineActivity activity, String value) {
        return activity.licensePhotoUrl = value;
    }

    public static String getLocalWorkHourPhoto(CompetitionRegistrationMachineActivity activity) {
        return activity.localWorkHourPhoto;
    }

    public static String getWorkHourPhotoUrl(CompetitionRegistrationMachineActivity activity) {
        return activity.workHourPhotoUrl;
    }

    public static String setWorkHourPhotoUrl(CompetitionRegistrationMachineActivity activity, String value) {
        return activity.workHourPhotoUrl = value;
    }

    public static Context getContext(CompetitionRegistrationMachineActivity activity) {
        return activity.context;
    }

    public static ConstraintLayout getLoadingLayout(CompetitionRegistrationMachineActivity activity) {
        return activity.loadingLayout;
    }

    public static SharedPreferences.Editor getPrefsEditor(CompetitionRegistrationMachineActivity activity) {
        return activity.prefsEditor;
    }

    public static ImageView getLicensePreviewButton(CompetitionRegistrationMachineActivity activity) {
        return activity.licensePhotoPreviewButton;
    }

    public static ImageView getWorkHourPreviewButton(CompetitionRegistrationMachineActivity activity) {
        return activity.workHourPreviewButton;
    }

    public static ImageView getMachinePreviewButton(CompetitionRegistrationMachineActivity activity) {
        return activity.machinePhotoPreviewButton;
    }

    public static String getMachineType(CompetitionRegistrationMachineActivity activity) {
        return activity.machineType;
    }

    public static String setMachineType(CompetitionRegistrationMachineActivity activity, String value) {
        return activity.machineType = value;
    }

    /**
     * Returned as a raw List; callers get no element type from this signature.
     */
    public static List getMachineTypes(CompetitionRegistrationMachineActivity activity) {
        return activity.machineTypes;
    }

    public static TextView getMachineTypeText(CompetitionRegistrationMachineActivity activity) {
        return activity.machineTypeText;
    }

    public static String getLocalMachinePhoto(CompetitionRegistrationMachineActivity activity) {
        return activity.localMachinePhoto;
    }

    public static String getMachinePhotoUrl(CompetitionRegistrationMachineActivity activity) {
        return activity.machinePhotoUrl;
    }
}
