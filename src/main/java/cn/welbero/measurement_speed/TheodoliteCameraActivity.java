/*
 * Runs a camera screen that shows a live preview from camera 0, fills on-screen time, longitude,
 * latitude and address labels, and turns a shot into a watermarked photo that is saved to the
 * gallery and uploaded. The camera opens when the preview surface is created, or after permissions
 * are granted if the surface is already valid, and is released when the surface goes away or the
 * activity is destroyed. A shot is decoded, rotated, stamped with the current label texts and a
 * header image, then shown in place of the preview. Saving writes a full-quality JPEG, asks the
 * media scanner to index it, and uploads a size-capped copy with the stored token.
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
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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

import api.MeasureApi;
import app.platform.MapUtils;
import app.map.ui.ToolLoader;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiSetApiTrack;
import cn.welbero.measurement_speed.util.ApiSetImage;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as its own surface callback, permission callback and click listener, so the camera,
 * permission flow and buttons all run through this instance's shared fields.
 */
public class TheodoliteCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, View.OnClickListener {

    public TextView timeText;
    public TextView longitudeText;
    public TextView latitudeText;
    public TextView addressText;
    public AMapLocationClient locationClient;
    public String timeString;
    public LinearLayout toolbarLayout;
    public Bitmap capturedBitmap;
    public Camera camera;
    public ImageView photoView;
    public Button retakeButton;
    public RelativeLayout overlayLayout;
    public Button captureButton;
    public Button saveButton;
    public String apiToken;
    public TextView hintText;
    public Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    public ConstraintLayout homeLayout;
    public LinearLayout infoLayout;
    public SurfaceHolder surfaceHolder;
    public SurfaceView cameraSurface;
    /**
     * Set by drawWatermark to photo width divided by screen width, so watermark text keeps roughly
     * the on-screen proportion; stays 0 until the first shot.
     */
    public float scale = 0;
    /**
     * Aliases of this, used inside anonymous listeners where this would mean the listener.
     */
    public Activity activity = this;
    public Context context = this;
    /**
     * All three are checked together by hasPermissions and requested together with code 124.
     */
    public static final String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Sends a fire-and-forget tracking call with the token and a platform code; both response and
     * failure are ignored, so the screen never waits on or reacts to it.
     */
    public static void reportSession(String api_token, String platform) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiSetApiTrack> call = api.submitApiTrack(api_token, platform);

        call.enqueue(new Callback<ApiSetApiTrack>() {
            @Override
            public void onResponse(Call<ApiSetApiTrack> call, Response<ApiSetApiTrack> response) {
            }

            @Override
            public void onFailure(Call<ApiSetApiTrack> call, Throwable throwable) {
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theodolite_activity_camera);

        new StatusBarHelper(activity).setLightStatusBar();
        // Runs before initView, so surfaceHolder is still null and this call can only request
        // permissions, never start the camera; the camera starts later from surfaceCreated.
        locationAndContactsTask();
        SharedPreferences mSharedPreferences = context.getSharedPreferences("measurement", MODE_PRIVATE);
        // Null when no token has been stored; it is passed unchanged to the tracking and upload
        // calls.
        apiToken = mSharedPreferences.getString("api_token", null);
        // initView must come before initData and initLocation, since both write into the text
        // views it looks up.
        initView();
        initData();
        initLocation();
        reportSession(apiToken, "1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding lets EasyPermissions rerun the method annotated with request code 124 once
        // every permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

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
     * Asks for a single high-accuracy fix; the labels it fills are later read back by
     * drawWatermark, so a shot taken before the fix arrives carries whatever text the labels held.
     */
    public void initLocation() {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                String Address = aMapLocation.getAddress();

                longitudeText.setText("经度：" + String.valueOf(longitude));
                latitudeText.setText("纬度：" + String.valueOf(latitude));
                addressText.setText("地址：" + Address);

                // Stops the client after the first result, on top of the once-only option, so the
                // labels are written just once.
                locationClient.stopLocation();
            }
        });
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();

    }

