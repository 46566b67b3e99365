/*
 * Shows one income record for editing. onCreate wires the form and buttons and calls loadIncome,
 * which fills the fields and seeds the photos list from the server. Paths from the picker, the
 * camera and the enlarge screen all flow into photos, and showPhotos rebuilds the adapter and the
 * remaining pick count from it each time. Submitting checks the received amount, uploads each
 * local file through uploadImage, joins kept server paths and new ones into uploadedPhoto with
 * commas, and only then hands everything to submitIncome. index, uploaded and uploadedPhoto are
 * shared between the click handler and the upload callbacks, so they are reset at the start of
 * each submit.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.AccountBookSaver;
import app.map.ui.DatePickerHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImagePicker;
import app.platform.MapUtils;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiGetIncome;
import cn.welbero.measurement_speed.util.ApiSetImage;
import cn.welbero.measurement_speed.util.Income;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 账目详细界面
 */
public class IncomeDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText ownNameEt, ownMobileEt, receivedEt, areaEt, priceEt, remarkEt; //信息数据
    public TextView dateTv;
    public ConstraintLayout back, submit, delete, progressBar; //返回、提交、删除、进度条布局
    /**
     * position arrives as an intent extra and is only passed on to deleteRecord, while id keys the
     * fetch, the saved Income and the result sent back.
     */
    public String id, position, apiToken; //记录 ID、API token

    public RecyclerView photosRecycler; //照片列表
    public ParcelsEditingAdapter adapter;
    public ArrayList<String> photos = new ArrayList<>(); //照片链接列表

    public String baseURL = "https://service.example"; //API 基础网址
    /**
     * Lowered by showPhotos to 9 minus the current photo count, and passed to the camera and
     * gallery pickers as their limit.
     */
    public int maxSelectNum = 9; //最大照片数

    public Activity activity = this;
    public Context context = this;

    /**
     * Built with a leading comma before each entry, then stripped of its first character once
     * every upload is in, e.g. ",u1,u2" becomes "u1,u2".
     */
    public String uploadedPhoto = "";//上传图片的合并地址
    public int index, uploaded;//index照片个数，uploaded已上传成功的数目
    /**
     * Used as the request code for ImageEnlargeActivity, and onActivityResult also expects it as
     * that screen's result code before taking back an edited photo list.
     */
    public int requestCode = 12; //点击相片详细页面、点击返回所带参数确定的页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_details);

        //输入框保持在软键盘上部
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //界面初始化
        new ActivityHelper(context, activity);

        //状态栏字体颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        //读取 SharedPreferences
        SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // Null when no token is stored; the value is sent as it is with every request made from
        // this screen.
        apiToken = prefs.getString("api_token", null);

        //获取传值 ID
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        position = intent.getStringExtra("position");

        //信息数据
        ownNameEt = findViewById(R.id.income_own_name_et);
        ownMobileEt = findViewById(R.id.income_own_mobile_et);
        receivedEt = findViewById(R.id.income_received_et);
        areaEt = findViewById(R.id.income_area_et);
        priceEt = findViewById(R.id.income_price_et);
        dateTv = findViewById(R.id.income_date_tv);
        dateTv.setOnClickListener(this);
        remarkEt = findViewById(R.id.income_remark_et);

        //返回
        back = findViewById(R.id.income_details_back_btn);
        back.setOnClickListener(this);

        //提交
        submit = findViewById(R.id.income_details_submit_btn);
        submit.setOnClickListener(this);

        //删除
        delete = findViewById(R.id.income_details_delete_btn);
        delete.setOnClickListener(this);

        progressBar = findViewById(R.id.income_editing_progress_bar);
        // Hidden until a submit or a delete starts.
        progressBar.setVisibility(View.GONE);

        //照片列表
        photosRecycler = findViewById(R.id.images_recycler);

        //设置 RecyclerView 的 LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 横向滚动
        photosRecycler.setLayoutManager(layoutManager);

        //拍摄照片按钮
        ImageView camera = findViewById(R.id.camera_iv);
        camera.setOnClickListener(this);

        //照片选择按钮
        ImageView select = findViewById(R.id.select_iv);
        select.setOnClickListener(this);

        // Runs only after every view is bound, because the asynchronous callback writes into these
        // fields and into the recycler.
        loadIncome();
    }

    /**
     * 下载收入信息
     */
    public void loadIncome(){
        //请求 API
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        // The fetch runs asynchronously, and on Android Retrofit delivers the callback on the main
        // thread, so it can touch views directly.
        Call<ApiGetIncome> call = api.fetchIncome(apiToken, id);
        call.enqueue(new retrofit2.Callback<ApiGetIncome>() {
            @Override
            public void onResponse(Call<ApiGetIncome> call, Response<ApiGetIncome> response) {
                // The fields are filled only when the code equals 1. Any other code leaves the form
                // empty with no message; a failure or an empty body shows a message and disables
                // submit.
                if(response.body() != null && response.body().getCode() == 1) {
                    ownNameEt.setText(response.body().getData().getField_owner_name());
                    ownMobileEt.setText(response.body().getData().getField_owner_mobile());
                    receivedEt.setText(response.body().getData().getReceived());
                    areaEt.setText(response.body().getData().getArea());
                    priceEt.setText(response.body().getData().getPrice());
                    dateTv.setText(response.body().getData().getDate());
                    remarkEt.setText(response.body().getData().getRemarks());

                    //获取到图片的地址
                    for(int i = 0; i < response.body().getData().getPhoto().size(); i++){
                        photos.add(response.body().getData().getPhoto().get(i));
                    }

                    //显示图片
                    showPhotos(photos);
                } else if (response.body() == null) {
                    Toast.makeText(context, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    submit.setClickable(false);
                }
            }
            @Override
            public void onFailure(Call<ApiGetIncome> call, Throwable t) {
                Toast.makeText(context, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                submit.setClickable(false);
            }
        });
    }

    /**
     *显示照片
     */
    public void showPhotos(final ArrayList<String> paths){

        // Example: with 3 photos already shown, the pickers may add 6 more.
        this.maxSelectNum = 9 - paths.size();//可选择的照片数
        //照片
        adapter = new ParcelsEditingAdapter(activity, paths, context, baseURL, true);
        //设置 Adapter
        photosRecycler.setAdapter(adapter);
        //点击放大照片
        adapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, ImageEnlargeActivity.class);
                // The whole path list goes out, and the enlarge screen's edited list comes back
                // under the same key in onActivityResult.
                intent.putStringArrayListExtra("list", paths);//所有图片的链接、地址
                intent.putExtra("position", position);//所点击的图片的位置
                intent.putExtra("boolean", true);//是否需要删除照片
                intent.putExtra("requestCode", requestCode);//发送的代码标记
                startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * 提交收入
     * */
    public void submitIncome(){
        // Fields are read at submit time, so edits made after loading are what gets saved; the
        // argument order is id, price, received, remarks, owner name, owner mobile, date, area.
        Income income = new Income(id, priceEt.getText().toString(), receivedEt.getText().toString(), remarkEt.getText().toString(), ownNameEt.getText().toString(), ownMobileEt.getText().toString(), dateTv.getText().toString(), areaEt.getText().toString());

        AccountBookSaver saver = new AccountBookSaver(context, activity);
        //调用工具类
        saver.saveIncome(income, apiToken, uploadedPhoto, getResources().getString(R.string.no_image),false);
    }

    //回传任务id到原页面
    public void backToPrevious() {
        Intent intent = new Intent();
        //传值任务id
        intent.putExtra("intent_id", id);
        // Sets result code 0 with the record id under intent_id before finishing.
        setResult(0, intent);
        this.activity.finish();
    }

    /**
     * 本地保存收入照片
     */
    public void savePhotoLocally(File file, String url){
        // Re-encodes the uploaded file as JPEG at quality 100 and saves it under the name the
        // server gave it.
        Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        //获取图片名字
        String[] strArray = url.split("/");

        File outputFile = new File(MapUtils.getCameraDirectory(context)+"/"+"take_photo/", strArray[strArray.length - 1]);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the target cannot be opened, the method returns without writing anything and
            // without telling the user.
            return;
        }
        try {
            //写入本地
            outputStream.write(stream.toByteArray());
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results arrive with RESULT_OK, while the enlarge screen reports back with
        // resultCode 12, so resultCode is checked first to tell the two apart.
        if (resultCode == RESULT_OK) {//获取图片的resultCode为-1
            // PictureSelector.onResult
            if(requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA){
                // 图片、视频、音频选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                for (int i = 0; i < selectList.size(); i++) {
                    // On Android 10 and later (SDK_INT above P) getAndroidQToPath is taken,
                    // otherwise getPath; either becomes a local path that submit later uploads.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                        photos.add(selectList.get(i).getAndroidQToPath());
                    } else {
                        photos.add(selectList.get(i).getPath());
                    }
                }
                showPhotos(photos);
            }
        } else if(resultCode == this.requestCode){//点击图片进行详细和删除(requestCode为点击图片时传递过去的标记)
            if (requestCode == this.requestCode) {
                // Clearing first also empties the list the current adapter holds; the returned
                // list then becomes photos and gets a fresh adapter in showPhotos.
                this.photos.clear();//清空原列表的数据
                this.photos = data.getStringArrayListExtra("list");//重新添加用户是否删除过的列表
                showPhotos(this.photos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //删除
            case R.id.income_details_delete_btn:
                //弹框
                final DialogHelper dialogHelper = new DialogHelper(context);
                View dialogView = dialogHelper.showDialog(R.layout.dialog, R.style.dialogWindowAnim, Gravity.CENTER, R.string.dialog_message_confirm, false);
                TextView confirm = dialogView.findViewById(R.id.dialog_confirm_tv);
                confirm.setText("是否确认删除");
                TextView cancel = dialogView.findViewById(R.id.dialog_cancel_tv);
                dialogView.findViewById(R.id.dialog_tankuang_view);
                TextView sure = dialogView.findViewById(R.id.dialog_sure_tv);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismiss();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress bar is shown before the delete request; what follows,
                        // including leaving this screen, is left to AccountBookSaver.
                        progressBar.setVisibility(View.VISIBLE);
                        //收入删改的方法
                        AccountBookSaver saver = new AccountBookSaver(context, activity);
                        //调用工具类的删除记录方法
                        saver.deleteRecord(apiToken, id, position);
                        dialogHelper.dismiss();
                    }
                });
                break;
            //保存
            case R.id.income_details_submit_btn:
                // Disabled to stop a second tap from starting duplicate uploads. It is re-enabled
                // on the invalid-amount path and when an upload fails.
                submit.setClickable(false);
                // Example: "250" gives 250, an empty field stays 0, and "12.5.3" throws and
                // becomes -1, which then fails the range check.
                double received = 0;
                String receivedStr = receivedEt.getText().toString().trim();
                if(!receivedStr.equals("")) {
                    try {
                        received = Double.valueOf(receivedStr);
                    } catch (NumberFormatException e) {
                        received = -1;
                    }
                }
                // An empty field counts as 0. Only 0 up to just under 100000000 is accepted. Text
                // that Double.valueOf cannot parse is treated as invalid.
                if(received >= 0 && received < 100000000){
                    progressBar.setVisibility(View.VISIBLE); //显示进度条
                    index = 0;
                    uploaded = 0;
                    uploadedPhoto = "";
                    //上传照片
                    if(photos.size() > 0){
                        for (int i = 0; i < photos.size(); i++) {
                            //获取文件
                            File file = new File(photos.get(i));
                            //是否为文件
                            if(file.isFile()) {
                                // index counts the local files whose uploads have started. It and
                                // uploaded are reset at the start of each submit.
                                index++;
                                uploadImage(file);
                            }else{
                                // A path that is not a local file is taken as already stored on
                                // the server and is kept as it is, behind a comma.
                                this.uploadedPhoto = this.uploadedPhoto + "," + photos.get(i);
                            }
                        }
                        // index is final here: upload callbacks are posted to the main thread,
                        // which is still running this loop, so none can compare index and uploaded
                        // early. When no file needed uploading, no callback will call
                        // submitIncome, so it is called now after trimming the leading comma.
                        if(index == 0) {
                            uploadedPhoto = uploadedPhoto.substring(1, uploadedPhoto.length());

                            //提交收入
                            this.submitIncome();
                        }
                    }else{
                        // With no photos there is nothing to wait for, so the bar is hidden and
                        // the income is saved with an empty photo string.
                        progressBar.setVisibility(View.GONE);
                        //提交收入
                        this.submitIncome();
                    }
                }else{
                    Toast.makeText(context, "请输入正确的金额，金额数值不可多于1亿", Toast.LENGTH_SHORT).show();
                    submit.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                }
                break;
            //返回
            case R.id.income_details_back_btn:
                backToPrevious();
                break;
            //调用相机
            case R.id.camera_iv:
                ImagePicker cameraPicker = new ImagePicker();
                // maxSelectNum caps how many more images this capture may add.
                cameraPicker.takePhoto(activity, maxSelectNum);
                break;
            //选择
            case R.id.select_iv:
                ImagePicker imagePicker = new ImagePicker();
                imagePicker.pickImages(activity, maxSelectNum);
                break;
            //日期
            case R.id.income_date_tv:
                DatePickerHelper datePickerHelper = new DatePickerHelper(context);
                // The chosen date is written into dateTv, which submitIncome later reads as plain
                // text.
                datePickerHelper.showDatePicker(dateTv, true);
                break;
        }
    }

    //接收activity返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through backToPrevious so the record id is set as the result; every key event
        // is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToPrevious();
        }
        return true;
    }

    //上传照片
    public void uploadImage(final File file){
        if(file.isFile()) {
            // The token travels as a form field beside the file part named image, which carries
            // the file's own name.
            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", apiToken);
            //创建RequestBody 这里可以对一些MIME信息进行处理
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
            //请求 API
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            MeasureApi api = retrofit.create(MeasureApi.class);
            Call<ApiSetImage> call = api.uploadImage(tokenPart, imagePart);
            call.enqueue(new retrofit2.Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // The code is compared as a String here, unlike the int code check in
                    // loadIncome. Any value other than "1" hides the progress bar and makes the
                    // submit button clickable again.
                    if (response.body() != null && response.body().getCode().equals("1")) {
                        //本地保存照片
                        savePhotoLocally(file, response.body().getData().getImage());

                        // Example: one kept path u1 and two local files give ",u1" before uploads;
                        // the first success adds ",s1" with uploaded 1, and the second, finding
                        // index and uploaded both 2, trims ",u1,s1,s2" to "u1,s1,s2". Order
                        // follows arrival, not list position.
                        uploadedPhoto = uploadedPhoto + "," + response.body().getData().getImage();
                        uploaded++;
                        if (index == uploaded) {
                            //去掉开头的逗号
                            uploadedPhoto = uploadedPhoto.substring(1, uploadedPhoto.length());
                            //提交收入
                            submitIncome();
                        }
                    } else {
                        // A rejected upload leaves uploaded short of index, so submitIncome is not
                        // reached for this round; the next tap resets the counters and uploads
                        // every local file again.
                        submit.setClickable(true); //提交按钮恢复
                        progressBar.setVisibility(View.GONE); //上传图片失败
                    }
                }

                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable t) {
                    // A network failure ends the round the same way as a rejected upload.
                    submit.setClickable(true); //提交按钮恢复
                    progressBar.setVisibility(View.GONE); //隐藏进度条
                }
            });
        }
    }

}
