/*
 * Lists tutorial videos as a title plus a cover image whose height is set from the screen width.
 * Each bind resizes the cover to a 16:9 box, sets the title and loads the cover URL through
 * ImageLoader. It also attaches a click handler that hands the position to the registered
 * listener.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ImageLoader;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;

import java.util.List;

public class TutorialListAdapter extends RecyclerView.Adapter<TutorialListAdapter.TutorialListViewHoulder> {
    public Context context;
    public List<ApiGetVodTutorialList.DataBean.VideoListBean> items;
    public TutorialItemClickListener listener;
    /**
     * Used only to read the real display size for the cover height.
     */
    public Activity activity;

    public TutorialListAdapter(Context context, Activity activity, List<ApiGetVodTutorialList.DataBean.VideoListBean> items) {
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    @NonNull
    @Override
    public TutorialListViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tutorial_list_item, parent, false);
        // 返回ViewHoude
        return new TutorialListViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TutorialListViewHoulder houlder, int position) {
        // 获取屏幕实际尺寸，按屏幕宽度16:9设置封面高度
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        // Integer division runs before the multiply, so a 1080-pixel width gives 1080 / 16 = 67,
        // times 9 = 603, slightly under the exact 607.5.
        int coverHeight = point.x / 16 * 9;

        ViewGroup.LayoutParams layoutParams = houlder.cover.getLayoutParams();
        layoutParams.height = coverHeight;
        // Setting the params again is what makes the view apply the new height.
        houlder.cover.setLayoutParams(layoutParams);
        houlder.title.setText(items.get(position).getTitle());
        // 显示封面图片
        houlder.cover.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.load(context,houlder.cover,items.get(position).getCoverURL());
        houlder.itemView.setOnClickListener((v) -> {
            // There is no null check here, so setOnItemClickListener must run before any row is
            // tapped.
            listener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TutorialListViewHoulder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;

        public TutorialListViewHoulder(@NonNull View view) {
            super(view);
            title = view.findViewById(R.id.title);
            cover = view.findViewById(R.id.cover);
        }
    }

    public void setOnItemClickListener(TutorialItemClickListener listener) {
        this.listener = listener;
    }

    public interface TutorialItemClickListener {
        void onItemClick(int position);
    }

}
