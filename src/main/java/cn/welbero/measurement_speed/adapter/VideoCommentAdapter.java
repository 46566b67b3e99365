/*
 * Displays a list of video comments in a RecyclerView, with one inflated row per entry of the
 * comments list. Each row shows the comment text, date and name. Its avatar is fetched by URL when
 * the entry has a non-empty avatar path; otherwise a bundled default image is set. The adapter
 * keeps the caller's list reference rather than a copy, so rows change only when that list changes
 * and the RecyclerView rebinds.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ImageLoader;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVideoCommentList;

import java.util.List;

public class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.VideoCommentHoulder> {
    public Context context;
    public List<ApiGetVideoCommentList.DataBean> comments;
    /**
     * Joined to each avatar path by plain string concatenation, with no separator inserted between
     * the two parts.
     */
    public String imageBaseUrl = "https://images.example";

    public VideoCommentAdapter(Context context, List<ApiGetVideoCommentList.DataBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public VideoCommentAdapter.VideoCommentHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoCommentAdapter.VideoCommentHoulder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.video_comment_item, parent, false);

        holder = new VideoCommentAdapter.VideoCommentHoulder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoCommentAdapter.VideoCommentHoulder holder, int position) {

        holder.valueText.setText(comments.get(position).getValue());
        holder.dateText.setText(comments.get(position).getDate());
        holder.nameText.setText(comments.get(position).getName());

        //加载用户头像:
        if(comments.get(position).getAvatar() != null && !comments.get(position).getAvatar().equals("")) {
            ImageLoader imageLoader = new ImageLoader();

            imageLoader.loadImage(context, holder.avatarView, imageBaseUrl + comments.get(position).getAvatar());
        } else {
            holder.avatarView.setImageResource(R.drawable.avatar_default);
        }

    }

    /**
     * Holds the four views of one comment row, looked up once at inflation so each bind only sets
     * their contents.
     */
    public class VideoCommentHoulder extends RecyclerView.ViewHolder {

        public TextView valueText, dateText, nameText;

        public ImageView avatarView;

        public VideoCommentHoulder(@NonNull View itemView) {
            super(itemView);

            valueText = itemView.findViewById(R.id.comment_text);
            dateText = itemView.findViewById(R.id.video_comment_item_date);
            nameText = itemView.findViewById(R.id.video_comment_item_title);
            avatarView = itemView.findViewById(R.id.video_comment_item_avatar);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the live size of the shared list; an empty list gives no rows, and a null list
        // throws a NullPointerException here.
        return comments.size();
    }
}
