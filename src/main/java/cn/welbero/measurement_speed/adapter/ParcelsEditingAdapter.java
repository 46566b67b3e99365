/*
 * Shows parcel photo thumbnails from paths and reports taps by position to the listener from
 * setListener. With localMode off, each path is loaded from baseUrl plus a slash plus the path.
 * With localMode on, bind looks for the image as a file at the path itself and then in the
 * take_photo folder; only when none exists does it load the remote copy and start downloadImage. A
 * finished download is saved by saveCompressedBitmap into take_photo under the base name plus
 * ".png", where the png lookup in bind finds it on a later bind.
 */
package cn.welbero.measurement_speed.adapter;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.MapUtils;

import cn.welbero.measurement_speed.R;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 地块照片编辑适配器。
 * 展示地块照片缩略图，支持本地/远程图片加载、照片压缩缓存，点击时回调监听器。
 */
public class ParcelsEditingAdapter extends RecyclerView.Adapter<ParcelsEditingAdapter.ParcelsEditingViewHoulder> {

    public Context context;
    public Activity activity;
    public List<String> paths;
    public List<String> addedPaths = new ArrayList<>();
    public File photoFile;
    public String baseUrl;
    public boolean localMode;

    public PhotoClickListener listener;

    public ParcelsEditingAdapter(Activity activity, List<String> paths, Context context, String baseUrl, boolean localMode) {
        this.paths = paths;
        this.context = context;
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.localMode = localMode;
    }

    @NonNull
    @Override
    public ParcelsEditingViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_parcels_pic, parent, false);
        return new ParcelsEditingViewHoulder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ParcelsEditingViewHoulder holder, int position) {
        if (!localMode) {
            Glide.with(context).load(baseUrl + "/" + paths.get(position)).placeholder(R.drawable.default_recommend_image).error(R.drawable.default_recommend_image).into(holder.imageView);
        } else {
            String path = paths.get(position);
            // First check: the whole relative path under take_photo, for example
            // take_photo/a/b/c.jpg. fileExists starts true so that this case counts as found.
            boolean isFile = new File(MapUtils.getCameraDirectory(context) + "take_photo/" + path).isFile();
            boolean fileExists = true;
            String orPath = null;
            if (!isFile) {
                // If there is no cached file under the full path, only the file name is looked up
                // in take_photo, then the name saved by a download. For example, "a/b/c.jpg" is
                // looked up as take_photo/c.jpg, then take_photo/c.png.
                String[] split = path.split("/");
                String localPath = MapUtils.getCameraDirectory(context) + "/take_photo/" + split[split.length - 1];
                File localFile = new File(localPath);
                fileExists = localFile.isFile();
                if (!fileExists) {
                    // The base name is the text before the first dot of the last segment, so
                    // "c.v2.jpg" is looked up as "c.png". This matches the name
                    // saveCompressedBitmap writes.
                    String pngPath = MapUtils.getCameraDirectory(context) + "/take_photo/" + split[split.length - 1].split("\\.")[0] + ".png";
                    if (new File(pngPath).isFile()) {
                        fileExists = true;
                        localPath = pngPath;
                    }
                }
                orPath = localPath;
            } else {
                orPath = MapUtils.getCameraDirectory(context) + "/take_photo/" + path;
            }
            // A path that is itself an existing file takes priority over any cached copy and is
            // loaded directly. addedPaths grows on every bind, so a row bound twice adds its path
            // twice.
            File remoteFile = new File(path);
            if (remoteFile.isFile()) {
                Glide.with(context).load(path).into(holder.imageView);
                addedPaths.add(path);
            } else if (fileExists) {
                Glide.with(context).load(orPath).into(holder.imageView);
                addedPaths.add(path);
            } else {
                // With no local copy, the remote image is shown and a download begins. Each bind
                // of such a row starts another download until the saved copy is found.
                Glide.with(context).load(baseUrl + "/" + path).placeholder(R.drawable.default_recommend_image).error(R.drawable.default_recommend_image).into(holder.imageView);
                downloadImage(baseUrl + "/" + path);
            }
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class ParcelsEditingViewHoulder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ParcelsEditingViewHoulder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_parcels_pic_image);
        }
    }

    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    public interface PhotoClickListener {
        void onItemClick(int position);
    }

    // 压缩图片并保存到 take_photo 目录
    public static File saveCompressedBitmap(Context mContext, Bitmap bitmap, int maxSizeKB, String name) {
        // Starts at JPEG quality 100 and lowers quality by 10 while the size in whole kilobytes,
        // rounded down, exceeds maxSizeKB. An oversized result at quality 10 still passes the
        // check, so the last pass can use quality 0. The result may stay above the limit.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        // 开始压缩图片，压缩到maxSizeKB大小以下
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 如果压缩后仍然大于maxSizeKB，继续压缩
        while (baos.toByteArray().length / 1024 > maxSizeKB && quality >= 10) {
            baos.reset();
            quality -= 10; // 每次降低10的质量
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int size = baos.toByteArray().length;
        }
        // Keeps only the last path segment up to its first dot and adds ".png", so ".../x/c.jpg"
        // becomes c.png even though the bytes written are JPEG.
        String[] s_name = name.split("/");
        String png = s_name[s_name.length - 1].split("\\.")[0];

        // take_photo must already exist. Write failures are only printed, and the File is returned
        // whether or not anything was written.
        File createDir = new File(MapUtils.getCameraDirectory(mContext) + "/take_photo/", png + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(createDir);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return createDir;
    }

    // 下载图片的方法
    public void downloadImage(String imageUrl) {
        // A new client is created per call, and the request runs on OkHttp's background thread.
        // Failed requests, unsuccessful responses and bodies that do not decode to a bitmap end
        // with nothing saved.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(imageUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    byte[] imageData = response.body().bytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (bitmap == null) {
                        return;
                    }
                    // Compression and the file write run on the UI thread through activity, and
                    // photoFile keeps only the latest saved file. For URL ".../p/c.jpg" the file
                    // is take_photo/c.png, with a limit of 2000 KB.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoFile = saveCompressedBitmap(context, bitmap, 2000, imageUrl);
                            addedPaths.add(photoFile.getPath());
                        }
                    });
                }

            }

        });
    }
}
