/*
 * Lists plain strings in single text rows and reports the position of a tapped row through
 * OnItemClickListener. There is no setter, so the caller assigns the public listener field
 * directly. It must be set before any row is tapped, because the click handler calls it without a
 * null check.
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

public class PopupwindowTextAdapter extends RecyclerView.Adapter<PopupwindowTextAdapter.PopupwindowTextViewHoulder>
{
public List<String> items;
public Context context;
public PopupwindowTextAdapter.OnItemClickListener listener;

/**
 * Receives the position captured when the row was last bound, which indexes items.
 */
public interface OnItemClickListener
{
    public void onItemClick(int position);
}

    public PopupwindowTextAdapter(Context context,List<String> items){
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public PopupwindowTextAdapter.PopupwindowTextViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_text_item, parent, false);
        return new PopupwindowTextAdapter.PopupwindowTextViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PopupwindowTextAdapter.PopupwindowTextViewHoulder houlder, int position) {
        houlder.textView.setText(items.get(position));
        // Each bind installs a new click listener, so the position it reports is the one from this
        // holder's most recent bind.
        houlder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PopupwindowTextViewHoulder extends RecyclerView.ViewHolder{
        public TextView textView;
        public PopupwindowTextViewHoulder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.toptextview);
        }
    }
}
