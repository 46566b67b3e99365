/*
 * Shows crops as toggle labels where at most one can be picked by tapping, although the
 * three-argument constructor can preselect several. Selection is kept in an index-to-flag map
 * filled for every crop at construction. Rows read this map to choose orange text with a selected
 * background or grey text with an unselected one. getSelectedNames turns the current flags into a
 * comma-joined name string.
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
import cn.welbero.measurement_speed.util.Crop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropYearAdapter extends RecyclerView.Adapter<CropYearAdapter.CropViewHoulder> {
    public Context context;
    public List<Crop> crops;
    /**
     * Holds one entry per crop index. Both constructors fill every index, which is what the
     * unboxing in binding and in getSelectedNames relies on.
     */
    public Map<Integer, Boolean> checkedMap = new HashMap<>();

    public CropYearAdapter(Context context, List<Crop> crops) {
        this.context = context;
        this.crops = crops;
        for (int i = 0;i < crops.size();i++){
            checkedMap.put(i, false);
        }
    }
    @NonNull
    @Override
    public CropViewHoulder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crop_year, viewGroup, false);
        return new CropViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CropViewHoulder holder, final int position) {
        holder.nameView.setText(crops.get(position).getName());
        // Unboxes directly, so every bound position must have a map entry; the constructors
        // provide that for the initial list.
        if (checkedMap.get(position)) {
            holder.nameView.setTextColor(Color.parseColor("#F37623"));
            holder.nameView.setBackgroundResource(R.drawable.type_selected_background);
        } else {
            holder.nameView.setTextColor(Color.parseColor("#999999"));
            holder.nameView.setBackgroundResource(R.drawable.type_unselected_background);
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember the state before clearing so a checked item can be unchecked
                boolean wasChecked = Boolean.TRUE.equals(checkedMap.get(position));
                // All flags are cleared first, so a tap leaves at most one checked item. Tapping
                // the checked item leaves none checked.
                for (int i = 0;i < crops.size();i++) {
                    checkedMap.put(i, false);
                }
                if (wasChecked){
                    checkedMap.put(position, false);
                } else {
                    checkedMap.put(position, true);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return crops.size();
    }

    public class CropViewHoulder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public CropViewHoulder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_crop_text);
        }
    }

    /*有参构造函数是为了判断已经选择了作物，并将已选择作物高亮显示*/
    public CropYearAdapter(Context context, List<Crop> crops, List<String> selectedNames) {
        // A crop is checked when its name equals any of selectedNames. Duplicate names in that
        // list have no extra effect, and several matches leave several crops checked until the
        // next tap.
        this.context = context;
        this.crops = crops;
        for (int i = 0;i < crops.size();i++){
            checkedMap.put(i, false);
            for (int j = 0;j < selectedNames.size();j++) {
                if (crops.get(i).getName().equals(selectedNames.get(j))) {
                    checkedMap.put(i, true);
                }
            }
        }
    }

    /**
     * 获取选中Item的name，以逗号分隔
     */
    public String getSelectedNames(){
        String names = "";

        // Walks indexes 0 to size-1 in order, relying on the map keys being exactly those indexes.
        for (int i = 0;i < checkedMap.size();i++) {
            if (checkedMap.get(i)){
                names += "," + crops.get(i).getName();
            }
        }
        // Each name is appended with a leading comma, so only the first character is removed. With
        // crops 0 and 2 checked and named Wheat and Corn, ",Wheat,Corn" becomes "Wheat,Corn"; with
        // nothing checked the result is "".
        if (names.length() > 0) {
            names = names.substring(1, names.length());
        }
        return names;
    }
}
