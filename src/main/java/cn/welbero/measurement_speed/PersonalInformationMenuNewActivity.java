/*
 * Shows the user's profile page: name, points, verification status and avatar. These values are
 * first read from the "measurement" SharedPreferences, then refreshed from the server through
 * Retrofit calls whose results are written back to the same preferences. Taps on menu rows open
 * other activities, and the bottom bar switches tabs by starting the target activity and finishing
 * this one. Changing the avatar is a chain of activity results that share the photoUri field:
 * camera capture (request 0) or album pick (request 2) leads to a crop (request 1), whose output
 * is compressed to a file, shown with Glide and uploaded. On a few phone brands an extra row opens
 * the vendor's auto-start settings screen.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.ImageLoader;
import app.platform.MapUtils;

import cn.welbero.measurement_speed.util.ApiGetPoint;
import cn.welbero.measurement_speed.util.ApiGetVerify;
import cn.welbero.measurement_speed.util.ApiSetAvatar;
import cn.welbero.measurement_speed.util.BottomNavigationViewHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registered as the click listener for the menu rows, the edit link and the avatar, so those taps
 * all go through the switch on view id in onClick.
 */
public class PersonalInformationMenuNewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both fields hold this same instance; they exist so helpers and callbacks can be handed a
     * Context or an Activity without casting.
     */
    public Context context = this;
    public Activity activity = this;

    public SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused by every network callback, each of which
     * commits synchronously after writing.
     */
    public SharedPreferences.Editor prefsEditor;

    public ConstraintLayout quickMarkLayout;
    public ConstraintLayout pointLayout;
    public ConstraintLayout groupLayout;
    public ConstraintLayout autoStartLayout;
    public ConstraintLayout communicationLayout; // 开通专属通讯
    public ConstraintLayout feedbackLayout; // 问题反馈
    public ConstraintLayout rewardLayout; // 金币打赏
    public ConstraintLayout hardwareLayout;// 我的硬件
    public ConstraintLayout setUpLayout;// 设置
    public ConstraintLayout bankCardLayout;// 银行卡
    public ConstraintLayout appSettingsLayout;// 应用设置
    public ConstraintLayout updateLayout;// 软件更新
    public ConstraintLayout verifyLayout;// 实名认证
    public ImageView avatarImage;
    public TextView nameText;
    public TextView verifyStatusText;
    public TextView pointsText;

    /**
     * Carries the image location between the steps of the avatar flow: takePhoto or cropImage sets
     * it before each startActivityForResult, and onActivityResult reads it back, so it must hold
     * the crop output by the time request 1 returns.
     */
    public Uri photoUri;
    /**
     * Read by the avatar dialog buttons; it becomes true either when checkPermissions finds both
     * permissions held or when onRequestPermissionsResult reports a grant.
     */
    public boolean permissionGranted = false;
    public String apiToken, brand;
    /**
     * Used as the Retrofit base for the avatar upload and as the prefix for the stored avatar path
     * when the avatar image is loaded.
     */
    public static String apiBaseUrl = "https://measure.example";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before any findViewById below, otherwise those lookups return
        // null and the setOnClickListener calls fail.
        setContentView(R.layout.activitypersonalinformation_new);

        ActivityHelper activityHelper = new ActivityHelper(this.context, this.activity);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this.activity);
        statusBarHelper.setLightStatusBar();

        prefs = context.getSharedPreferences("measurement", MODE_PRIVATE);

        prefsEditor = prefs.edit();
        apiToken = prefs.getString("api_token", "");
        // A null default lets a missing key and an empty string both fall into the default-avatar
        // branch further down.
        String avatar = prefs.getString("avatar", null);

        // 显示积分
        pointsText = findViewById(R.id.points_tv);
        // Cached points are shown at once, so the field is not blank while loadPoint, started in
        // onResume, waits for the server.
        String points = prefs.getString("getPreferencesPoint", "");
        pointsText.setText(points);

        // 扫一扫
        quickMarkLayout = findViewById(R.id.quick_mark_layout);
        // 更换头像
        avatarImage = findViewById(R.id.avatar_image);
        pointLayout = findViewById(R.id.point_layout);
        groupLayout = findViewById(R.id.group_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(this);
        hardwareLayout = findViewById(R.id.my_hardware_layout);
        hardwareLayout.setOnClickListener(this);
        // 编辑资料
        findViewById(R.id.editing_materials_tv).setOnClickListener(this);
        // 开机自启动
        autoStartLayout = findViewById(R.id.autostart_layout);
        autoStartLayout.setOnClickListener(this);
        appSettingsLayout = findViewById(R.id.application_setting_layout);
        appSettingsLayout.setOnClickListener(this);
        communicationLayout = findViewById(R.id.communication_layout);
        communicationLayout.setOnClickListener(this);
        rewardLayout = findViewById(R.id.rewardLayout);
        rewardLayout.setOnClickListener(this);
        setUpLayout = findViewById(R.id.set_up_layout);
        setUpLayout.setOnClickListener(this);
        bankCardLayout = findViewById(R.id.bank_card);
        bankCardLayout.setOnClickListener(this);
        verifyLayout = findViewById(R.id.verify_layout);
        verifyLayout.setOnClickListener(this);
        // 点击底部导航
        initBottomNavigation();
        avatarImage.setOnClickListener(this);
        quickMarkLayout.setOnClickListener(this);
        pointLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        updateLayout = findViewById(R.id.update_layout);
        // The update row is hidden from the start; its click listener has an effect only while the
        // row is visible.
        updateLayout.setVisibility(View.GONE);
        updateLayout.setOnClickListener(this);

        String mac = prefs.getString("mac", "");

        // 登录账号显示 name
        nameText = findViewById(R.id.login_name_tv);
        String name = prefs.getString("name", "");
        nameText.setText(name);

        // 根据手机品牌决定是否显示开机自启动
        brand = Build.BRAND;
        // "LowerCase" caches the brand decision: empty on the first run, then "YES" or "NO", so
        // the brand list is checked once and later launches just read the answer; any stored value
        // other than "" or "YES" hides the row.
        String lowerCase = prefs.getString("LowerCase", "");
        if (lowerCase.equals("")) {
            // The brand is lowercased before comparing, so for example a BRAND of "HONOR" becomes
            // "honor", matches, and stores "YES".
            if (TextUtils.equals(brand.toLowerCase(), "redmi") ||
                    TextUtils.equals(brand.toLowerCase(), "xiaomi") ||
                    TextUtils.equals(brand.toLowerCase(), "huawei") ||
                    TextUtils.equals(brand.toLowerCase(), "honor") ||
                    TextUtils.equals(brand.toLowerCase(), "meizu")) {
                prefsEditor.putString("LowerCase", "YES");
                autoStartLayout.setVisibility(View.VISIBLE);
            } else {
                prefsEditor.putString("LowerCase", "NO");
                autoStartLayout.setVisibility(View.GONE);
            }

            // commit writes synchronously, so the cached answer is on disk before the page
            // continues and is found on the next launch.
            prefsEditor.commit();

        } else if (lowerCase.equals("YES")) {

            autoStartLayout.setVisibility(View.VISIBLE);
        } else {
            autoStartLayout.setVisibility(View.GONE);
        }


        // 显示头像
        if (avatar != null && !avatar.equals("")) {
            // The stored relative path is appended after a slash to apiBaseUrl; 8 is the same
            // value the Glide path below passes to RoundedCorners.
            new ImageLoader().loadRoundedImage(context, avatarImage, apiBaseUrl + "/" + avatar, 8);
        } else {
            avatarImage.setImageResource(R.drawable.line_icon_default_avatar);
        }

        // id_status 是否已经实名认证
        verifyStatusText = findViewById(R.id.verify_status_tv);
        // 5 is the fallback when no status is cached; it is not one of the values 0 to 3 that
        // showVerifyStatus maps, and here it marks "unknown".
        int id_status = prefs.getInt("id_status", 5);


        // Only an uncached status triggers the network call; once loadVerifyStatus stores a real
        // status, later launches show the cached one without asking the server.
        if (id_status == 5){
            loadVerifyStatus();// API 调用
        }
        else {
            showVerifyStatus(id_status);
        }

    }

    // 显示积分
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the points
        // refresh whenever the page comes back to the foreground.
        loadPoint();

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.update_layout:
                intent = new Intent(context, UpdateActivity.class);
                startActivity(intent);
                break;
            case R.id.editing_materials_tv:
                intent = new Intent(context, EditingMaterialsActivity.class);
                startActivity(intent);
                break;
            case R.id.point_layout:
                intent = new Intent(context, PointActivity.class);
                startActivity(intent);
                // Like the reward row, this row also finishes the page after starting the target,
                // so this activity is no longer on the back stack behind it.
                finish();
                break;
            case R.id.quick_mark_layout:
                intent = new Intent(context, QuickMarkActivity.class);
                startActivity(intent);
                break;
            case R.id.group_layout:
                intent = new Intent(context, GroupActivity.class);
                startActivity(intent);
                break;

            case R.id.my_hardware_layout:
                intent = new Intent(context, MyHardwareActivity.class);
                startActivity(intent);
                break;
            case R.id.set_up_layout:
                intent = new Intent(context, SetUpActivity.class);
                startActivity(intent);
                break;
            case R.id.bank_card:
                intent = new Intent(context, BankCardActivity.class);
                startActivity(intent);
                break;
            case R.id.verify_layout:
                intent = new Intent(context, VerifyActivity.class);
                startActivity(intent);
                break;

            case R.id.autostart_layout:
                // Uses the same brand groups as onCreate; a brand outside these groups does
                // nothing on tap, and for such brands the row is normally hidden.
                if (TextUtils.equals(brand.toLowerCase(), "redmi") ||
                        TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
                    xiaomi();
                } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
                    meizu();
                } else if (TextUtils.equals(brand.toLowerCase(), "huawei") ||
                        TextUtils.equals(brand.toLowerCase(), "honor")) {
                    huawei();
                }

                break;
            case R.id.application_setting_layout:
                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                String pkg = getPackageName();
                // Builds a package: URI from this app's own package name, so the system
                // app-details screen opens for this app.
                Uri uri = Uri.fromParts("package", pkg, null);
                intent.setData(uri);
                startActivity(intent);
                break;

            case R.id.communication_layout:
                // 跳开通专属群（API）
                intent = new Intent(context, CommunicationGroupActivity.class);
                startActivity(intent);
                break;

            case R.id.rewardLayout:
                // 跳金币打赏
                intent = new Intent(context, RewardActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.avatar_image:
                // Opens the bottom sheet that starts either the camera or the album branch of the
                // avatar flow.
                showAvatarDialog();
                break;
            default:
                break;
        }
    }

    public void initBottomNavigation() {
        // Each tab except personal starts its activity with no transition animation and then
        // finishes this page, so the switch looks instant and this page is not left behind the new
        // one.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation_page);

        BottomNavigationViewHelper.setBottomNavigationViewText(context, bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.bottom_navigation_home:
                        item.setIcon(R.drawable.ic_home);
                        Intent homeIntent = new Intent(context, HomeMenuActivity.class);
                        startActivity(homeIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.bottom_navigation_account_book:
                        item.setIcon(R.drawable.ic_flags);
                        // 跳转到账本列表
                        Intent accountBookIntent = new Intent(context, AccountBookListMenuActivity.class);
                        startActivity(accountBookIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;

                    case R.id.bottom_navigation_deal://交易
                        item.setIcon(R.drawable.ic_deal);
                        Intent dealIntent = new Intent(context, DealListMenuActivity.class);
                        startActivity(dealIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.bottom_navigation_vote:
                        item.setIcon(R.drawable.ic_vote);
                        Intent voteIntent = new Intent(context, VoteActivity.class);
                        startActivity(voteIntent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.bottom_navigation_personal:
                        // The current page's own tab returns true without navigating, so selecting
                        // it, including through setSelectedItemId below, does nothing.
                        return true;
                }
                // Unknown item ids return false, which tells the bar not to mark that item as
                // selected.
                return false;
            }
        });
        // 小红点
        boolean vote_xiaohongdian = prefs.getBoolean("vote_xiaohongdian", true);
        TextView voteCountView = findViewById(R.id.vote_quantity);
        if (!vote_xiaohongdian) {
            voteCountView.setVisibility(View.GONE);
        } else {
            String voteCount = prefs.getString("vote_xiaohongdian_weishu", "");
            voteCountView.setVisibility(View.VISIBLE);
            voteCountView.setText(voteCount);
        }
        // 颜色
        ColorStateList colorStateList;
        // The first matching state set wins: a checked item takes the first colour (the _P
        // resource) and every other item takes the second.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };
        int[] colors = new int[]{
                getColor(R.color.bottom_text_color_white_P),
                getColor(R.color.bottom_text_color_white_N)
        };
        colorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(colorStateList);

        // 当前选中项
        bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_personal);
        // 图标保留原色
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.getMenu().findItem(R.id.bottom_navigation_personal).setIcon(R.drawable.ic_personal_xuanzhong);

    }


    // 当用户选择头像来源后
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here, which leaves photoUri and the shown avatar as they
        // were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // 如果选择拍照来源则裁剪图片
                cropImage(photoUri, true);
                break;
            case 1:
                try {
                    // Request 1 is the crop result; the crop wrote its output to photoUri, which
                    // cropImage set, so the bitmap is read from there rather than from data.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);

                    File file = compressBitmap(bitmap);
                    // A null file means the compressed bytes could not be written, so the
                    // previously shown avatar stays and nothing is sent.
                    if (file == null) {
                        break;
                    }

                    // RoundedCorners takes a corner radius in pixels, so the local preview gets
                    // 8-pixel rounded corners.
                    RequestOptions requestOptions = new RequestOptions().bitmapTransform(new RoundedCorners(8));

                    Glide.with(activity).load(file).apply(requestOptions).into(avatarImage);

                    // 调用上传头像方法
                    uploadAvatar(file);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // 相册来源直接裁剪
                cropImage(data.getData(), false);
                break;
            default:
                break;
        }
    }

    /**
     * 从系统相册选择图片
     */
    public final void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 2 routes the picked image to the album branch of onActivityResult.
        startActivityForResult(intent, 2);
    }


    /**
     * 基于当前时间生成文件名称并拍照
     */
    public final void takePhoto() {
        // 获取当前时间并格式化
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The timestamp goes down to the second, so two photos taken within the same second get
        // the same file name.
        String date = dateFormat.format(new Date());
        String photoFileName = "photo_" + date;

        File path, file;
        path = new File(MapUtils.getCameraDirectory(context) + "/take_photo/");
        if (!path.exists()) {
            path.mkdirs();
        }
        file = new File(path, photoFileName + ".png");
        // On API 24 and above this is a FileProvider content Uri, and below that a plain file Uri.
        photoUri = getImageUri(this, file);
        // 调用系统相机（拍照）
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // With EXTRA_OUTPUT set, the camera writes the full image to photoUri instead of returning
        // a thumbnail in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 0);
    }

    /**
     * 创建图片地址uri,用于保存拍照后的照片 Android 7.0以后直接使用本地真实路径的Uri被认为是不安全的，会抛FileUriExposedException异常
     * 针对Android 7.0，需要通过FileProvider封装过的路径，提供给外部调用
     */
    public final Uri getImageUri(Context context, File file) {
        if (context == null || file == null) {
            // Throwing null raises a NullPointerException, so a null context or file stops the
            // call here.
            throw null;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException if the authority names no configured
            // FileProvider or the file lies outside the provider's declared paths.
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "cn.welbero.measurement", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    // 权限申请
    public final void checkPermissions() {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // 检查是否有存储和拍照权限
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is answered asynchronously in onRequestPermissionsResult, so on the tap
            // that triggers it permissionGranted is still false and the dialog stays open until a
            // later tap.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA}, 100);
        } else {
            permissionGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 调用系统方法
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array, delivered when the request is interrupted, counts as a
            // refusal; otherwise only the first entry, storage by request order, decides the
            // outcome.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show();
                permissionGranted = false;
            }
        }
    }

    /**
     * 裁剪图片尺寸
     *
     * @param uri        被裁剪保存的图片
     * @param fromCamera 是否为照相机拍照来源
     */
    public final void cropImage(Uri uri, boolean fromCamera) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Read and write grants let the external crop activity open the input Uri and write to the
        // output Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.putExtra("scale", true);
        // This is an exact, case-sensitive match on the manufacturer string; other manufacturers
        // get a 1:1 aspect ratio.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            // 适配华为手机方案
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // The crop output is 200 by 200 pixels, which keeps the later compression loop short.
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // 取消人脸识别
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("circleCrop", true);

        // 根据图片来源创建对应裁剪文件的Uri
        if (fromCamera) { // 来源为拍照需要回应裁剪文件命名
            // For a camera source the cropped image replaces the captured photo at the same
            // location, so photoUri is left unchanged.
            photoUri = uri;
        } else { // 来源为相册需要回应裁剪文件命名
            // 获取当前时间元素
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String date = dateFormat.format(new Date());
            // 根据时间元素设置文件名称，以规定命名格式"photo_时间.png"设置去向
            String photoFileName = "photo_" + date;
            // 如果Android版本为11及以上则通过媒体库保存
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, photoFileName + ".png");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");

                // On Android 11 and above the output is a new MediaStore row; insert returns that
                // row's content Uri.
                photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                File file = new File(MapUtils.getCameraDirectory(context) + "/take_photo/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // 兼容Android11以下
                photoUri = Uri.fromFile(new File(file, photoFileName + ".png"));
            }
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request code 1 sends the crop result to the branch that reads photoUri, compresses,
        // shows and uploads.
        startActivityForResult(intent, 1);
    }

    // 压缩
    public File compressBitmap(Bitmap originalBitmap) {
        // 压缩后的数据大小
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 首先使用最高质量压缩
        int quality = 100;
        originalBitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

        // 循环压缩，直到输出流的大小小于等于50KB
        while (baos.toByteArray().length / 1024 > 50 && quality >= 10) {
            // 重置输出流
            baos.reset();
            // 每次循环降低质量
            quality -= 10;
            // 压缩图片并写入输出流
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int i = baos.toByteArray().length;
        }

        FileOutputStream fos = null;

        // 基于当前时间生成文件名称
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));

        // 调用getCameraDirectory获取保存路径后，设置图片文件名称
        File file = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", date + ".png");
        try { // 将文件写入
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // On a write error null is returned, so nothing is uploaded.
            e.printStackTrace();
            return null;
        }
        return file;
    }

    // API 上传头像
    public void uploadAvatar(File file) {
        // 创建请求体
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // 为文件创建一个 MultipartBody.Part
        MultipartBody.Part avatarPart =
                MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);

        MultipartBody.Part tokenPart =
                MultipartBody.Part.createFormData("api_token", apiToken);

        // 创建 Retrofit 实例
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // 创建 API 服务接口
        MeasureApi apiService = retrofit.create(MeasureApi.class);

        // 调用上传头像 API
        Call<ApiSetAvatar> call = apiService.setAvatar(avatarPart, tokenPart);
        // enqueue runs the request off the main thread; on Android, Retrofit delivers the
        // callbacks on the main thread.
        call.enqueue(new Callback<ApiSetAvatar>() {
            @Override
            public void onResponse(Call<ApiSetAvatar> call, Response<ApiSetAvatar> response) {
                // body() is null for non-2xx responses, so those are skipped. Only code 1
                // updates the cached avatar; the new image is already shown from the local file.
                if (response.body() != null && response.body().getCode() == 1) {
                    // 保存头像文件名称
                    prefsEditor.putString("avatar", response.body().getData().getImage());
                    prefsEditor.commit();

                }
            }

            // Network failures are dropped, so the cached avatar path stays as it was even though
            // the new image is already on screen.
            @Override
            public void onFailure(Call<ApiSetAvatar> call, Throwable t) {
            }
        });
    }

    /**
     * Maps the statuses 0 to 3 to labels; any other value, such as the fallback 5, leaves the text
     * as the layout defines it.
     */
    public void showVerifyStatus(int id_status) {
        if (id_status == 0) {
            verifyStatusText.setText("未提交");
        } else if (id_status == 1) {
            verifyStatusText.setText("已提交");
        } else if (id_status == 2) {
            verifyStatusText.setText("已通过");
        } else if (id_status == 3) {
            verifyStatusText.setText("已拒绝");
        }
    }

    /**
     * Fetches the verification status with the stored token; the base URL is the same value as
     * apiBaseUrl, written out here.
     */
    public void loadVerifyStatus() {
        // 创建 Retrofit 实例
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://measure.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // 创建 API 服务接口
        MeasureApi apiService = retrofit.create(MeasureApi.class);

        // 调用实名认证 API
        Call<ApiGetVerify> call = apiService.getVerify(apiToken);
        call.enqueue(new Callback<ApiGetVerify>() {
            @Override
            public void onResponse(Call<ApiGetVerify> call, Response<ApiGetVerify> response) {
                // body() is null for non-2xx responses or when nothing could be converted, and
                // such replies change nothing.
                if (response.body() == null) {
                    return;
                }
                int code = response.body().getCode();
                // 保存实名认证code
                prefsEditor.putInt("getVerify_code", code);
                prefsEditor.commit();

                // Only code 1 carries a status; caching it means onCreate skips this call on later
                // launches.
                if (code == 1) {
                    int id_status = response.body().getData().getId_status();

                    // 保存实名认证id_status
                    prefsEditor.putInt("id_status", id_status);
                    prefsEditor.commit();

                    // 显示实名认证的状态
                    showVerifyStatus(id_status);
                }
            }

            @Override
            public void onFailure(Call<ApiGetVerify> call, Throwable t) {
            }
        });
    }

    // API 显示积分
    public final void loadPoint() {
        // 创建 Retrofit 实例
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://measure.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // 创建 API 服务接口
        MeasureApi apiService = retrofit.create(MeasureApi.class);

        // 调用积分 API
        Call<ApiGetPoint> call = apiService.getPoint(apiToken);
        call.enqueue(new Callback<ApiGetPoint>() {
            @Override
            public void onResponse(Call<ApiGetPoint> call, Response<ApiGetPoint> response) {
                if (response.body() == null) {
                    return;
                }
                int code = response.body().getCode();
                if (code == 1) {
                    // The total arrives as a String, so setText shows it as is; an int would be
                    // treated as a resource id.
                    pointsText.setText(response.body().getData().getTotal());
                    // These keys differ from "getPreferencesPoint", which onCreate reads for the
                    // initial text.
                    prefsEditor.putString("getPoint_total", response.body().getData().getTotal());
                    prefsEditor.putString("getPoint_Is_sign", response.body().getData().getIs_sign());
                    prefsEditor.commit();
                }
            }

            @Override
            public void onFailure(Call<ApiGetPoint> call, Throwable t) {
            }
        });
    }

    /**
     * The vendor screen is resolved first and started only if some activity matches, so on phones
     * without it the tap does nothing.
     */
    public void huawei() {
        Intent intent = new Intent();
        // NEW_TASK opens the vendor screen in its own task.
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            context.startActivity(intent);
        }
    }

    public void xiaomi() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
        // Passes this app's package name and label so the vendor screen can show this app's entry.
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("package_label", getResources().getString(R.string.app_name));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            context.startActivity(intent);
        }
    }

    public final void meizu() {
        // Opens the vendor security screen by action with the default category, passing the
        // package name as a fixed string.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "cn.welbero.measurement_speed");
        startActivity(intent);
    }

    /**
     * Shows a bottom-anchored dialog with cancel, camera and album buttons; the camera and album
     * buttons start their branch only when permissionGranted is already true.
     */
    public void showAvatarDialog() {

        DialogHelper dialogHelper = new DialogHelper(context);
        // 使用自定义样式加载弹出菜单
        View sheetView = dialogHelper.showDialog(R.layout.popup_avatar
                , R.style.dialog_style
                , Gravity.BOTTOM
                , R.string.dialog_message_default
                , false);

        View cancelButton = sheetView.findViewById(R.id.btn_cancel);
        TextView takePhotoTv = (TextView) sheetView.findViewById(R.id.take_photo_tv);
        TextView selectFromAlbumTv = (TextView) sheetView.findViewById(R.id.select_from_album_tv);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();

            }
        });

        // 设置拍照按钮的监听中事件
        takePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否有权限
                checkPermissions();
                // 验证是否已获得权限
                if (permissionGranted) {
                    // 打开相机
                    takePhoto();
                    // The dialog closes only after the camera launches; without permission it
                    // stays open for another try.
                    dialogHelper.dismiss();
                }
            }
        });

        // 设置从相册选择按钮的监听事件
        selectFromAlbumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否有权限
                checkPermissions();

                // 验证是否已获得权限
                if (permissionGranted) {
                    // 从相册中选择图片
                    selectFromAlbum();
                    dialogHelper.dismiss();
                    dialogHelper.dismiss();
                }
            }
        });
    }

    // 点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击back键返回主页
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);
            finish();
        }
        return true;
    }
}
