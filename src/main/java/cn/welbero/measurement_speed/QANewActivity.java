/*
 * Collects a typed opinion and up to three photos, uploads each photo, and then submits the
 * opinion with the image addresses the server returns. It also fetches a QR code image, which can
 * be long-pressed to share. onCreate wires the views and reads the token and QR address from the
 * "measurement" preferences. Chosen photos come back through onActivityResult into imagePaths, and
 * showImages redraws them. Submitting disables the button and compresses and uploads every photo
 * concurrently; submitFeedback runs only once the count of successful uploads equals the list
 * size. imagePaths, uploadedCount and imageUrls are shared between these steps and their
 * callbacks.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ImagePicker;
import app.platform.MapUtils;
import app.platform.WeChatShare;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiFeedback;
import cn.welbero.measurement_speed.util.ApiSetImage;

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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QANewActivity extends AppCompatActivity {
//region 変数定義
    //リサイクルView(写真表示)
    public RecyclerView imageRecyclerView;
    //リサイクルView アダプター
    public ParcelsEditingAdapter imageAdapter;
    public Context context = this;
    public Activity activity = this;
    public SharedPreferences prefs;
    public String apiToken;

    //QRコードイメージ
    public ImageView qrImage;
    /**
     * Read from the "config_feedback_qr" preference; when it is empty, loadQrCode makes no
     * request.
     */
    public String qrUrl;
    /**
     * Assigned on the OkHttp worker thread and then set on the view from the UI thread.
     */
    public Bitmap qrBitmap;
    /**
     * App id handed to WeChatShare when the QR image is long-pressed.
     */
    public String wxAppId = "YOUR_WECHAT_APP_ID";

    //写真選択
    public ImageView photoPickButton;
    public LinearLayout photoLayout;

    //ユーザー入力
    public EditText feedbackInput;

    //送信
    public TextView submitButton;

    //写真saved 位置
    public ArrayList<String> imagePaths = new ArrayList<>();
    //写真可選択数
    public int remainingPhotos = 3;
    //写真Upload実数
    public int uploadedCount = 0;
    //送信する登録済みの画像のURL
    public String imageUrls = "";

