/*
 * Backs a multi-select list of farm groups, keeping each row's checked state in checkedMap keyed
 * by adapter position. The constructor seeds that map from a comma-separated id string. A row
 * click toggles one entry and tells OnFilterListener whether every row is now checked.
 * getSelectedIds turns the map back into a comma-separated id string, and clearSelection and
 * selectAll overwrite every entry and redraw. Taps on a row's two action layouts go to the
 * listener by position; row 0 has those layouts hidden.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ScreenViewHoulder>{

    public Context context;
    public List<ApiGetFarmGroupList.DataBean> items;
    /**
     * The constructor gives every position from 0 to items.size()-1 an entry. getSelectedIds and
     * the click handler walk keys 0 to size-1 and unbox each value, so every position needs an
     * entry.
     */
    public Map<Integer,Boolean> checkedMap = new HashMap<>();
    public FilterAdapter.OnFilterListener listener;

    /**
     * selectedIds must be non-null because split is called on it. Example: items with ids 1, 3, 5
     * and selectedIds "3,7" give {0:false, 1:true, 2:false}; "7" matches nothing, and a repeated
     * id just sets true twice.
     */
    public FilterAdapter(Context context, List<ApiGetFarmGroupList.DataBean> items, String selectedIds) {
        this.context = context;
        this.items = items;
        String[] idList = selectedIds.split(",");
        for (int i = 0; i < items.size(); i++){
            checkedMap.put(i, false);
            for (int j = 0 ; j < idList.length ; j++){
                if(items.get(i).getId().equals(idList[j])){
                    checkedMap.put(i,true);
                }
            }
        }
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Walks positions in order and puts a comma before each checked id, then drops the first
     * character. Example: positions 1 and 2 checked with ids 3 and 5 build ",3,5" and return
     * "3,5". With nothing checked the result is the empty string.
     */
    public String getSelectedIds(){
        String s = "";
        for(int i = 0; i < checkedMap.size(); i++){
            if(checkedMap.get(i)){
                s += "," + items.get(i).getId();
            }
        }
        if(s.length() > 0){
            s = s.substring(1,s.length());
        }
        return s;
    }

    public void setOnFilterListener(FilterAdapter.OnFilterListener listener){
        this.listener = listener;
    }

    /**
     * Loops over items.size() rather than the map, so every current position gets false, and
     * notifyDataSetChanged redraws all check icons.
     */
    public void clearSelection(){
        for (int i = 0; i < items.size(); i++){
            checkedMap.put(i,false);
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors clearSelection with true. It does not call onAllCheckedChanged, so a listener
     * following the all-checked state hears nothing from this call.
     */
    public void selectAll(){
        for(int i = 0 ; i < this.items.size() ; i++){
            checkedMap.put(i,true);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScreenViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item,parent,false);
        return new ScreenViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScreenViewHoulder holder, final int position) {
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
        // The icon is set on every bind because holders are recycled, and the two branches cover
        // the true and false values.
        if(checkedMap.get(position) == true){
            holder.getCheckIcon(holder).setImageResource(R.drawable.checkbox_checked);
        }else if(checkedMap.get(position) == false){
            holder.getCheckIcon(holder).setImageResource(R.drawable.checkbox_none);
        }
        // A non-empty color string is parsed by Color.parseColor. With an empty string, rows named
        // "所有" or "无分组" hide the swatch and the rest fall back to R.color.primary.
        holder.getColorView(holder).setVisibility(View.VISIBLE);
        if(!items.get(position).getColor().equals("")){
            holder.getColorView(holder).setBackgroundColor(Color.parseColor(items.get(position).getColor()));
        }else if(items.get(position).getColor().equals("") && items.get(position).getName().equals("所有") || items.get(position).getName().equals("无分组")){
            holder.getColorView(holder).setVisibility(View.GONE);
        }else{
            holder.getColorView(holder).setBackgroundColor(context.getColor(R.color.primary));
        }
        // position is captured when the row is bound, so the toggle acts on the map entry for that
        // index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkedMap.get(position) == false){
                    checkedMap.put(position,true);
                }else if (checkedMap.get(position) == true){
                    checkedMap.put(position,false);
                }
                notifyDataSetChanged();
                // Counts checked entries over the whole map, and only when all are checked does
                // the listener get true. Example: three rows with two checked; clicking the third
                // gives 3 == 3 and reports true, and clicking it again reports false.
                int checked = 0;
                for (int i = 0 ; i < checkedMap.size(); i++){
                    if(checkedMap.get(i)){
                        checked ++;
                    }
                }
                if (checked == checkedMap.size()){
                    listener.onAllCheckedChanged(true);
                }else{
                    listener.onAllCheckedChanged(false);
                }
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

    public interface OnFilterListener {
        void onItemInfoClick(int position);
        void onItemToggleClick(int position);
        void onAllCheckedChanged(boolean all);
    }

    public class ScreenViewHoulder extends RecyclerView.ViewHolder {

        public ConstraintLayout primaryLayout, secondaryLayout;
        public ImageView checkIcon, colorView;
        public TextView nameText;

        /**
         * Returns the view of the holder passed in, not of this instance.
         */
        public TextView getNameText(ScreenViewHoulder houlder) {
            return houlder.nameText;
        }

        public ImageView getCheckIcon(ScreenViewHoulder houlder) {
            return houlder.checkIcon;
        }

        public ImageView getColorView(ScreenViewHoulder houlder) {
            return houlder.colorView;
        }

        public ScreenViewHoulder(@NonNull View itemView) {
            super(itemView);
            primaryLayout = (ConstraintLayout) itemView.findViewById(R.id.filter_group_item_main_layout);
            secondaryLayout = (ConstraintLayout) itemView.findViewById(R.id.filter_group_item_secondary_layout);
            checkIcon = (ImageView) itemView.findViewById(R.id.filter_item_check_icon);
            colorView = (ImageView) itemView.findViewById(R.id.filter_item_color_view);
            nameText = (TextView) itemView.findViewById(R.id.filter_item_name_text);
        }
    }
}
