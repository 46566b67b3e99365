/*
 * Shows a list of plain strings, one content_box_item_view row each, and forwards taps to a
 * listener. onBindViewHolder sets the text and a click handler that passes the bound position to
 * the listener registered through setOnItemClickListener.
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

import java.util.List;

public class TextViewAdapter extends RecyclerView.Adapter<TextViewAdapter.TextViewHoulder> {
    public Context context;
    public List<String> items;
    public TextItemClickListener listener;

    public TextViewAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public TextViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 获取视图
        View view = LayoutInflater.from(context).inflate(R.layout.content_box_item_view, parent, false);
        // 获取ViewHoulder并返回ViewHoulder
        return new TextViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHoulder houlder, int position) {
        houlder.text.setText(items.get(position));

        // 实现点击事件
        houlder.itemView.setOnClickListener((view) -> {
            // The listener is called without a null check, so it must be registered before rows
            // can be tapped; the position is the one captured at bind time.
            listener.onItemClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TextViewHoulder extends RecyclerView.ViewHolder {
        public TextView text;

        public TextViewHoulder(@NonNull View view) {
            super(view);
            text = view.findViewById(R.id.content);
        }
    }

    public void setOnItemClickListener(TextItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the index into items of the tapped row.
     */
    public interface TextItemClickListener {
        void onItemClick(int position);
    }
}
