/*
 * Shows advertisement images in a RecyclerView and caches each downloaded image on local storage,
 * so later binds load it from a file. Each bind decides three things for its row: whether the
 * close area is shown (first row only), what a tap on the image does, and where the picture comes
 * from. When no cached file exists, Glide fetches baseUrl plus the image path. On success it
 * passes the drawable to saveCompressedBitmap, which writes a size-capped JPEG under the same file
 * name the cache check looks for, so the two naming rules must stay identical.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.AppUtils;

import cn.welbero.measurement_speed.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TopAdAdapter extends RecyclerView.Adapter<TopAdAdapter.TopAdViewHoulder> {

    public List<String> images;// 图片地址切片
    public Context context;
    public Activity activity;
    /**
     * Prefix that is joined with "/" and each image path to form the download address.
     */
    public String baseUrl = "http://static.example";
    /**
     * Fully qualified name of the activity opened when an image is tapped; null disables the tap.
     */
    public String className;

    public TopAdAdapter(Activity activity, List<String> images, Context context, String className) {
        this.images = images;
        this.context = context;
        this.activity = activity;
        this.className = className;
    }

    @NonNull
    @Override
    public TopAdViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 获取子项视图
        View view = LayoutInflater.from(context).inflate(R.layout.ad_item_view, parent, false);
        // 创建并返回ViewHoulder
        return new TopAdViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopAdViewHoulder houlder, int position) {
        // 仅第一项显示关闭区域
        if (position == 0) {
            houlder.container.setVisibility(View.VISIBLE);
        } else {
            houlder.container.setVisibility(View.GONE);
        }

        // 点击关闭区域结束当前页面
        houlder.container.setOnClickListener((view) -> {
            // The handler is set on every row but only matters on the first, because other rows
            // hide the container.
            activity.finish();
        });

        houlder.itemView.setOnClickListener((view) -> {
            // Only a non-null className other than "cn.welbero.measurement" starts an activity. An
            // unknown class is logged and ignored.
            if (className != null && !className.equals("cn.welbero.measurement")) {
                try {
                    Intent intent = new Intent(context, Class.forName(className));
                    intent.putExtra("class", className);
                    activity.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // 获得图片地址
        String image = this.images.get(position);
        // 分割字符串，获取图片名
        String[] split = image.split("/");
        // 将图片名“xxx.jpg”转换成xxx.png并拼接到地址上
        String localPath = AppUtils.getAppFilesPath(context) + "/take_photo/" + split[split.length - 1].split("\\.")[0] + ".png";
        if (new File(localPath).isFile()) { // 判断缓存中是否存在图片
            Glide.with(context).load(localPath).into(houlder.image);
        } else { // 缓存中不存在图片
            // 使用网络请求获取图片，加载到控件中并压缩保存到缓存
            RequestBuilder<Drawable> request = Glide.with(context).load(baseUrl + "/" + image)
                    .placeholder(R.drawable.top_ad_placeholder).error(R.drawable.top_ad_placeholder);
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
                    // Runs after a network load succeeds; converting and saving here fills the
                    // cache for the next bind of the same image.
                    Bitmap bitmap = AppUtils.drawableToBitmap(resource);
                    saveCompressedBitmap(context, bitmap, 2000, image);
                    // Returning false lets Glide still put the drawable into the ImageView.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                        boolean isFirstResource) {
                    // Returning false lets Glide go on to show the error placeholder.
                    return false;
                }
            });
            request.into(houlder.image);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class TopAdViewHoulder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ConstraintLayout container;

        public TopAdViewHoulder(@NonNull View view) {
            super(view);
            // 绑定控件
            image = view.findViewById(R.id.image);
            container = view.findViewById(R.id.container);
        }
    }

    /**
     * Compresses bitmap as JPEG until it is at most maxSize kilobytes or the quality bottoms out,
     * then writes the bytes to take_photo using the same naming rule as onBindViewHolder.
     */
    public static File saveCompressedBitmap(Context context, Bitmap bitmap, int maxSize, String url) {
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality steps go 100, 90, ... 10, 0. The loop check still passes at 10, so the last try
        // uses 0, and the loop then stops whatever the size. Kilobytes are whole numbers by
        // integer division, so with maxSize 2000 an output of 2,048,999 bytes counts as 2000 KB
        // and is accepted.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
        while (baos.toByteArray().length / 1024 > maxSize && quality >= 10) {
            baos.reset();
            // 这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int length = baos.toByteArray().length;
        }
        FileOutputStream out;
        String[] urlSplit = url.split("/");
        String regex = "\\.";
        String fileName = urlSplit[urlSplit.length - 1];
        String[] fileNameSplit = fileName.split(regex);
        fileName = fileNameSplit[0];

        File file = new File(AppUtils.getAppFilesPath(context) + "/take_photo/", fileName + ".png");
        // If the take_photo directory is missing, opening the stream fails and the exception is
        // printed; the File is still returned, with no data written.
        try {
            out = new FileOutputStream(file);
            // 将文件写入
            out.write(baos.toByteArray());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
