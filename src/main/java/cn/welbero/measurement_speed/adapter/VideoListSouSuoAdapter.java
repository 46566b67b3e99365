/*
 * Lists video titles as plain text rows, one per entry of videos, and reports a tapped row's
 * position to the listener. There is no constructor, so the caller assigns context, videos and
 * listener directly. Context must be set before the first row is inflated, and listener before the
 * first tap.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;

import java.util.List;

public class VideoListSouSuoAdapter extends RecyclerView.Adapter<VideoListSouSuoAdapter.TextViewHoulder> {
    public Context context;
    public List<ApiGetVodVideoList.DataBean.VideoListBean> videos;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VideoListSouSuoAdapter.OnItemClickListener listener;

    @NonNull
    @Override
    public VideoListSouSuoAdapter.TextViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoListSouSuoAdapter.TextViewHoulder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.video_sousuo_item, parent, false);

        holder = new VideoListSouSuoAdapter.TextViewHoulder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListSouSuoAdapter.TextViewHoulder holder, int position) {
        // The title is read from videos on each bind, so after the list is replaced or edited, the
        // adapter must be notified for rows to show the change.
        VideoListSouSuoAdapter.TextViewHoulder.getTitleView(holder).setText(videos.get(position).getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound; a null listener makes the
                // tap throw a NullPointerException.
                listener.onItemClick(position);
            }
        });
    }

    public class TextViewHoulder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TextViewHoulder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.video_sousuo_item_title);
        }

        /**
         * Static accessor equivalent to reading houlder.titleView directly.
         */
        public static TextView getTitleView(VideoListSouSuoAdapter.TextViewHoulder houlder) {
            return houlder.titleView;
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
