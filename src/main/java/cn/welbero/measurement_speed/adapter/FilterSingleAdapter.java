/*
 * Backs a single-select list of farm groups. checkedMap tracks each position's check state, and
 * selectedId holds the id of the one checked row, or the empty string when none is. A row click
 * rewrites the whole map so that at most that row stays checked, then redraws every row. No
 * callback reports the change, so callers read it with getSelectedId. Taps on the two action
 * layouts go to OnFilterSingleListener by position, and row 0 has those layouts hidden.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterSingleAdapter extends RecyclerView.Adapter<FilterSingleAdapter.ScreenViewHoulder> {

    public Context context;
    public List<ApiGetFarmGroupList.DataBean> items;
    public Map<Integer,Boolean> checkedMap = new HashMap<>();
    /**
     * Starts empty and changes only in the row click handler, so no row is preselected.
     */
    public String selectedId = "";
    public OnFilterSingleListener listener;

    /**
     * Marks every position unchecked, giving the map exactly items.size() entries; the click loop
     * walks that many keys.
     */
    public FilterSingleAdapter(Context context, List<ApiGetFarmGroupList.DataBean> items) {
        this.context = context;
        this.items = items;
        for (int i = 0; i < items.size(); i++){
            checkedMap.put(i, false);
        }
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    public String getSelectedId(){
        return selectedId;
    }

    public void setOnFilterListener(FilterSingleAdapter.OnFilterSingleListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterSingleAdapter.ScreenViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item,parent,false);
        return new FilterSingleAdapter.ScreenViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterSingleAdapter.ScreenViewHoulder holder, int position) {
        // the first entry hides both action layouts
        if(position == 0){
            holder.primaryLayout.setVisibility(View.GONE);
            holder.secondaryLayout.setVisibility(View.GONE);
        }else{
            holder.primaryLayout.setVisibility(View.VISIBLE);
            holder.secondaryLayout.setVisibility(View.VISIBLE);
        }
        holder.getNameText(holder).setText(items.get(position).getName());
        holder.getCheckIcon(holder).setVisibility(View.VISIBLE);
        // Set on every bind because holders are recycled; the map value decides which drawable
        // shows.
        if(checkedMap.get(position) == true){
            holder.getCheckIcon(holder).setImageResource(R.drawable.checkbox_checked);
        }else if(checkedMap.get(position) == false){
            holder.getCheckIcon(holder).setImageResource(R.drawable.checkbox_none);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first keeps selectedId empty unless the loop checks the clicked row.
                // Example: row 2 is checked and row 4 is tapped; row 4 becomes true and its id is
                // stored, while every other entry, row 2 included, becomes false. Tapping row 4
                // again flips it to false and leaves selectedId as the empty string.
                selectedId = "";
                for (int i = 0; i < checkedMap.size(); i++) {
                    if (i == position) {
                        if (checkedMap.get(position) == false) {
                            checkedMap.put(i, true);
                            selectedId = items.get(position).getId();
                        } else {
                            checkedMap.put(i, false);
                        }
                    }else{
                        checkedMap.put(i, false);
                    }
                }
                // Redraws all rows because the row that was checked before may be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        });
        holder.primaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemInfoClick(position);
            }
        });
        holder.secondaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemToggleClick(position);
            }
        });
    }

    public interface OnFilterSingleListener {
        void onItemInfoClick(int position);
        void onItemToggleClick(int position);
    }

    public class ScreenViewHoulder extends RecyclerView.ViewHolder {

        public ConstraintLayout primaryLayout, secondaryLayout;
        public ImageView checkIcon;
        public TextView nameText;

        /**
         * Reads the view from the holder argument rather than from this instance.
         */
        public TextView getNameText(FilterSingleAdapter.ScreenViewHoulder houlder) {
            return houlder.nameText;
        }

        public ImageView getCheckIcon(FilterSingleAdapter.ScreenViewHoulder houlder) {
            return houlder.checkIcon;
        }

        public ScreenViewHoulder(@NonNull View itemView) {
            super(itemView);
            primaryLayout = (ConstraintLayout) itemView.findViewById(R.id.filter_group_item_main_layout);
            secondaryLayout = (ConstraintLayout) itemView.findViewById(R.id.filter_group_item_secondary_layout);
            checkIcon = (ImageView) itemView.findViewById(R.id.filter_item_check_icon);
            nameText = (TextView) itemView.findViewById(R.id.filter_item_name_text);
        }
    }
}
