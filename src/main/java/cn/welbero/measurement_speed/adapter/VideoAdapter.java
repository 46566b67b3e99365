/*
 * Lists videos in rows whose height follows half the screen width at 16:9 plus a fixed 150 pixels.
 * Each row has a title and a cover loaded through an ImageLoader tied to the row's progress bar.
 * Clicks report both the position and that item's cover URL to the listener set through
 * setOnItemClickListener, which must be set before rows are tapped.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ImageLoader;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHoulder> {
    public Context context;
    public List<ApiGetVodVideoList.DataBean.VideoListBean> items;
    public VideoItemClickListener listener;
    /**
     * Used only for the display size in onBindViewHolder.
     */
    public Activity activity;

    public VideoAdapter(Context context, Activity activity, List<ApiGetVodVideoList.DataBean.VideoListBean> items, ApiGetVodVideoList.DataBean.VodStsBean vodStsBean) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    @NonNull
    @Override
    public VideoViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_item, parent, false);
        // 返回ViewHoude
        return new VideoViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHoulder houlder, int position) {
        // 获取屏幕实际尺寸，按半屏宽度16:9加固定高度设置条目高度
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        // Each division truncates: a 1080-pixel width gives 1080 / 16 = 67, / 2 = 33, * 9 = 297, +
        // 150 = 447 pixels.
        int coverHeight = point.x / 16 / 2 * 9 + 150;

        // The computed height is applied to the row container rather than to the cover image.
        ViewGroup.LayoutParams layoutParams = houlder.container.getLayoutParams();
        layoutParams.height = coverHeight;
        houlder.container.setLayoutParams(layoutParams);
        houlder.title.setText(items.get(position).getTitle());

        // A new loader is built for every bind and is given this row's progress bar.
        ImageLoader imageLoader = new ImageLoader(houlder.progressBar,true);
        imageLoader.load(context,houlder.cover,items.get(position).getCoverURL());

        houlder.itemView.setOnClickListener((v) -> {
            // The URL is read from items when the tap happens, at the position captured during
            // binding.
            listener.onItemClick(position, items.get(position).getCoverURL());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class VideoViewHoulder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;
        public RelativeLayout container;
        public ProgressBar progressBar;
        public VideoViewHoulder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.title);
            cover = view.findViewById(R.id.cover);
            container = view.findViewById(R.id.container);
            progressBar = view.findViewById(R.id.bar);
        }
    }

    public void setOnItemClickListener(VideoItemClickListener listener) {
        this.listener = listener;
    }

    public interface VideoItemClickListener {
        /**
         * coverUrl is the tapped item's cover address, as returned by getCoverURL.
         */
        void onItemClick(int position, String coverUrl);
    }
}