    /**
     * Does nothing without an open camera; the hint stays visible from shutter until the picture
     * callback hides it, and stays shown if decoding fails.
     */
    public final void takePicture() {
        if (camera == null) {
            return;
        }
        hintText.setVisibility(View.VISIBLE);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (capturedBitmap != null) {
                    Matrix m = new Matrix();
                    // A fixed 90 degree turn, independent of getCameraRotation; a 4000x3000 frame
                    // becomes 3000x4000.
                    m.postRotate(90);
                    capturedBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), m, true);

                    toolbarLayout.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.INVISIBLE);
                    timeText.setVisibility(View.INVISIBLE);
                    // The watermarked bitmap replaces capturedBitmap, so both the preview and the
                    // file written later by savePhoto carry the watermark.
                    capturedBitmap = drawWatermark(capturedBitmap);

                    photoView.setVisibility(View.VISIBLE);
                    cameraSurface.setVisibility(View.INVISIBLE);
                    showPreviewBitmap(capturedBitmap);

                } else {
                    releaseCamera();
                }
            }
        });
    }

    /**
     * Scales the bitmap to screen width for display only; the parameter shadows the field.
     * Example: screen 1080 wide, bitmap 3000x4000, scale 0.36, preview 1080x1440.
     */
    public final void showPreviewBitmap(Bitmap capturedBitmap) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = (float) dm.widthPixels / (float) capturedBitmap.getWidth();
        Matrix m = new Matrix();
        m.setScale(scale, scale);

        Bitmap newBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), m, true);
        photoView.setImageBitmap(newBitmap);
    }

    /**
     * Restores the capture layout and hides the photo; capturedBitmap is left as it was.
     */
    public final void resetPreviewUi() {
        toolbarLayout.setVisibility(View.GONE);
        photoView.setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        cameraSurface.setVisibility(View.VISIBLE);
    }

    /**
     * The name is the local time to the second plus .JPEG, so two saves in the same second share a
     * name and the later one replaces the earlier file.
     */
    public final void savePhoto() {
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = formatter1.format(new Date());
        saveBitmap(capturedBitmap, time + ".JPEG", context);
        resetPreviewUi();
    }

    public final boolean hasPermissions() {
        return (EasyPermissions.hasPermissions(this, permissions));
    }

    /**
     * Safe to call repeatedly; nulling the field makes takePicture a no-op and lets
     * locationAndContactsTask reopen the camera.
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
     * One device brand gets a DCIM/Camera subfolder, others DCIM itself; an existing file of that
     * name is deleted first.
     */
    public void saveBitmap(Bitmap capturedBitmap, String fileName, Context context) {
        String file_path;
        if (android.os.Build.BRAND.equals("Xiaomi")) {
            file_path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + fileName;
        } else {
            file_path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + fileName;
        }
        File f = new File(file_path);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            // Upload happens only when compression succeeds; the scan broadcast below is sent even
            // if writing failed.
            if (capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
                uploadImage(f);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + file_path));
        sendBroadcast(intent);
    }

    /**
     * Returns the preview rotation for camera 0. Example: back camera with sensor orientation 90
     * and display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90; a front camera at 270 gives 270,
     * then (360 - 270) % 360 = 90.
     */
    public int getCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + degrees) % 360;
            degrees = (360 - degrees) % 360;  // compensate the mirror
        } else {
            // back-facing
            degrees = (info.orientation - degrees + 360) % 360;
        }
        return degrees;
    }

    /**
     * Skips silently when the path is not a regular file; otherwise compresses a copy and posts it
     * as multipart with the token.
     */
    public void uploadImage(File file) {
        if (file.isFile()) {
            File newFile = compressImage(file);

            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", apiToken);
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newFile);
            MultipartBody.Part image = MultipartBody.Part.createFormData("image", newFile.getName(), requestBody);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            MeasureApi measureApi = retrofit.create(MeasureApi.class);
            Call<ApiSetImage> call = measureApi.uploadImage(tokenPart, image);
            call.enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // error responses carry no body
                    if (response.body() == null) {
                        return;
                    }
                    String responseCode = response.body().getCode();
                    if (responseCode.equals("1")) {
                        Toast.makeText(context, "照片已保存至手机相册", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable throwable) {

                }
            });
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Opens the camera as soon as the surface exists, since setPreviewDisplay needs a live
        // surface.
        startCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Any exception during setup, for example when camera permission is not yet granted, is caught
     * and ends in releaseCamera, leaving camera null so a later call can retry.
     */
    public final void startCamera() {
        try {
            camera = Camera.open(0);
            Camera.getCameraInfo(0, cameraInfo);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);

            // The effect, focus and flash modes are each set only when the camera lists them as
            // supported.
            for (String color : parameters.getSupportedColorEffects()) {
                if (color.equals("aqua")) {
                    parameters.setColorEffect("aqua");
                    break;
                }
            }

            if (parameters.getSupportedFocusModes().contains("continuous-video")) {
                parameters.setFocusMode("continuous-video");
            }
            if (parameters.getSupportedFlashModes().contains("auto")) {
                parameters.setFlashMode("auto");
            }
            // Affects only how the preview is drawn; the captured JPEG is turned separately in
            // takePicture.
            camera.setDisplayOrientation(getCameraRotation());
            camera.setPreviewDisplay(surfaceHolder);

            int width = 0;
            int height = 0;
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            // The supported size with the largest width is picked, together with its own height.
            for (Camera.Size tmpSize : pictureSizes) {
                if (tmpSize.width > width) {
                    width = tmpSize.width;
                    height = tmpSize.height;
                }
            }
            parameters.setPictureSize(width, height);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * Copies the photo onto a new bitmap of the same config, using ARGB_8888 when the config is
     * unknown, then draws the header image and a text block. Example: photo 3000 wide on a 1080
     * screen gives scale about 2.78; 16sp at scaled density 3 is 48 px, so text is about 133 px.
     */
    public final Bitmap drawWatermark(Bitmap photo) {
        Bitmap.Config config = photo.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        int w = photo.getWidth();
        int h = photo.getHeight();
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        scale = w / widthPixels;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(photo, 0, 0, null);

        Bitmap markBitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.theodolite_header);
        int markBitmapWidth = markBitmap1.getWidth();
        int markBitmapHeight = markBitmap1.getHeight();
        Matrix markMatrix = new Matrix();
        markMatrix.postScale(w, h);
        // Header copies are drawn unscaled, in photo pixels, near the top left, lower left, upper
        // right and bottom right corners.
        canvas.drawBitmap(markBitmap1, markBitmapWidth / 2, 0, null);
        canvas.drawBitmap(markBitmap1, markBitmapWidth / 2, h - markBitmapHeight * 2, null);
        canvas.drawBitmap(markBitmap1, w - markBitmapWidth, markBitmapHeight / 2, null);
        canvas.drawBitmap(markBitmap1, w - markBitmapWidth, h - markBitmapHeight, null);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

        float sourceValueFontSize = scale * sp2px(this, 16);
        mPaint.setTextSize(sourceValueFontSize);

        Rect rect = new Rect();
        // Reads the labels' current text, so the stamp carries the creation-time clock and the
        // last location written by the listener.
        String addressText = this.addressText.getText().toString();
        String timeTextString = timeText.getText().toString();
        String longitudeTextString = longitudeText.getText().toString();
        String latitudeTextString = latitudeText.getText().toString();

        //文本
        int mTextColor = Color.WHITE; // 白色
        float scaleWidth = scale * sp2px(this, 16);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(mTextColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(scaleWidth);

        String watermarkText = "测亩易" +
                "\r\n" +
                longitudeTextString +
                "\r\n" +
                latitudeTextString +
                "\r\n" +
                timeTextString +
                "\r\n" +
                addressText;

        // Lines are split on CRLF and wrapped at the full canvas width.
        StaticLayout myStaticLayout = new StaticLayout(watermarkText,
                textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // Places the block 40 px from the left and its bottom 40 px above the photo's bottom edge.
        canvas.translate(40, h - 40 - myStaticLayout.getHeight());
        myStaticLayout.draw(canvas);

        canvas.save();
        return bitmap;
    }


    /**
     * Retake only resets the layout, while the info area and the back key both leave through
     * goHome.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_button:
                takePicture();
                break;
            case R.id.hide_button:
                resetPreviewUi();
                break;
            case R.id.camera_info_layout:
                goHome();
                break;
            case R.id.save_button:
                savePhoto();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first.
        new ToolLoader().requestTool(context, "2");
    }

    public final void initView() {
        retakeButton = findViewById(R.id.hide_button);
        captureButton = findViewById(R.id.camera_button);
        saveButton = findViewById(R.id.save_button);
        photoView = findViewById(R.id.capture_image);
        // resetPreviewUi below switches the photo view to INVISIBLE, so this GONE does not last.
        photoView.setVisibility(View.GONE);

        toolbarLayout = findViewById(R.id.toolbar_layout);
        overlayLayout = findViewById(R.id.capture_button_layout);
        cameraSurface = findViewById(R.id.camera_surface);
        hintText = findViewById(R.id.focusText);
        hintText.setVisibility(View.GONE);

        infoLayout = findViewById(R.id.camera_info);
        timeText = findViewById(R.id.camera_info_time);
        longitudeText = findViewById(R.id.camera_info_longitude);
        latitudeText = findViewById(R.id.camera_info_latitude);
        addressText = findViewById(R.id.camera_info_address);
        homeLayout = findViewById(R.id.camera_info_layout);

        resetPreviewUi();
        cameraSurface.setFocusable(true);
        surfaceHolder = cameraSurface.getHolder();
        surfaceHolder.setKeepScreenOn(true); // 屏幕常亮
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Registering this ties the camera's open and release to the surface lifecycle.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        homeLayout.setOnClickListener(this);

        captureButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Shares code 124 with the request, so EasyPermissions reruns it after a grant; by then the
     * surface is usually valid, and the camera is opened here if the earlier surfaceCreated
     * attempt failed for lack of permission.
     */
    @AfterPermissionGranted(124)
    public void locationAndContactsTask() {

        if (!hasPermissions()) {
            EasyPermissions.requestPermissions(this, getString(R.string.camera_location_permission), 124, permissions);
        } else if (camera == null && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
            startCamera();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over so it opens the home menu instead of just closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Finishing here leads to onDestroy, which stops location and releases the camera.
     */
    public void goHome() {
        Intent intent = new Intent(this.activity, HomeMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Re-encodes the saved file at quality 100, then lowers it by 10 while the result exceeds 1000
     * KiB, down to 0 at the lowest. Example: 2600 KiB at 100, 1400 at 90, 900 at 80 stops. Integer
     * division means 1,024,999 bytes counts as 1000 and passes.
     */
    public final File compressImage(File file) {
        int options = 100;
        Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        while ((baos.toByteArray().length / 1024) > 1000) {
            if (options >= 10) {
                baos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                int size = baos.toByteArray().length;
            } else {
                break;
            }
        }
        // The last path segment is the file name, so the copy in take_photo keeps the original
        // name; it is returned even if writing failed.
        String[] split = file.toString().split("/");
        File newFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", split[split.length - 1]);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(newFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newFile;
    }

    /**
     * Rounds to the nearest pixel: 16sp at scaled density 2.75 is 44.0 + 0.5, truncated to 44.
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Pads only 0 to 9 to two digits; larger values, such as the year, pass through unchanged.
     */
    public String padNumber(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return number + "";
        }
    }

    /**
     * The time is read once here, so every watermark shows when the screen was created, not when
     * the shutter fired; the month gets +1 because Calendar months start at 0.
     */
    public final void initData() {
        Calendar c = Calendar.getInstance();
        timeString = padNumber(c.get(Calendar.YEAR)) + "-" + padNumber(c.get(Calendar.MONTH) + 1)
                + "-" + padNumber(c.get(Calendar.DAY_OF_MONTH)) + "  " +
                padNumber(c.get(Calendar.HOUR_OF_DAY)) + ":" + padNumber(c.get(Calendar.MINUTE)) + ":" + padNumber(c.get(Calendar.SECOND));

        timeText.setText("时间：" + timeString);

    }


    /**
     * Stops and destroys the location client before releasing the camera; releaseCamera is a no-op
     * if surfaceDestroyed already ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        releaseCamera();
    }
}
