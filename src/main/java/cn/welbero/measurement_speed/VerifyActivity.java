/*
 * Lets a user submit personal identity verification (two ID card images plus name, ID number,
 * address and contact) or business verification (one license image plus five text fields), and
 * shows the review status of each. At startup, values cached in the private "measurement"
 * SharedPreferences paint the screen at once, then a server status query refreshes the fields, the
 * images and that cache. Picked images are re-encoded as JPEG and sent through a multipart upload
 * endpoint. The returned server image paths are then sent with the form text in a final submit
 * call. The verifyType and uploadTarget fields route taps, picker results and upload completions
 * to the right tab and image slot, and the pendingUploads counter decides when both ID images are
 * ready.
 */
package cn.welbero.measurement_speed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.platform.ImageEngineProvider;
import app.platform.MapUtils;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetVerify;
import cn.welbero.measurement_speed.util.ApiSetImage;
import cn.welbero.measurement_speed.util.ApiSetVerifyBusiness;
import cn.welbero.measurement_speed.util.ApiSetVerifyId;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * All clicks go through onClick, which switches on the view id. Each clickable view registers this
 * activity as its listener in initView.
 */
public class VerifyActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Both fields refer to this same activity, so the anonymous Retrofit and Glide callbacks below
     * can reach a context for toasts, image loading and file paths.
     */
    public Context appContext = this;

    public Activity activityRef = this;

    /**
     * Root URL for every Retrofit builder in this class. loadImage writes the same host inline
     * when it builds download URLs.
     */
    public String baseUrl = "https://service.example";

    /**
     * Opened in onCreate and holds the token, the last server code, both statuses, the cached form
     * text and the cached image paths.
     */
    public SharedPreferences prefs;

    /**
     * One editor is created in onCreate and reused by every write. Each group of puts ends with
     * commit, which writes synchronously on the calling thread.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * Read once in onCreate, with an empty string when absent, and sent with every upload, submit
     * and status query.
     */
    public String apiToken;

    /**
     * "1" selects the personal flow and "2" the business flow. onClick, onUploadFinished and
     * updateStatusTexts branch on it, and any other value makes them take no action.
     */
    public String verifyType = "1";

    /**
     * Overlay shown while uploads or a submit are in flight. The failure and success paths hide it
     * again.
     */
    public ConstraintLayout loadingLayout;

    /**
     * A single submit button serves both tabs, so its visibility and enabled state are reset each
     * time the selected tab or a status changes.
     */
    public TextView submitButton;

    public ConstraintLayout backButton;

    public TextView personalTabText;

    public View personalIndicator;

    public LinearLayout personalTab;

    public TextView businessTabText;

    public View businessIndicator;

    public LinearLayout businessTab;

    public View personalPanel;

    public View businessPanel;

    //个人验证
    public EditText realNameEdit;

    public EditText idNoEdit;

    public EditText addressEdit;

    public EditText contactEdit;

    //身份证正面图片
    public ConstraintLayout idFrontLayout;

    public ImageView idFrontImage;

    public LinearLayout idUploadLayout;

    //身份证背面图片
    public ConstraintLayout idBackLayout;

    public ImageView idBackImage;

    /**
     * Shown by restoreState and loadVerifyInfo only when the ID status is 2, and hidden by
     * showUnsubmittedState.
     */
    public LinearLayout idRejectLayout;

    //企业资质
    public EditText businessAgentEdit;

    public EditText businessNameEdit;

    public EditText businessNumberEdit;

    public EditText businessContactEdit;

    public EditText businessAddressEdit;

    //营业执照图片
    public ConstraintLayout businessImageArea;

    public ImageView businessImageView;

    public LinearLayout businessUploadLayout;

    public LinearLayout idBackUploadLayout;

    //认证状态显示
    public TextView idStatusText;

    public TextView businessStatusText;

    /**
     * Path of the most recent picker result. onActivityResult copies it into one of the three path
     * fields below, chosen by uploadTarget.
     */
    public String picturePath;

    /**
     * Last code returned by the status query, cached under "getVerify_code" (0 when absent). 1
     * means status data is present; 0 and 3 both lead to showUnsubmittedState; any other value
     * leaves the status views untouched.
     */
    public int verifyCode;

    /**
     * Slot the next picker result fills: 0 is the ID front, 1 the ID back and 2 the business
     * license. It is set just before the picker opens, so onActivityResult still sees the right
     * value.
     */
    public int uploadTarget = 0;

    /**
     * Local paths picked in this session. An empty path means there is no new image, so the
     * matching server URL below must be set for validation to pass. The paths are not cleared
     * after upload, so a later submit uploads them again.
     */
    public String idFrontPath = "";

    public String idBackPath = "";

    public String businessLicensePath = "";

    //服务器返回的图片链接
    public String idFrontUrl = "";

    public String idBackUrl = "";

    public String businessImageUrl = "";

    //认证状态 0：未提交，1：已提交，2：已通过，3：已拒绝
    public int idStatus;

    public int businessStatus;

    //上传完成数（上传id的时候需要分别上传两张图片，两张都完成后才提交）
    public int pendingUploads = 0;

    /**
     * The token and the cached code are read before initView, because initView ends in
     * restoreState, which branches on verifyCode and needs the token for loadVerifyInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        new StatusBarHelper(activityRef).setLightStatusBar();
        prefs = getSharedPreferences("measurement", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        apiToken = prefs.getString("api_token", "");
        verifyCode = prefs.getInt("getVerify_code", 0);
        initView();
    }

    /**
     * Binds the views and wires the click listeners, so it must run after setContentView. The
     * personal panel starts visible to match the default verifyType of "1". restoreState is called
     * last because it writes to almost every view bound above.
     */
    public final void initView() {
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        //个人认证
        realNameEdit = findViewById(R.id.personal_realName_edit);
        idNoEdit = findViewById(R.id.personal_id_no_edit);
        addressEdit = findViewById(R.id.personal_address_edit);
        contactEdit = findViewById(R.id.personal_contact_edit);
        //人脸面
        idFrontLayout = findViewById(R.id.person_front_layout);
        idFrontLayout.setOnClickListener(this);
        idFrontImage = findViewById(R.id.front_image_view);
        idUploadLayout = findViewById(R.id.person_front_upload_layout);
        //国徽面
        idBackLayout = findViewById(R.id.person_back_layout);
        idBackLayout.setOnClickListener(this);
        idBackImage = findViewById(R.id.back_image_view);
        idBackUploadLayout = findViewById(R.id.person_back_upload_layout);
        //tab切换
        personalTab = findViewById(R.id.tab_personal);
        personalTab.setOnClickListener(this);
        personalTabText = findViewById(R.id.tab_personal_text);
        personalIndicator = findViewById(R.id.tab_personal_indicator);
        businessTab = findViewById(R.id.tab_business);
        businessTab.setOnClickListener(this);
        businessTabText = findViewById(R.id.tab_business_text);
        businessIndicator = findViewById(R.id.tab_business_indicator);
        personalPanel = findViewById(R.id.content_personal_panel);
        personalPanel.setVisibility(View.VISIBLE);
        businessPanel = findViewById(R.id.content_business_panel);
        businessPanel.setVisibility(View.GONE);
        //企业认证
        businessAgentEdit = findViewById(R.id.business_agent_edit);
        businessNameEdit = findViewById(R.id.business_name_edit);
        businessNumberEdit = findViewById(R.id.business_number_edit);
        businessContactEdit = findViewById(R.id.business_contact_edit);
        businessAddressEdit = findViewById(R.id.business_address_edit);
        businessImageArea = findViewById(R.id.business_image_area);
        businessImageArea.setOnClickListener(this);
        businessImageView = findViewById(R.id.business_image_view);
        businessUploadLayout = findViewById(R.id.business_upload_layout);
        //认证状态显示
        idStatusText = findViewById(R.id.person_status_text);
        businessStatusText = findViewById(R.id.business_status_text);
        idRejectLayout = findViewById(R.id.person_front_reject_layout);
        //进入时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadingLayout = findViewById(R.id.loadingLayout);
        restoreState();
    }

    /**
     * Both tab cases re-read the statuses from prefs rather than trusting the fields, so values
     * cached by loadVerifyInfo drive the switch. updateStatusTexts then shows or hides submit and
     * locks fields for the newly selected tab. Example: with id_status 2 and business_status 0,
     * the personal tab hides submit and the business tab shows it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_personal:
                verifyType = "1";
                resetTabs();
                personalTabText.setTextColor(Color.parseColor("#E43635"));
                personalIndicator.setVisibility(View.VISIBLE);
                personalPanel.setVisibility(View.VISIBLE);
                businessPanel.setVisibility(View.GONE);
                idStatus = prefs.getInt("id_status", 0);
                businessStatus = prefs.getInt("business_status", 0);
                //认证状态处理
                updateStatusTexts(idStatus, businessStatus);
                break;
            case R.id.tab_business:
                verifyType = "2";
                resetTabs();
                // Each time the business tab opens, the license image view is forced visible,
                // whether or not an image has been loaded into it.
                businessImageView.setVisibility(View.VISIBLE);
                businessTabText.setTextColor(Color.parseColor("#E43635"));
                businessIndicator.setVisibility(View.VISIBLE);
                personalPanel.setVisibility(View.GONE);
                businessPanel.setVisibility(View.VISIBLE);
                idStatus = prefs.getInt("id_status", 0);
                businessStatus = prefs.getInt("business_status", 0);
                //认证状态处理
                updateStatusTexts(idStatus, businessStatus);
                break;
            // Leaves without saving. Typed text and local picks live only in fields of this
            // activity.
            case R.id.back_btn:
                finish();
                break;
            // Each image slot records its target before opening the picker, because the result
            // comes back later through onActivityResult.
            case R.id.person_front_layout:
                uploadTarget = 0;
                openPictureSelector();
                break;
            case R.id.person_back_layout:
                uploadTarget = 1;
                openPictureSelector();
                break;
            case R.id.business_image_area:
                uploadTarget = 2;
                openPictureSelector();
                break;
            // The button is disabled first so a second tap cannot start a parallel round. The
            // validation branches re-enable it when a check fails.
            case R.id.submit_btn:
                submitButton.setEnabled(false);
                if (verifyType.equals("1")) {
                    validatePersonalForm();
                } else if (verifyType.equals("2")) {
                    validateBusinessForm();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts both tabs back to the unselected look; the caller then colors the selected tab and
     * shows its indicator. INVISIBLE, unlike GONE, keeps the indicator's space, so the tab row
     * does not shift.
     */
    public final void resetTabs() {
        //恢复默认颜色
        personalTabText.setTextColor(Color.parseColor("#ff333333"));
        businessTabText.setTextColor(Color.parseColor("#ff333333"));
        //指示器隐藏
        personalIndicator.setVisibility(View.INVISIBLE);
        businessIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Each ID side needs either a local pick or an existing server URL; the four text fields are
     * not checked here. When both sides pass, the overlay appears and either uploads start or the
     * submit goes out directly.
     */
    public final void validatePersonalForm() {
        if (idFrontPath.equals("") && idFrontUrl.equals("")) {
            Toast.makeText(appContext, "请上传头像面的身份证件图片", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else if (idBackPath.equals("") && idBackUrl.equals("")) {
            Toast.makeText(appContext, "请上传国徽面的身份证件图片", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            // The upload branch is taken when something new must be sent: a missing URL or a fresh
            // pick on either side. Only when both URLs exist and neither side has a new pick does
            // it go straight to submitIdVerify. Example: a new front pick with a back URL from the
            // server takes this branch, and only uploadIdFront runs.
            if (idBackUrl.equals("") || !idBackPath.equals("") || idFrontUrl.equals("") || !idFrontPath.equals("")) {
                // Cleared before any upload starts, so a count left over from an earlier round
                // cannot trigger an early submit.
                pendingUploads = 0;
                // Only sides with a local pick are uploaded. A side that passed validation through
                // its URL alone keeps that URL.
                if (idFrontPath != null && !idFrontPath.equals("")) {
                    uploadIdFront(idFrontPath);
                }
                if (idBackPath != null && !idBackPath.equals("")) {
                    uploadIdBack(idBackPath);
                }
            } else {
                submitIdVerify();
            }
        }
    }

    /**
     * Checks agent, name, number, contact and address in that order; the first empty one gets its
     * toast and submit is enabled again. After that an image is required: a fresh pick is uploaded
     * first, otherwise the existing server URL is used.
     */
    public final void validateBusinessForm() {
        if (businessAgentEdit.getText().toString().equals("")) {
            Toast.makeText(appContext, "企业联系人姓名不能为空", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else if (businessNameEdit.getText().toString().equals("")) {
            Toast.makeText(appContext, "企业名称不能为空", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else if (businessNumberEdit.getText().toString().equals("")) {
            Toast.makeText(appContext, "社会统一码不能为空", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else if (businessContactEdit.getText().toString().equals("")) {
            Toast.makeText(appContext, "企业联系电话不能为空", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else if (businessAddressEdit.getText().toString().equals("")) {
            Toast.makeText(appContext, "企业地址不能为空", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        } else if (!businessLicensePath.equals("") || !businessImageUrl.equals("")) {
            loadingLayout.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            if (businessLicensePath != null && !businessLicensePath.equals("")) {
                uploadBusinessLicense(businessLicensePath);
            } else {
                // No new pick here means businessImageUrl is already set, and verifyType is "2",
                // so onUploadFinished goes straight to the business submit.
                onUploadFinished();
            }
        } else {
            Toast.makeText(appContext, "请上传法人营业执照图片", Toast.LENGTH_SHORT).show();
            submitButton.setEnabled(true);
        }
    }

    /**
     * Decodes the file and re-encodes it as JPEG, lowering quality until the output is at most
     * 1000 KB. The bytes go to the take_photo folder under the camera directory with the source
     * file name, and the method returns that target File.
     */
    public final File compressImage(File file) {
        //获取图片转换的bitmap对象
        Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        //创建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //设置位图的压缩格式、质量和输出流
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        //循环判断压缩后图片是否大于约1M,大于继续压缩;如果质量低于10不再压缩
        int quality = 100;
        // The check runs before each step: 100, 90 and so on, and at quality 10 one more pass
        // compresses at 0 before the loop ends, so 0 is the lowest quality produced. Integer
        // division means 1,024,999 bytes counts as 1000 KB and stops, while 1,025,024 counts as
        // 1001 and goes on.
        while (baos.toByteArray().length / 1024 > 1000 && quality >= 10) {
            //重置baos即清空baos
            baos.reset();
            quality -= 10;
            //第一个参数 ：图片压缩的格式
            //第二个参数 ：压缩的比率
            //第三个参数 ：压缩的数据存放到的baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int size = baos.toByteArray().length;
        }
        // The output name is whatever follows the last "/" of the source path, so sources with the
        // same name in different folders map to the same target file.
        String[] name = file.toString().split("/");
        String fileName = name[name.length - 1];
        String dirPath = MapUtils.getCameraDirectory(appContext) + "/take_photo/";
        String filePath = dirPath + fileName;
        //拍照目录下的目标文件
        File compresssImageFile = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(compresssImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the target cannot be opened, the File object is returned without having been
            // written, and the upload methods go on to send it.
            return compresssImageFile;
        }
        try {
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compresssImageFile;
    }

    /**
     * Opens the library's image gallery with a camera entry. MULTIPLE mode capped at one item
     * keeps the result list to at most one entry. The result comes back through onActivityResult
     * with CHOOSE_REQUEST.
     */
    public void openPictureSelector() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .loadImageEngine(ImageEngineProvider.create())
                .selectionMode(PictureConfig.MULTIPLE)
                .isPageStrategy(false) // 是否开启分页模式
                .isWeChatStyle(true)
                .isCamera(true)
                .maxSelectNum(1)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Only successful results for CHOOSE_REQUEST are handled, so a cancelled pick leaves every
     * path and preview as it was. Only the first item of the list is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Above API 28 the library's Android Q path is used instead of the plain path.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    picturePath = selectList.get(0).getAndroidQToPath();
                } else {
                    picturePath = selectList.get(0).getPath();
                }
                // For each slot this shows the preview, hides the upload prompt and stores the
                // path, which validation and the uploads read later.
                if (uploadTarget == 0) {
                    Glide.with(appContext).load(picturePath).into(idFrontImage);
                    idUploadLayout.setVisibility(View.INVISIBLE);
                    idFrontImage.setVisibility(View.VISIBLE);
                    idFrontPath = picturePath;
                } else if (uploadTarget == 1) {
                    Glide.with(appContext).load(picturePath).into(idBackImage);
                    idBackUploadLayout.setVisibility(View.INVISIBLE);
                    idBackImage.setVisibility(View.VISIBLE);
                    idBackPath = picturePath;
                } else if (uploadTarget == 2) {
                    Glide.with(appContext).load(picturePath).into(businessImageView);
                    businessUploadLayout.setVisibility(View.INVISIBLE);
                    businessImageView.setVisibility(View.VISIBLE);
                    businessLicensePath = picturePath;
                }
            }
        }
    }

    //上传身份证正面
    public void uploadIdFront(String path) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi uploadApis = retrofit.create(MeasureApi.class);
        final File file = compressImage(new File(path));
        // 创建 RequestBody，用于封装构建RequestBody
        MultipartBody.Part apiTk = MultipartBody.Part.createFormData("api_token", apiToken);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part，这里的partName是用image
        MultipartBody.Part partImage =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        //异步上传
        Call<ApiSetImage> call = uploadApis.uploadImage(apiTk, partImage);
        call.enqueue(new Callback<ApiSetImage>() {
            @Override
            public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                // Success needs a non-null body whose code is the string "1". The submit responses
                // compare an int code instead.
                if (response.body() != null && response.body().getCode().equals("1")){
                    idFrontUrl = response.body().getData().getImage();
                    //检查另一张图片是否已经完成上传，完成上传则提交一次
                    if (idBackPath != null && idBackPath.equals("") && !idBackUrl.equals("")) {
                        submitIdVerify();
                    } else {
                        onUploadFinished();
                    }
                } else {
                    //上传失败，恢复提交键
                    loadingLayout.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetImage> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
        });

    }

    //上传身份证反面
    public void uploadIdBack(String path) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi uploadApis = retrofit.create(MeasureApi.class);
        final File file = compressImage(new File(path));
        // 创建 RequestBody，用于封装构建RequestBody
        MultipartBody.Part apiTk = MultipartBody.Part.createFormData("api_token", apiToken);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part，这里的partName是用image
        MultipartBody.Part partImage =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        //异步上传
        Call<ApiSetImage> call = uploadApis.uploadImage(apiTk, partImage);
        call.enqueue(new Callback<ApiSetImage>() {
            @Override
            public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                if (response.body() != null && response.body().getCode().equals("1")){
                    idBackUrl = response.body().getData().getImage();
                    //检查另一张图片是否已经完成上传，完成上传则提交一次
                    if (idFrontPath != null && idFrontPath.equals("") && !idFrontUrl.equals("")) {
                        submitIdVerify();
                    } else {
                        onUploadFinished();
                    }
                } else {
                    //上传失败，恢复提交键
                    loadingLayout.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetImage> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
        });

    }

    //上传营业执照
    public void uploadBusinessLicense(String path) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi uploadApis = retrofit.create(MeasureApi.class);
        final File file = compressImage(new File(path));
        // 创建 RequestBody，用于封装构建RequestBody
        MultipartBody.Part apiTk = MultipartBody.Part.createFormData("api_token", apiToken);
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part，这里的partName是用image
        MultipartBody.Part partImage =
                MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        //异步上传
        Call<ApiSetImage> call = uploadApis.uploadImage(apiTk, partImage);
        call.enqueue(new Callback<ApiSetImage>() {
            @Override
            public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                if (response.body().getCode().equals("1")){
                    businessImageUrl = response.body().getData().getImage();
                    onUploadFinished();
                } else {
                    //上传失败，恢复提交键
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetImage> call, Throwable t) {

            }
        });

    }

    //提交身份认证
    public void submitIdVerify() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi setVerifyIdsApis = retrofit.create(MeasureApi.class);
        // The name, ID number, address and contact fields are sent after the two image URLs.
        Call<ApiSetVerifyId> call = setVerifyIdsApis.submitVerifyId(apiToken, idFrontUrl, idBackUrl,
                realNameEdit.getText().toString(), idNoEdit.getText().toString(),
                addressEdit.getText().toString(), contactEdit.getText().toString());
        call.enqueue(new Callback<ApiSetVerifyId>() {
            @Override
            public void onResponse(Call<ApiSetVerifyId> call, Response<ApiSetVerifyId> response) {
                if (response.body().getCode() == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(appContext, "提交成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    //提交失败，重新开启提交键
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetVerifyId> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            }
        });

    }

    //提交企业认证
    public void submitBusinessVerify() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi setVerifyBusinessApis = retrofit.create(MeasureApi.class);
        Call<ApiSetVerifyBusiness> call = setVerifyBusinessApis.submitBusinessInfo(apiToken, businessImageUrl,
                businessNameEdit.getText().toString(), businessNumberEdit.getText().toString(),
                businessAddressEdit.getText().toString(), businessContactEdit.getText().toString(), businessAgentEdit.getText().toString());
        call.enqueue(new Callback<ApiSetVerifyBusiness>() {
            @Override
            public void onResponse(Call<ApiSetVerifyBusiness> call, Response<ApiSetVerifyBusiness> response) {
                if (response.body().getCode() == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(appContext, "提交成功", Toast.LENGTH_LONG).show();
                    // Caching 1 lets the cached paths treat the business flow as submitted from
                    // prefs alone, hiding submit and locking fields, as long as the cached
                    // verifyCode is 1.
                    prefsEditor.putInt("business_status", 1);
                    prefsEditor.commit();
                    finish();
                } else {
                    //提交失败，重新开启提交键
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<ApiSetVerifyBusiness> call, Throwable t) {

            }
        });

    }

    //图片上传完成并且所有必要图片已经全部上传之后调用对应接口提交信息
    public void onUploadFinished() {
        if (verifyType.equals("1")) {
            pendingUploads++;
            if (pendingUploads == 2) {
                submitIdVerify();
            }
        } else if (verifyType.equals("2")) {
            submitBusinessVerify();
        }
    }

    //根据状态情况把图片与文字应用到正确的位置
    public void updateStatusTexts(int id_status, int business_status) {
        if (verifyCode == 1) {
            if (id_status == 0) {
                idStatusText.setText("未提交");
            } else if (id_status == 1) {
                idStatusText.setText("已提交");
            } else if (id_status == 2) {
                idStatusText.setText("已通过");
            } else if (id_status == 3) {
                idStatusText.setText("已拒绝");
            }
            if (business_status == 0) {
                businessStatusText.setText("未提交");
            } else if (business_status == 1) {
                businessStatusText.setText("已提交");
            } else if (business_status == 2) {
                businessStatusText.setText("已通过");
            } else if (business_status == 3) {
                businessStatusText.setText("已拒绝");
            }
            // Only the selected tab's controls change here, because submit is shared. Switching
            // tabs calls this again to settle the controls for the other flow.
            if (verifyType.equals("1")) {
                if (id_status == 1 || id_status == 2) {
                    //审核中或已通过，隐藏提交键，显示信息，禁用编辑
                    submitButton.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                    idUploadLayout.setVisibility(View.GONE);
                    idBackUploadLayout.setVisibility(View.GONE);
                    idFrontImage.setVisibility(View.VISIBLE);
                    idBackImage.setVisibility(View.VISIBLE);
                    lockPersonalFields();
                } else {
                    //未提交或已拒绝，显示提交键，拒绝时显示之前被拒绝的图片，否则显示上传按钮
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                    if (id_status == 3) {
                        idUploadLayout.setVisibility(View.GONE);
                        idBackUploadLayout.setVisibility(View.GONE);
                        idFrontImage.setVisibility(View.VISIBLE);
                        idBackImage.setVisibility(View.VISIBLE);
                    } else {
                        idUploadLayout.setVisibility(View.VISIBLE);
                        idBackUploadLayout.setVisibility(View.VISIBLE);
                    }
                    unlockPersonalFields();
                }
            } else if (verifyType.equals("2")) {
                if (business_status == 1 || business_status == 2) {
                    //审核中或已通过，隐藏提交键，显示信息，禁用编辑
                    submitButton.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                    businessUploadLayout.setVisibility(View.GONE);
                    businessImageView.setVisibility(View.VISIBLE);
                    lockBusinessFields();
                } else {
                    //未提交或已拒绝，显示提交键，拒绝时显示之前被拒绝的图片，否则显示上传按钮
                    submitButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                    if (business_status == 3) {
                        businessUploadLayout.setVisibility(View.GONE);
                        businessImageView.setVisibility(View.VISIBLE);
                    } else {
                        businessUploadLayout.setVisibility(View.VISIBLE);
                    }
                    unlockBusinessFields();
                }
            }
        } else if (verifyCode == 3 || verifyCode == 0) {
            showUnsubmittedState();
        }
    }

    /**
     * Resets both flows to a blank, submittable screen. The labels read unsubmitted, the upload
     * prompts show, the images hide, cached image paths are cleared and the business fields are
     * emptied. The personal text fields and the in-memory URL fields are left as they are.
     */
    public void showUnsubmittedState() {
        //显示状态为未提交
        idStatusText.setText("未提交");
        businessStatusText.setText("未提交");
        //显示上传键，并隐藏已上传的图片
        idRejectLayout.setVisibility(View.GONE);
        idUploadLayout.setVisibility(View.VISIBLE);
        idBackUploadLayout.setVisibility(View.VISIBLE);
        businessUploadLayout.setVisibility(View.VISIBLE);
        // Only the image keys are cleared. The cached text values and both status ints stay in
        // prefs.
        prefsEditor.putString("verify_Id_front", "");
        prefsEditor.putString("verify_Id_back", "");
        prefsEditor.putString("verify_Business_image", "");
        prefsEditor.commit();
        idFrontImage.setVisibility(View.INVISIBLE);
        idBackImage.setVisibility(View.INVISIBLE);
        businessImageView.setVisibility(View.INVISIBLE);
        //清空信息
        businessNameEdit.setText("");
        businessNumberEdit.setText("");
        businessContactEdit.setText("");
        businessAddressEdit.setText("");
        businessAgentEdit.setText("");
        //显示提交键
        submitButton.setVisibility(View.VISIBLE);
        unlockBusinessFields();
        unlockPersonalFields();
    }

    /**
     * Asks the server for the current status using the token and caches the returned code. For
     * code 1 it fills the fields, caches every value and repaints through updateStatusTexts; code
     * 3 resets to unsubmitted. A null body, code 0 or a network failure leaves the screen as
     * restoreState painted it.
     */
    public void loadVerifyInfo() {
        Retrofit getVerifyRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi getVerifyApis = getVerifyRetrofit.create(MeasureApi.class);
        Call<ApiGetVerify> call = getVerifyApis.getVerify(apiToken);
        call.enqueue(new Callback<ApiGetVerify>() {
            @Override
            public void onResponse(Call<ApiGetVerify> call, Response<ApiGetVerify> response) {
                if (response.body() == null) {
                    return;
                }
                verifyCode = response.body().getCode();
                // The code is cached before branching, so the next onCreate and restoreState start
                // from it.
                prefsEditor.putInt("getVerify_code", verifyCode);
                prefsEditor.commit();
                if (verifyCode == 1) {
                    //id verify info
                    idStatus = response.body().getData().getId_status();
                    //判断认证状态，信息显示决策
                    if (idStatus == 1 || idStatus == 2 || idStatus == 3) {
                        //id认证中或已认证，或拒绝，显示认证信息
                        if (idStatus == 2) {
                            idRejectLayout.setVisibility(View.VISIBLE);
                        } else {
                            idRejectLayout.setVisibility(View.GONE);
                        }
                        realNameEdit.setText(response.body().getData().getReal_name());
                        idNoEdit.setText(response.body().getData().getId_no());
                        addressEdit.setText(response.body().getData().getAddress());
                        contactEdit.setText(response.body().getData().getContact());
                        idFrontUrl = response.body().getData().getId_front();
                        idBackUrl = response.body().getData().getId_back();
                        loadImage(response.body().getData().getId_front(), idFrontImage);
                        loadImage(response.body().getData().getId_back(), idBackImage);
                        idFrontImage.setVisibility(View.VISIBLE);
                        idBackImage.setVisibility(View.VISIBLE);
                    }
                    //保存在SP
                    prefsEditor.putString("verify_Real_name", response.body().getData().getReal_name());
                    prefsEditor.putString("verify_Id_no", response.body().getData().getId_no());
                    prefsEditor.putString("verify_Address", response.body().getData().getAddress());
                    prefsEditor.putString("verify_Contact", response.body().getData().getContact());
                    prefsEditor.putString("verify_Id_front", response.body().getData().getId_front());
                    prefsEditor.putString("verify_Id_back", response.body().getData().getId_back());
                    prefsEditor.putInt("id_status", idStatus);

                    //business verify info
                    businessStatus = response.body().getData().getBusiness_status();
                    //判断认证状态，信息显示决策
                    if (businessStatus == 1 || businessStatus == 2 || businessStatus == 3) {
                        //企业认证中或已认证，或拒绝，显示认证信息
                        businessAgentEdit.setText(response.body().getData().getBusiness_agent());
                        businessNameEdit.setText(response.body().getData().getBusiness_name());
                        businessNumberEdit.setText(response.body().getData().getBusiness_number());
                        businessContactEdit.setText(response.body().getData().getBusiness_contact());
                        businessAddressEdit.setText(response.body().getData().getBusiness_address());
                        businessImageUrl = response.body().getData().getBusiness_image();
                        loadImage(response.body().getData().getBusiness_image(), businessImageView);
                        businessImageView.setVisibility(View.VISIBLE);
                    }
                    //保存在SP
                    prefsEditor.putString("verify_Business_agent", response.body().getData().getBusiness_agent());
                    prefsEditor.putString("verify_Business_name", response.body().getData().getBusiness_name());
                    prefsEditor.putString("verify_Business_number", response.body().getData().getBusiness_number());
                    prefsEditor.putString("verify_Business_contact", response.body().getData().getBusiness_contact());
                    prefsEditor.putString("verify_Business_address", response.body().getData().getBusiness_address());
                    prefsEditor.putString("verify_Business_image", response.body().getData().getBusiness_image());
                    prefsEditor.putInt("business_status", businessStatus);

                    // A single commit covers both groups and lands before updateStatusTexts. Tab
                    // switches read these ints back from prefs.
                    prefsEditor.commit();

                    //认证状态处理
                    updateStatusTexts(idStatus, businessStatus);
                } else if (verifyCode == 3) {
                    showUnsubmittedState();
                }
            }

            @Override
            public void onFailure(Call<ApiGetVerify> call, Throwable t) {

            }
        });

    }

    //将字符串路径的图片加载到imageview,本地已有文件时直接加载,否则下载后保存并显示
    public void loadImage(String imageUrl, ImageView imageView) {
        String[] name = imageUrl.split("/");
        final String fileName = name[name.length - 1];
        String dirPath = MapUtils.getCameraDirectory(appContext) + "/take_photo/";
        String filePath = dirPath + fileName;
        //本地储存中是否存在这张图
        final File exist = new File(filePath);
        //如果文件已存在,直接加载到imageview
        if (exist.isFile()) {
            // Glide.with on the activity ties the request to this activity's lifecycle.
            Glide.with(activityRef).load(exist).into(imageView);
        } else {
            // When downloading, Glide does not fill the view itself. saveBitmapToFile writes the
            // cache file and then sets the bitmap, so the view fills only after the write
            // succeeds.
            RequestBuilder<Bitmap> request = Glide.with(activityRef).asBitmap();
            request.load("https://service.example/" + imageUrl);
            request.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    saveBitmapToFile(resource, imageView, fileName);
                }

            });
        }
    }

    /**
     * Encodes the bitmap as PNG, which ignores the quality value, and writes it as
     * take_photo/fileName, so later loadImage calls find it on disk. The bitmap is set on the view
     * only if the open and write both succeed; otherwise the view keeps its previous content.
     */
    public void saveBitmapToFile(Bitmap bitmap, ImageView imageView, String fileName) {
        //保存bitmap到文件
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String dirPath = MapUtils.getCameraDirectory(appContext) + "/take_photo/";
        //拍照目录下的目标文件
        File compresssImageFile = new File(dirPath, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(compresssImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            //生成并储存完毕，加载到imageview
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //从sp读取界面需要的值到，根据认证code和状态显示目标内容
    public void restoreState() {
        if (verifyCode == 1) {
            //认证状态
            idStatus = prefs.getInt("id_status", 0);
            businessStatus = prefs.getInt("business_status", 0);

            //认证状态处理
            updateStatusTexts(idStatus, businessStatus);

            //id verify info
            int idStatusPrefs = prefs.getInt("id_status", 0);

            //id已通过，使用之前保存的认证信息
            if (idStatusPrefs == 2) {
                String realNamePre = prefs.getString("verify_Real_name", "");
                String idNoPre = prefs.getString("verify_Id_no", "");
                String addressPre = prefs.getString("verify_Address", "");
                String contactPre = prefs.getString("verify_Contact", "");
                realNameEdit.setText(realNamePre);
                idNoEdit.setText(idNoPre);
                addressEdit.setText(addressPre);
                contactEdit.setText(contactPre);
            }


            if (idStatus == 2) {
                idRejectLayout.setVisibility(View.VISIBLE);
            } else {
                idRejectLayout.setVisibility(View.GONE);
            }

            if (idStatusPrefs == 1 || idStatusPrefs == 2 || idStatusPrefs == 3) {
                //id认证中或已通过，或已拒绝，显示之前提交过的图片
                String idFrontPre = prefs.getString("verify_Id_front", "");
                String idBackPre = prefs.getString("verify_Id_back", "");
                // Only the previews come from the cache. idFrontUrl and idBackUrl stay empty until
                // loadVerifyInfo answers, so a submit before then needs fresh picks.
                loadImage(idFrontPre, idFrontImage);
                loadImage(idBackPre, idBackImage);
                //照片显示
                idUploadLayout.setVisibility(View.GONE);
                idBackUploadLayout.setVisibility(View.GONE);
                idFrontImage.setVisibility(View.VISIBLE);
                idBackImage.setVisibility(View.VISIBLE);
            } else {
                //认证未完成，显示提交
                idUploadLayout.setVisibility(View.VISIBLE);
                idBackUploadLayout.setVisibility(View.VISIBLE);
            }
            //business verify info
            int businessStatusPre = prefs.getInt("business_status", 0);
            // Mirrors the personal rule: cached business text only for status 2, and previews for
            // statuses 1 to 3.
            if (businessStatusPre == 2) {
                //营业执照已通过，使用之前上传保存的信息
                String businessAgentPre = prefs.getString("verify_Business_agent", "");
                String businessNamePre = prefs.getString("verify_Business_name", "");
                String businessNumberPre = prefs.getString("verify_Business_number", "");
                String businessContactPre = prefs.getString("verify_Business_contact", "");
                String businessAddressPre = prefs.getString("verify_Business_address", "");
                businessAgentEdit.setText(businessAgentPre);
                businessNameEdit.setText(businessNamePre);
                businessNumberEdit.setText(businessNumberPre);
                businessContactEdit.setText(businessContactPre);
                businessAddressEdit.setText(businessAddressPre);
            }
            if (businessStatusPre == 1 || businessStatusPre == 2 || businessStatusPre == 3) {
                //营业执照认证中、已通过或已拒绝，显示之前上传过的图片
                String businessImagePre = prefs.getString("verify_Business_image", "");
                //照片显示
                loadImage(businessImagePre, businessImageView);
                //上传按钮消失
                businessUploadLayout.setVisibility(View.GONE);
                businessImageView.setVisibility(View.VISIBLE);
            } else {
                //认证未完成时，显示上传按钮
                businessUploadLayout.setVisibility(View.VISIBLE);
            }
        } else if (verifyCode == 3 || verifyCode == 0) {
            // Code 0, meaning nothing has been cached yet, and code 3 both reset the screen before
            // the server answers.
            showUnsubmittedState();
        }
        //从服务器加载当前用户认证状态、信息、图片
        loadVerifyInfo();
    }

    //禁用个人认证信息编辑
    public final void lockPersonalFields() {
        realNameEdit.setFocusable(false);
        realNameEdit.setFocusableInTouchMode(false);
        realNameEdit.setCursorVisible(false);

        idNoEdit.setFocusable(false);
        idNoEdit.setFocusableInTouchMode(false);
        idNoEdit.setCursorVisible(false);

        addressEdit.setFocusable(false);
        addressEdit.setFocusableInTouchMode(false);
        addressEdit.setCursorVisible(false);

        contactEdit.setFocusable(false);
        contactEdit.setFocusableInTouchMode(false);
        contactEdit.setCursorVisible(false);

        idFrontLayout.setEnabled(false);
        idBackLayout.setEnabled(false);
    }

    //禁用企业认证信息编辑
    public void lockBusinessFields() {
        businessNameEdit.setFocusable(false);
        businessNameEdit.setFocusableInTouchMode(false);
        businessNameEdit.setCursorVisible(false);

        businessNumberEdit.setFocusable(false);
        businessNumberEdit.setFocusableInTouchMode(false);
        businessNumberEdit.setCursorVisible(false);

        businessContactEdit.setFocusable(false);
        businessContactEdit.setFocusableInTouchMode(false);
        businessContactEdit.setCursorVisible(false);

        businessAddressEdit.setFocusable(false);
        businessAddressEdit.setFocusableInTouchMode(false);
        businessAddressEdit.setCursorVisible(false);

        businessAgentEdit.setFocusable(false);
        businessAgentEdit.setFocusableInTouchMode(false);
        businessAgentEdit.setCursorVisible(false);

        businessImageArea.setEnabled(false);
    }

    //启用个人认证信息编辑
    public final void unlockPersonalFields() {
        //启用编辑，最后由姓名栏获得焦点
        contactEdit.setCursorVisible(true);
        contactEdit.setFocusable(true);
        contactEdit.setFocusableInTouchMode(true);
        contactEdit.requestFocus();

        addressEdit.setCursorVisible(true);
        addressEdit.setFocusable(true);
        addressEdit.setFocusableInTouchMode(true);
        addressEdit.requestFocus();

        idNoEdit.setCursorVisible(true);
        idNoEdit.setFocusable(true);
        idNoEdit.setFocusableInTouchMode(true);
        idNoEdit.requestFocus();

        realNameEdit.setCursorVisible(true);
        realNameEdit.setFocusable(true);
        realNameEdit.setFocusableInTouchMode(true);
        realNameEdit.requestFocus();

        //光标移动到末尾
        if (realNameEdit.getText().toString().length() > 0) {
            // Selecting at the text length puts the cursor at the end. The length check skips this
            // call when the field is empty.
            realNameEdit.setSelection(realNameEdit.getText().toString().length());
        }
        // The image layouts are enabled again so their clicks reach onClick and can open the
        // picker.
        idFrontLayout.setEnabled(true);
        idBackLayout.setEnabled(true);
    }

    //启用企业认证信息编辑
    public final void unlockBusinessFields() {
        //启用编辑
        businessContactEdit.setCursorVisible(true);
        businessContactEdit.setFocusable(true);
        businessContactEdit.setFocusableInTouchMode(true);
        businessContactEdit.requestFocus();

        businessNumberEdit.setCursorVisible(true);
        businessNumberEdit.setFocusable(true);
        businessNumberEdit.setFocusableInTouchMode(true);
        businessNumberEdit.requestFocus();

        businessNameEdit.setCursorVisible(true);
        businessNameEdit.setFocusable(true);
        businessNameEdit.setFocusableInTouchMode(true);
        businessNameEdit.requestFocus();

        businessAddressEdit.setCursorVisible(true);
        businessAddressEdit.setFocusable(true);
        businessAddressEdit.setFocusableInTouchMode(true);
        businessAddressEdit.requestFocus();

        businessAgentEdit.setCursorVisible(true);
        businessAgentEdit.setFocusable(true);
        businessAgentEdit.setFocusableInTouchMode(true);
        businessAgentEdit.requestFocus();

        //光标移动到末尾
        if (businessAgentEdit.getText().toString().length() > 0) {
            businessAgentEdit.setSelection(businessAgentEdit.getText().toString().length());
        }
        businessImageArea.setEnabled(true);

    }
}
