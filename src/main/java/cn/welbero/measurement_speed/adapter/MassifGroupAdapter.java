/*
 * Lists farm groups as rows that each show a colour swatch and a name, and passes taps on to a
 * single optional listener. The adapter only renders the groups and reports the tapped position.
 * What that position selects is left to the listener, which reads it against the same list it gave
 * to the adapter.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

import java.util.List;

/**
 * Farm groups to pick from: each row shows the group's colour and name, and a tap reports its
 * position.
 */
public class MassifGroupAdapter extends RecyclerView.Adapter<MassifGroupAdapter.MassifGroupViewHoulder> {
    public Context context;
    public List<ApiGetFarmGroupList.DataBean> items;
    /**
     * Stays null until setListener is called, and taps are ignored while it is null.
     */
    public ItemClickListener listener;

    public MassifGroupAdapter(Context context, List<ApiGetFarmGroupList.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Setting a new listener replaces the old one. Passing null turns off tap reporting.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MassifGroupViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_massif_group, parent, false);
        return new MassifGroupViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MassifGroupViewHoulder holder, int position) {
        // The name and the colour are both read from the entry at the bound position.
        holder.nameView.setText(items.get(position).getName());
        // Colours are "#AARRGGBB" or "#RRGGBB" text; the ungrouped entry may carry an empty one,
        // which shows no colour.
        String color = items.get(position).getColor();
        if (color != null && !color.equals("")) {
            holder.colorView.setBackgroundColor(Color.parseColor(color));
        } else {
            // Set explicitly because a recycled row would otherwise keep the previous group's
            // colour.
            holder.colorView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at tap time, and it is reported only while the row is
                // still in the adapter.
                int n = holder.getAdapterPosition();
                if (listener != null && n != RecyclerView.NO_POSITION) {
                    listener.onItemClick(n);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MassifGroupViewHoulder extends RecyclerView.ViewHolder {
        public View colorView;
        public TextView nameView;

        public MassifGroupViewHoulder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.item_massif_group_check_color);
            nameView = itemView.findViewById(R.id.item_massif_group_check_text);
        }
    }
}
