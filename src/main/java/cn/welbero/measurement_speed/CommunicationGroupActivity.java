/*
 * Shows a group QR code image, lets the user save it to the shared picture folder, and shares it
 * to WeChat on a long press. onCreate reads the QR URL from the "measurement" preferences, wires
 * the back, save and long-press handlers, then calls loadQrImage, which prefers a cached file
 * under the camera directory and falls back to that URL. Glide's ready callback stores the decoded
 * bitmap in qrBitmap, which the save handler depends on. saveBitmap writes that bitmap as a JPEG
 * and asks the media scanner to index it.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;
import app.platform.MapUtils;
import app.platform.WeChatShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommunicationGroupActivity extends AppCompatActivity {

    /**
     * Both hold this activity so the anonymous listeners below, where `this` means the listener,
     * can still reach it.
     */
    public Context context = this;
    public Activity activity = this;

    /**
     * One name serves both the cached file looked up in loadQrImage and the file written by
     * saveBitmap.
     */
    public String fileName = "communication_group.JPEG";

    public String appId = "YOUR_WECHAT_APP_ID";//申请的appid

    /**
     * Stays null until a Glide load succeeds; only the ready callbacks in loadQrImage assign it.
     */
    public Bitmap qrBitmap;

    public ImageView qrImage;
    public String feedbackQrUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_group);

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        SharedPreferences sharedPre = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String api_token = sharedPre.getString("api_token", "");
        // Falls back to an empty string when the key was never stored; it is only used when no
        // cached file exists.
        feedbackQrUrl = sharedPre.getString("config_feedback_qr", "");


        ConstraintLayout backLayout = (ConstraintLayout)findViewById(R.id.btn_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        qrImage = (ImageView)findViewById(R.id.group_qr_image_view);
        TextView save_qr = (TextView)findViewById(R.id.save_qr);
        save_qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before any load succeeds, tapping save does nothing rather than passing null
                // into saveBitmap.
                if(qrBitmap!=null){
                    saveBitmap(qrBitmap,qrImage,fileName);
                }
            }
        });

        loadQrImage(qrImage);

        qrImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Assumes the view holds a BitmapDrawable; any other drawable makes this cast
                // throw. With no drawable yet, nothing is shared.
                BitmapDrawable bd = (BitmapDrawable) qrImage.getDrawable();
                if (bd == null) {
                    return true;
                }
                Bitmap bitmap = bd.getBitmap();
                WeChatShare.shareBitmapToWeChat(context,appId,bitmap);

                return true;
            }
        });

    }

    /**
     * Writes the bitmap as a full-quality JPEG under the external DCIM folder, replacing any file
     * of the same name, then sends a media-scanner broadcast for the path. That broadcast sits
     * after the try block, so it is sent on every call.
     */
    public void saveBitmap(Bitmap bitmap, ImageView imageView,String filename) {
        //小米特殊处理
        String path;
        // The brand check is an exact, case-sensitive match, so only a brand of exactly "Xiaomi"
        // gets the Camera subfolder.
        if (Build.BRAND.equals("Xiaomi")) { // 小米手机
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename;
        } else {
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + filename;
        }

        File mediaFile = new File(path);
        // An older file is removed first so the new JPEG replaces it instead of being written over
        // leftover content.
        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mediaFile);
            // The toast and the view refresh run only when compress reports success; exceptions
            // are printed and the method carries on.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();

                Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();

                imageView.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //发送广播，之后相册可见图片
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + path)));
    }

    /**
     * Loads the QR image into iv with Glide, choosing the local cached file when one exists and
     * the stored URL otherwise; either way the ready callback fills qrBitmap.
     */
    public void loadQrImage(ImageView iv){
        String qrPath = MapUtils.getCameraDirectory(context)+"/take_photo/"+fileName;
        File qrFile = new File(qrPath);
        // isFile is false both when nothing exists at the path and when the path is a directory,
        // so both cases go to the URL.
        if(qrFile.isFile()){
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                    .load(qrFile);

            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide's default handling, and qrBitmap
                    // stays null.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    BitmapDrawable bd = (BitmapDrawable)resource;
                    qrBitmap = bd.getBitmap();

                    // Returning false lets Glide still place the drawable into iv.
                    return false;
                }
            });

            requestBuilder.into(iv);

        }else{
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                    .load(feedbackQrUrl);

            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    BitmapDrawable bd = (BitmapDrawable)resource;
                    qrBitmap = bd.getBitmap();
                    // The remote branch also sets the bitmap on the view directly before Glide
                    // places the drawable itself.
                    qrImage.setImageBitmap(qrBitmap);

                    return false;
                }
            });

            requestBuilder.into(iv);
        }

    }

}
