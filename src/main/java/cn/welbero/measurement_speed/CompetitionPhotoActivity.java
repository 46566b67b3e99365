/*
 * Shows a live camera preview, captures one full-size JPEG, stamps it with a time and a one-shot
 * location fix, and hands the saved file path back to the calling activity. onCreate requests
 * permissions, binds the views, formats the time text and starts location. surfaceCreated opens
 * the camera and surfaceDestroyed releases it. capturePhoto rotates and watermarks the picture
 * into the shared bitmap field and switches to the result views; savePhoto writes that bitmap
 * under DCIM and finishes with result code 99. The watermark text is read from the on-screen text
 * views, so it shows whatever location has arrived by capture time.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;
import app.map.ui.ToolLoader;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CompetitionPhotoActivity extends AppCompatActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, View.OnClickListener {
    public Activity activity= CompetitionPhotoActivity.this;
    /**
     * hasPermissions is true only when all three are granted, and locationAndContactsTask requests
     * the same array.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public Context context = CompetitionPhotoActivity.this;
    public String timeString;
    public Button takeButton;
    public Button retakeButton;
    public Button saveButton;
    public Camera.CameraInfo info =
            new Camera.CameraInfo();
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    /**
     * Comes from the launching intent's "Rotation_angle" extra, default 0; saveBitmap rotates by
     * its negative before writing the file.
     */
    public int rotationAngle = 0;
    /**
     * Holds the latest watermarked capture; savePhoto writes whatever is here, so it stays null
     * until a capture has decoded successfully.
     */
    public Bitmap bitmap;
    public ImageView imageView;
    public LinearLayout resultLayout;
    public RelativeLayout cameraLayout;
    public SurfaceView surfaceView;
    public LinearLayout photoWidgetLayout;
    public TextView timeTextView;
    public TextView jingduTextView;
    public TextView weiduTextView;
    public TextView addressTextView;
    public ConstraintLayout constraintLayout;
    public AMapLocationClient locationClient;
    public float watermarkScale  = 0;
    /**
     * Multiplies by the scaled density and adds 0.5 before the int cast to round to nearest; for
     * example, 16 sp at scaledDensity 2.75 gives 44.5, which is cast to 44.
     */
    public static int spToPx(Context context, float sp){
        return (int)(sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Request code 124 ties this method to EasyPermissions, which calls it again once that request
     * is fully granted; by then hasPermissions is true, so nothing is requested a second time.
     */
    @AfterPermissionGranted(124)
    public void locationAndContactsTask() {
        if (!hasPermissions()) {
            //没有权限，申请权限。
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again),
                    124, permissions);
        }
    }

    /**
     * The four permission callbacks are empty, so a grant or denial triggers nothing extra; the
     * camera is opened only from surfaceCreated or a capture tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }


    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    /**
     * With no open camera, a tap only tries to start it and returns, so a second tap is needed to
     * capture.
     */
    public final void capturePhoto() {
        if (camera == null) {
            startCamera();
            return;
        }
        // 设置显示状态的
        processValueText.setVisibility(View.VISIBLE);

        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // decodeByteArray yields null for undecodable data; that branch releases the
                // camera instead of updating the views.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if(bitmap != null) {
                    Matrix matrix = new Matrix();
                    // A fixed 90-degree turn is applied whatever getDisplayOrientation returned
                    // for the preview; a 4000x3000 capture becomes 3000x4000.
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    resultLayout.setVisibility(View.VISIBLE);
                    processValueText.setVisibility(View.GONE);
                    cameraLayout.setVisibility(View.GONE);
                    constraintLayout.setVisibility(View.GONE);
                    photoWidgetLayout.setVisibility(View.INVISIBLE);
                    timeTextView.setVisibility(View.INVISIBLE);

                    // The watermark is drawn on the full-resolution bitmap before the preview copy
                    // is scaled, so the saved file keeps the text at photo resolution.
                    bitmap = addWatermark(bitmap);

                    imageView.setVisibility(View.VISIBLE);
                    surfaceView.setVisibility(View.INVISIBLE);
                    displayPreview(bitmap);
                } else {
                    releaseCamera();
                }
            }
        });
    }
    public TextView processValueText;
    /**
     * Switches back to the preview views. It is called from initView at startup, on retake, and at
     * the start of savePhoto.
     */
    public final void showCameraView() {
        resultLayout.setVisibility(View.GONE);
        imageView.setVisibility(View.INVISIBLE);
        cameraLayout.setVisibility(View.VISIBLE);
        constraintLayout.setVisibility(View.VISIBLE);
        photoWidgetLayout.setVisibility(View.VISIBLE);
        timeTextView.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a new bitmap the size of the source. A source with no config falls back to ARGB_8888
     * because createBitmap needs one.
     */
    public final Bitmap addWatermark(Bitmap source) {
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        int imageWidth = source.getWidth();
        int imageHeight = source.getHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Ratio of photo width to screen width, stored in watermarkScale so text sized for the
        // screen is scaled up to the full-size photo. Example: a 3000 px wide photo on a 1080 px
        // screen gives about 2.78, so 16 sp text becomes about 2.78 times its on-screen pixel
        // size.
        watermarkScale = (float) imageWidth / (float) screenWidth;
        Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, config);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(source, 0,0, null);


        // The icon is drawn four times near the corners at its own pixel size, not scaled by
        // watermarkScale. A 100x100 icon on a 3000x4000 photo lands at (50,0), (50,3800),
        // (2900,50) and (2900,3900).
        Bitmap ceshiyi_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ce67);
        int ceshiyi_icon_width = ceshiyi_icon.getWidth();
        int ceshiyi_icon_height = ceshiyi_icon.getHeight();
        float scaleWidth = imageWidth;
        float scaleHeight = imageHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        canvas.drawBitmap(ceshiyi_icon, ceshiyi_icon_width / 2 , 0, null);
        canvas.drawBitmap(ceshiyi_icon, ceshiyi_icon_width / 2 , imageHeight - ceshiyi_icon_height * 2, null);
        canvas.drawBitmap(ceshiyi_icon, imageWidth - ceshiyi_icon_width , ceshiyi_icon_height / 2, null);
        canvas.drawBitmap(ceshiyi_icon, imageWidth - ceshiyi_icon_width , imageHeight - ceshiyi_icon_height, null);



        Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 创建画笔
        photoPaint.setColor(Color.WHITE); // 水印颜色

        photoPaint.setDither(true); // 获取跟清晰的图像采样
        photoPaint.setFilterBitmap(true); // 过滤一些
        photoPaint.setTextSize(spToPx(this, 16) * watermarkScale);

        Rect bounds = new Rect();

        // These strings include the label prefixes written by initData and the location listener;
        // before a fix arrives, the location views still hold their initial layout text.
        String address = addressTextView.getText().toString();
        String time = timeTextView.getText().toString();
        String longitude = jingduTextView.getText().toString();
        String latitude = weiduTextView.getText().toString();
        
        float textFontSize = spToPx(this, 16) * watermarkScale;
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textFontSize);

        // The line breaks give one laid-out line per field, in this order: the fixed title,
        // longitude, latitude, time and address. A long address wraps within the layout width.
        String para = "测亩易\r\n"
                + longitude +"\r\n"
                + latitude +"\r\n"
                + time +"\r\n"
                + address;
        // A spacing multiplier of 1.0, zero extra spacing and includePad false keep getHeight
        // equal to the text block's own height, which the translate below depends on.
        StaticLayout myStaticLayout = new StaticLayout(para, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        // 调整位置到指定坐标点

        canvas.translate(40, (float) imageHeight - 40 - myStaticLayout.getHeight());
        // After the translate, the block starts 40 px from the left edge and ends 40 px above the
        // bottom edge, in unscaled photo pixels. A 4000 px tall photo with a 600 px block starts
        // drawing at y = 3360.
        myStaticLayout.draw(canvas);
        canvas.save();

        return newBitmap;
    }


    public final boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, permissions);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    /**
     * Opens camera id 0 and configures it. Any exception, such as a busy camera or a surface that
     * isn't ready, is caught and the camera is released, so the field is null and the next capture
     * tap retries.
     */
    public final void startCamera() {
        try {
            camera = Camera.open(0);
            Camera.getCameraInfo(0, info);
            Camera.Parameters parameters = null;
            parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            // Sets maximum JPEG quality, so the callback data is as large as the device produces
            // at the chosen size.
            parameters.setJpegQuality(100);

// 支持曝光效果时改用水蓝色效果
            List<String> colorEffects = parameters.getSupportedColorEffects();
            if (colorEffects != null && colorEffects.contains(Camera.Parameters.EFFECT_AQUA)) {
                for (String effect : colorEffects) {
                    if (effect.equals(Camera.Parameters.EFFECT_SOLARIZE)) {
                        parameters.setColorEffect(Camera.Parameters.EFFECT_AQUA );
                        break;
                    }
                }
            }

// 支持时使用连续视频对焦
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous video focus is chosen when it is reported as supported.
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) { // check if supported
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

// 启用自动闪光灯
            List<String> flashModes = parameters.getSupportedFlashModes();
            if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }


            camera.setDisplayOrientation(getDisplayOrientation());
            // The preview is bound to the holder set up in initView. This runs from
            // surfaceCreated, so the surface already exists.
            camera.setPreviewDisplay(surfaceHolder);

            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
// iterating through all of the possible sizes, finding the largest one
            int picHeight = 0;
            int picWidth = 0;
            // The supported size with the largest area is chosen, so width and height always
            // belong to the same supported size.
            for (Camera.Size tempSize : pictureSizes) {
                if (tempSize.width * tempSize.height > picWidth * picHeight) {
                    picWidth = tempSize.width;
                    picHeight = tempSize.height;
                }
            }
            // For example, among 1920x1080 and 4000x3000, the second wins because 12,000,000 is
            // greater than 2,073,600.
            parameters.setPictureSize(picWidth, picHeight);

            // All choices are applied in one setParameters call, and only then does preview start.
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }


    /**
     * Does nothing when no camera is open, so surfaceDestroyed, onDestroy and a failed start can
     * each call it. Resetting the field to null is what lets capturePhoto detect that the camera
     * is closed.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Scales uniformly to screen width: a 3000x4000 photo on a 1080 px screen uses 0.36 and
     * becomes 1080x1440. Only the ImageView gets the scaled copy; the bitmap field keeps full
     * size.
     */
    public final void displayPreview(Bitmap bitmap) {
        // 创建缩放矩阵
        float scaleX = (float) getResources().getDisplayMetrics().widthPixels/ bitmap.getWidth();
        float scaleY = scaleX;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        // 对图片进行等比例缩放
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(scaledBitmap);
    }



    /**
     * 相机预览的显示方向
     */
    public int getDisplayOrientation() {
        // This local info shadows the field of the same name and is read from camera 0 each time.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break; //Natural orientation
            case Surface.ROTATION_90: degrees = 90; break; //Landscape left
            case Surface.ROTATION_180: degrees = 180; break;//Upside down
            case Surface.ROTATION_270: degrees = 270; break;//Landscape right
        }
        int rotate;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 with display rotation 90 gives
            // (270+90)%360 = 0, then (360-0)%360 = 0. Back camera example: orientation 90 at
            // rotation 0 gives 90.
            rotate = (info.orientation + degrees) % 360;
            rotate = (360 - rotate) % 360;  // compensate the mirror
        } else {
            rotate = (info.orientation - degrees + 360) % 360;
        }
        return rotate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initLocation, because both write into the text
        // views it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_photo);
        //设置状态栏图标
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        locationAndContactsTask();//动态权限申请
        SharedPreferences measurement = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String api_token = measurement.getString("api_token", null);
        rotationAngle = getIntent().getIntExtra("Rotation_angle", 0);
        initView();
        initData();

        initLocation();
    }

    /**
     * Builds "YYYY-MM-DD  HH:MM:SS" with two spaces between date and time; month adds 1 because
     * Calendar months start at 0. The time is fixed at creation, not at capture.
     */
    public final void initData() {
        Calendar c=Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(padTwoDigits(c.get(Calendar.YEAR)));
        builder.append("-");
        builder.append(padTwoDigits(c.get(Calendar.MONTH) + 1));
        builder.append("-");
        builder.append(padTwoDigits(c.get(Calendar.DAY_OF_MONTH)));
        builder.append("  ");
        builder.append(padTwoDigits(c.get(Calendar.HOUR_OF_DAY)));
        builder.append(":");
        builder.append(padTwoDigits(c.get(Calendar.MINUTE)));
        builder.append(":");
        builder.append(padTwoDigits(c.get(Calendar.SECOND)));
        timeString = builder.toString();
        String result = "时间：" + timeString;
        timeTextView.setText(result);
    }

    public final void initView() {
        // onClick dispatches on view ids, so which field holds a button does not change what the
        // button does.
        takeButton = findViewById(R.id.retake_button);
        retakeButton = findViewById(R.id.take_button);
        saveButton = findViewById(R.id.not_save_button);
        imageView = findViewById(R.id.preview);
        imageView.setVisibility(View.GONE);
        resultLayout = findViewById(R.id.result_layout);
        cameraLayout = findViewById(R.id.camera_layout);
        surfaceView = findViewById(R.id.camerasurfaceview);
        processValueText = findViewById(R.id.text_process_value);
        processValueText.setVisibility(View.GONE);

        photoWidgetLayout = findViewById(R.id.photo_widget_layout);
        timeTextView = findViewById(R.id.tv_time);
        jingduTextView = findViewById(R.id.tv_jingdu);
        weiduTextView = findViewById(R.id.tv_weidu);
        addressTextView = findViewById(R.id.tv_dizhi);
        constraintLayout = findViewById(R.id.guanbi_widget_layout);

        showCameraView();
        surfaceView.setFocusable(true);
        surfaceView.setZOrderOnTop(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        constraintLayout.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolLoader toolLoader = new ToolLoader();
        toolLoader.requestTool(context, "2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location is stopped before the client is destroyed; the camera is released afterwards in
        // case the surface callback has not already released it.
        if (locationClient != null) {
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位客户端
        }
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        // take_button captures, retake_button returns to preview, not_save_button saves, and the
        // close layout finishes the activity.
        switch (v.getId()) {
            case R.id.take_button:
                capturePhoto();
                break;
            case R.id.retake_button:
                showCameraView();
                break;
            case R.id.not_save_button:
                savePhoto();
                break;
            case R.id.guanbi_widget_layout:
                closeActivity();
                break;
        }
    }

    /**
     * yyyyMMddHHmmss gives a 14-digit name with one-second resolution. Two saves in the same
     * second share a name, and saveBitmap deletes the older file first.
     */
    public final void savePhoto() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        showCameraView();
        String fileName = sdf.format(new Date());
        String imageName = fileName + ".JPEG";
        // 保存图片到相册：
        saveBitmap(bitmap, imageName, context);
    }

    public void saveBitmap(Bitmap bitmap, String imageName , Context context) {
        // Undoes the launch rotation; even at 0 degrees createBitmap still returns a bitmap to
        // compress.
        Bitmap rotatedBitmap = rotateBitmap(bitmap, -rotationAngle);
        final String storagePath;
        // The device brand string decides between DCIM/Camera and plain DCIM under external
        // storage.
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            storagePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + imageName;
        } else { // 其他手机
            storagePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + imageName;
        }
        File imageFile = new File(storagePath);
        // Any existing file at the path is removed, so the new image replaces it.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The result code 99 with the file path is set, and the activity finished, only when
            // compression succeeds. A file that can't be written is reported and not scanned.
            if (rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
                Intent intent = new Intent(context, CompetitionRegistrationMachineActivity.class);
                intent.putExtra("fileName", storagePath.toString());
                setResult(99, intent);
                finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 保存图片后发送广播通知更新数据库
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + storagePath)));
    }

    /**
     * Rotates about the bitmap's centre. createBitmap enlarges the output to the rotated bounds,
     * so 90 degrees turns 3000x4000 into 4000x3000. Returns null when memory runs out.
     */
    public Bitmap rotateBitmap(Bitmap origin, int alpha) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha, width / (float) 2, height / (float) 2);
        try{
            return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        }catch(java.lang.OutOfMemoryError e){
            return null;
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Values below 10 get a leading zero, so 7 becomes "07" and 12 stays "12"; a four-digit year
     * passes through unchanged.
     */
    public String padTwoDigits(int value) {
        if(value < 10) {
            return "0" + value;
        } else {
            return value + "";
        }
    }

    /**
     * Requests a single high-accuracy fix. The listener fills the three location views only when
     * the error code is 0, and calls stopLocation after every callback, success or not.
     */
    public void initLocation() {
        //初始化client
        locationClient= new AMapLocationClient(context);
        AMapLocationClientOption locationOption  = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    String lat = String.valueOf(aMapLocation.getLatitude());
                    String lon = String.valueOf(aMapLocation.getLongitude());
                    String address = aMapLocation.getAddress();
                    jingduTextView.setText("经度：" + (String.valueOf(lon)));
                    weiduTextView.setText("纬度：" + (String.valueOf(lat)));
                    addressTextView.setText("地址：" + (address));
                }
                locationClient.stopLocation();
            }
        });
        //设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置为单次定位
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        //开启定位
        locationClient.startLocation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller receives the default canceled result and
        // no file path.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what drives the permission callbacks and re-invokes the
        // method annotated with request code 124.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
