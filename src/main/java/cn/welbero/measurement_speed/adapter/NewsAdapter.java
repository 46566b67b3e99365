/*
 * Shows one row from the item_news layout for each entry of ids. Only the size of ids is used: its
 * values are never read and binding changes nothing, so every row looks exactly as the layout
 * defines it.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;

import java.util.List;

/**
 * 消息列表适配器。
 * 当前为占位实现，条目不绑定任何内容。
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHoulder> {
    public Context context;
    public List<Integer> ids;

    public NewsAdapter(List<Integer> ids, Context context) {
        this.ids = ids;
        this.context = context;
    }

    @NonNull
    @Override
    public NewsViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new NewsViewHoulder(inflate);
    }

    /**
     * Leaves the inflated row untouched, so recycled rows need no reset.
     */
    @Override
    public void onBindViewHolder(@NonNull NewsViewHoulder holder, int position) {

    }


    @Override
    public int getItemCount() {
        return ids.size();
    }

    public class NewsViewHoulder extends RecyclerView.ViewHolder {

        public NewsViewHoulder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