//endregion
//region メインクラス
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_new);
        new StatusBarHelper(activity).setLightStatusBar();

        // SharedPreferencesのインスタンスを取得
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        //APIトークン
        apiToken = prefs.getString("api_token", "");
        //QRコード
        qrUrl = prefs.getString("config_feedback_qr", "");

        //写真表示具体化
        imageRecyclerView = findViewById(R.id.imageRecyclerView);
        //横スワイプに設定
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);

        //写真選択layout
        photoLayout = findViewById(R.id.photoLayout);

        //戻る
        ConstraintLayout back = findViewById(R.id.AddBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //QRコードImageview
        qrImage = findViewById(R.id.qr_image_view);
        //QRコード長押し
        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            //長押しで共有
            @Override
            public boolean onLongClick(View view) {
                // Until loadQrCode has shown a decoded code there is no bitmap to share.
                if (!(qrImage.getDrawable() instanceof BitmapDrawable)) {
                    return true;
                }
                Bitmap bitmap = ((BitmapDrawable)qrImage.getDrawable()).getBitmap();
                // Shares whatever bitmap the view currently shows, which is the last one
                // loadQrCode decoded.
                WeChatShare.shareBitmapToWeChat(context,wxAppId,bitmap);
                return true;
            }
        });

        //写真選択ボタン
        photoPickButton = findViewById(R.id.btnAddPhoto);
        //写真選択ボタン クリック
        photoPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker imagePicker = new ImagePicker();
                // remainingPhotos caps how many photos the picker may return; it starts at 3 and
                // showImages resets it, e.g. to 1 when two photos are already listed.
                imagePicker.pickImagesWithCamera(activity, remainingPhotos);
            }
        });

        //ユーザー入力
        feedbackInput = findViewById(R.id.et_feedback);
        //Spaceを無視
        feedbackInput.setFilters(new InputFilter[]{new NoSpaceFilter()});
        //有効回りのボタンを設定
        feedbackInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_UNSPECIFIED hides the keyboard and is consumed; other actions
                // return false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    //キーボードを隠す
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        //送信ボタン
        submitButton = findViewById(R.id.btnS);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays unclickable until the submission or an upload ends, so
                // repeated taps start no repeated uploads and submissions.
                submitButton.setClickable(false);

                //写真が選択ないタイプは直接登録
                if(imagePaths.size() > 0){
                    // Both accumulators restart on every tap, so a retry after a partial failure
                    // uploads every listed photo again.
                    uploadedCount = 0;
                    imageUrls = "";
                    //写真を一つずつUploadする
                    for (int i = 0; i < imagePaths.size(); i++) {
                        // Each call enqueues its own request, so uploads run at the same time and
                        // their callbacks may arrive in any order.
                        uploadImage(new File(imagePaths.get(i)));
                    }
                }
                else {
                    // Without photos the opinion is sent at once, with imageUrls as the last reset
                    // left it.
                    submitFeedback();
                }
            }
        });

        //ユーザー入力文字数
        TextView inputLength = findViewById(R.id.tv_input_length);

        //ユーザー入力限制
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //200文字限制
            @Override
            public void afterTextChanged(Editable editable) {
                //入力した文字は200以下の場合
                if (editable.toString().length() >= 0 && editable.toString().length() <= 200) {
                    //入力制限文字表示
                    inputLength.setText(editable.toString().length() + "/" + "200");
                } else if (editable.toString().length() >= 200) {
                    //覚えたをカーソル保存位置
                    feedbackInput.setText(editable.toString().substring(0, 200));
                    // setText moves the caret to the start, so it is put back at the end of the
                    // kept text.
                    feedbackInput.setSelection(feedbackInput.getText().toString().length());
                    Toast.makeText(context, "最多只能输入200个汉字", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    public boolean onKeyDown(final int keyCode , KeyEvent event){
        // The back key closes the screen directly; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume means the QR image is fetched again each time the screen returns
        // to the front.
        loadQrCode();
    }


    // 写真サイズを圧縮する
    public final File compressImage(File imageFile) {
        // 画像Fileを読み込み
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.toString());

        // 圧縮後にbyteに保存する
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at full quality; the loop below lowers it only while the JPEG is still too large.
        int quality = 100;
        //品質を指定し、baosの画像を圧縮する
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        //画像が1MB以上につき圧縮する 且つquality>=10
        while ( baos.toByteArray().length / 1024 > 1000 && quality >= 10) {
            baos.reset(); // baosをリセット

            // Quality goes 100, 90, … and, since the check still admits 10, the last pass uses 0.
            // Example: 2,500,000 bytes is 2441 KiB, which is over 1000, so it is compressed again
            // at 90.
            quality -= 10;  // 圧縮品質を10%下げる
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int length =  baos.toByteArray().length;
        }

        //コンプレスファイル＋格納位置
        String path = imageFile.toString();
        String[] parts = path.split("/");
        // The last path segment keeps the source's file name, so two sources with the same name
        // write to the same file in take_photo.
        String fileName = parts[parts.length-1];
        File compressedFile = new File(MapUtils.getCameraDirectory(context)+"/take_photo/", fileName);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(compressedFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the output file cannot be opened, the File is still returned even though nothing
            // was written to it here.
            return compressedFile;
        }
        try {
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return compressedFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //返却結果を処理
        if (resultCode == Activity.RESULT_OK) {
            // Picked photos are appended to the existing list, and showImages then recomputes the
            // count left from the new total.
            if(requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (int i = 0; i < selectList.size(); i++) {
                    //Android10.0の対応
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        imagePaths.add(selectList.get(i).getAndroidQToPath());
                    } else {
                        imagePaths.add(selectList.get(i).getPath());
                    }
                }
                showImages(imagePaths);
            }
        }else if(resultCode == 13){
            // 13 is both the request code showImages sends to ImageEnlargeActivity and the result
            // code read back. The returned "list" replaces imagePaths, so removals made in that
            // screen take effect here.
            if (requestCode == 13) {
                imagePaths.clear();
                imagePaths = data.getStringArrayListExtra("list");
                showImages(imagePaths);
            }
        }
    }

    //ユーザー入力のスペース
    public class NoSpaceFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only a lone typed space is dropped; pasted text that contains spaces, or other
            // whitespace, passes. Returning null keeps the input unchanged.
            if(source.equals(" ")){
                return "";
            }
            return null;
        }
    }

    //写真Upload
    public void uploadImage(File imageFile) {

        //写真サイズを圧縮する
        File compressedImageFile = compressImage(imageFile);

        // RequestBodyを作成して送信データを設定する
        MultipartBody.Part apiTokenBody = MultipartBody.Part.createFormData("api_token", apiToken);
        // The part carries the compressed copy, and its file name becomes the upload's file name.
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImageFile);
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", compressedImageFile.getName(), imageBody);

        //写真UploadAPI
        MeasureApi setImageService = new Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeasureApi.class);

        //送信
        setImageService.uploadImage(apiTokenBody, imagePart).enqueue(new Callback<ApiSetImage>() {
            @Override
            public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                // Only code "1" counts; a failed upload never raises uploadedCount, so feedback is
                // then never submitted and the button is given back for a retry.
                if (response.body() != null && response.body().getCode().equals("1")) {
                    uploadedCount++;
                    // Every address is added with a leading comma, in order of arrival rather than
                    // list order.
                    imageUrls = imageUrls + "," + response.body().getData().getImage();

                    //フラグ位置
                    if (uploadedCount == imagePaths.size()) {
                        // すべての画像をUploadなので、写真Urlを処理する
                        imageUrls = imageUrls.substring(1, imageUrls.length());
                        //意見を报告提出する
                        submitFeedback();
                    }
                } else {
                    submitButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetImage> call, Throwable t) {
                submitButton.setClickable(true);
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    //意見フィードバック
    public void submitFeedback() {

        String opinion = feedbackInput.getText().toString();

        //ユーザー入力判断
        if(opinion.length() == 0){ // 判斷用戶輸入的内容
            // An empty opinion sends nothing and gives the button back so the user can type and
            // retry.
            submitButton.setClickable(true);
            Toast.makeText(context, "请你输入意见才能保存", Toast.LENGTH_SHORT).show();
        }else{
            //意見フィードバックAPI
            MeasureApi submitFeedbackService = new Retrofit.Builder()
                    .baseUrl("https://api.service.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(MeasureApi.class);

            //送信
            submitFeedbackService.submitFeedback(apiToken, opinion, imageUrls).enqueue(new Callback<ApiFeedback>() {
                //失敗
                @Override
                public void onFailure(Call<ApiFeedback> call, Throwable t) {
                    submitButton.setClickable(true);
                }

                //成功
                @Override
                public void onResponse(Call<ApiFeedback> call, Response<ApiFeedback> response) {
                    // A non-2xx reply has no body; the button is given back for a retry.
                    if (response.body() == null) {
                        submitButton.setClickable(true);
                        return;
                    }
                    //成功コードを取得する
                    if(response.body().getCode() == 1) {

                        // The inputs and photos are cleared only when OK is tapped, not when the
                        // dialog first appears.
                        DialogHelper dialog = new DialogHelper(context);
                        View dialogView = dialog.showDialog(
                                R.layout.user_tree_scan,
                                R.style.dialog_style,
                                Gravity.CENTER,
                                R.style.dialog_animation_center,
                                false);
                        //タイトル
                        TextView dlgTitle = dialogView.findViewById(R.id.btnUatsText);
                        dlgTitle.setText("反馈信息已提交成功");
                        //本文
                        TextView dlgContent = dialogView.findViewById(R.id.tv_content);
                        // With the body text and cancel button hidden, OK is the only action the
                        // dialog offers.
                        dlgContent.setVisibility(View.GONE);
                        //取消
                        View dlgCancel = dialogView.findViewById(R.id.tvBtnCancel);
                        dlgCancel.setVisibility(View.GONE);
                        //OK
                        TextView dlgOk = dialogView.findViewById(R.id.tvBtnOk);
                        dlgOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //意見フィードバック選択
                                feedbackInput.setText("");
                                //写真Upload URL
                                imageUrls = "";

                                if (imagePaths != null && imagePaths.size() > 0) {
                                    imagePaths.clear();
                                    // The list was cleared in place; showing it again refreshes
                                    // the photos, the count left and the picker row.
                                    showImages(imagePaths);
                                }

                                dialog.dismiss();
                            }
                        });
                    }else if(response.body().getCode() == 2){
                        // Codes 2 and 3 get their own toasts; any other code shows nothing. Every
                        // reply with a body, success included, gives the button back below.
                        Toast.makeText(context, "没有保存上", Toast.LENGTH_SHORT).show();
                    }else if(response.body().getCode() == 3){
                        Toast.makeText(context, "api_token有问题", Toast.LENGTH_SHORT).show();
                    }
                    //ボタン再利用
                    submitButton.setClickable(true);
                }

            });
        }
    }

    //QRコードGet
    public void loadQrCode() {
        // With no configured address, no request is made and the view stays empty.
        if (qrUrl == null || qrUrl.length() == 0) {
            return;
        }
        // A new client is built on each call, and loadQrCode runs on every resume.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(qrUrl)
                .build();

        // OkHttp runs this callback on a worker thread, which is why the view is updated through
        // runOnUiThread.
        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response)
                    throws IOException {

                if (response.isSuccessful()) {

                    byte[] imageData = response.body().bytes();
                    // If the bytes are not a decodable image, qrBitmap is null and the view is
                    // left with no image, which the long-press check then skips.
                    qrBitmap = BitmapFactory.decodeByteArray(
                            imageData, 0, imageData.length);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            qrImage.setImageBitmap(qrBitmap);

                        }
                    });
                }
            }

            // Network failures are ignored, and the view keeps any image it already had.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

        });
    }
    //写真表示
    public void showImages(ArrayList<String> paths) {

        //写真数を再設定
        remainingPhotos = 3 - paths.size();
        //写真選択が超えて居たら、非表示
        if(paths.size() >= 3){
            photoLayout.setVisibility(View.GONE);
        }else{
            photoLayout.setVisibility(View.VISIBLE);
        }

        //写真表示
        imageAdapter = new ParcelsEditingAdapter(activity , paths,context,"https://api.service.example",true);
        imageRecyclerView.setAdapter(imageAdapter);
        //アダプター写真クリック
        imageAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int index) {
                Intent intent = new Intent(context, ImageEnlargeActivity.class);
                //写真データ
                intent.putStringArrayListExtra("list", paths);
                //選択位置
                intent.putExtra("position", index);
                //選択フラグ
                intent.putExtra("boolean", true);
                //codeを送る
                intent.putExtra("requestCode",13);
                startActivityForResult(intent, 13);
            }
        });
    }
}
//endregion
