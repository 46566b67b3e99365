/*
 * Shows a list of area names where one row at a time can be highlighted. Tapping a row reports its
 * index to a listener and marks it as the only selected entry. All rows are then rebound so the
 * colors follow the selection. The selection lives in an index-to-flag map that is filled with
 * false for every item when the adapter is built.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Address3Adapter extends RecyclerView.Adapter<Address3Adapter.Address3ViewHoulder> {
    public Context context;
    public List<String> items;
    public OnItemSelectListener listener;
    /**
     * Maps each list index to whether it is selected. At most one entry is true once a row has
     * been tapped.
     */
    public Map<Integer, Boolean> selectedMap = new HashMap<>();

    public Address3Adapter (Context context, List<String> items) {
        this.context = context;
        this.items = items;
        selectedMap.clear();
        for (int i = 0;i < items.size();i++){
            selectedMap.put(i, false);
        }
    }

    @NonNull
    @Override
    public Address3ViewHoulder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_address_area, viewGroup, false);
        return new Address3ViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Address3ViewHoulder holder, final int position) {
        holder.labelView.setText(items.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the map is updated, so setListener must have been
                // called before any tap.
                listener.onSelect(position);
                selectedMap.clear();
                for (int i = 0;i < items.size();i++) {
                    if (i == position) {
                        selectedMap.put(i, true);
                    } else {
                        selectedMap.put(i, false);
                    }
                }
                // Rebinding every row clears the previous highlight as well as setting the new
                // one.
                notifyDataSetChanged();
            }
        });
        // Boolean.TRUE.equals treats an index missing from the map as not selected instead of
        // failing on a null unboxing. Selected rows get the darker #333333, others #666666.
        if (Boolean.TRUE.equals(selectedMap.get(position))) {
            holder.labelView.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.labelView.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Address3ViewHoulder extends RecyclerView.ViewHolder {
        public TextView labelView;

        public Address3ViewHoulder(@NonNull View itemView) {
            super(itemView);

            labelView = itemView.findViewById(R.id.item_text);
        }
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onSelect(int position);
    }

}
