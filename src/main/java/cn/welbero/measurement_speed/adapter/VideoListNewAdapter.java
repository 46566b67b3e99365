/*
 * Shows video covers in a RecyclerView, one row per entry of videos. Before loading each cover by
 * URL, it sizes the cover container from the display's full width. There is no constructor, so the
 * caller must assign context, activity and videos before the list is laid out, and listener before
 * any row is tapped. A tap on a row forwards the position captured at bind time to the listener's
 * onItemClick.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ImageLoader;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;

import java.util.List;

public class VideoListNewAdapter extends RecyclerView.Adapter<VideoListNewAdapter.VideoListNewHoulder>{
    public Context context;
    public Activity activity;
    public List<ApiGetVodVideoList.DataBean.VideoListBean> videos;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the position of a tapped row; it is called without a null check on every click.
     */
    public VideoListNewAdapter.OnItemClickListener listener;

    @NonNull
    @Override
    public VideoListNewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoListNewHoulder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.video_list_item_new, parent, false);

        holder = new VideoListNewHoulder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListNewAdapter.VideoListNewHoulder holder, int position) {
        //设置图片高度
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size); //包括虚拟按键在内的高度
        int screenWidth = size.x;
        // Each step is integer division, so the result truncates. For a 1080-pixel-wide display:
        // 1080/16 = 67, /2 = 33, *9 = 297, +350 = 647 pixels. The exact 1080*9/32 would give
        // 303.75 before the 350 is added.
        int height = screenWidth / 16 / 2 * 9 + 350;

        ViewGroup.LayoutParams params = VideoListNewAdapter.VideoListNewHoulder.getContainer(holder).getLayoutParams();
        params.height = height;
        // Setting the params back is what makes the container apply the changed height.
        VideoListNewAdapter.VideoListNewHoulder.getContainer(holder).setLayoutParams(params);

        //加载图片：
        ImageLoader imageLoader = new ImageLoader(VideoListNewAdapter.VideoListNewHoulder.getProgressBar(holder), true);

        imageLoader.loadImage(context, VideoListNewAdapter.VideoListNewHoulder.getCoverImage(holder), videos.get(position).getCoverURL());



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position from this bind; if items move without a rebind, the listener
                // receives the old index.
                listener.onItemClick(position);
            }
        });

    }

    /**
     * Holds the cover image, its sizing container and the load progress bar of one row; the static
     * getters return these fields unchanged.
     */
    public class VideoListNewHoulder extends RecyclerView.ViewHolder {

        public ImageView coverImage;

        public RelativeLayout container;

        public ProgressBar progressBar;
        public VideoListNewHoulder(@NonNull View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.video_cover);
            container = itemView.findViewById(R.id.video_cover_container);
            progressBar = itemView.findViewById(R.id.video_list_progress);
        }

        public static RelativeLayout getContainer(VideoListNewHoulder holder) {
            return holder.container;
        }

        public static ProgressBar getProgressBar(VideoListNewHoulder holder) {
            return holder.progressBar;
        }

        public static ImageView getCoverImage(VideoListNewHoulder holder) {
            return holder.coverImage;
        }
    }

    @Override
    public int getItemCount() {
        // A null videos list throws here, so it must be set before the adapter is attached.
        return videos.size();
    }
}
