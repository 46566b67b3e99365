/*
 * Shows crop names as tappable chips, where a tap toggles that crop's selected flag and the final
 * chip opens a dialog for typing a new crop. The selection map is keyed by list position and needs
 * one entry per crop, so both constructors and the dialog's OK handler write the matching map
 * entries whenever they change the crop list. The custom entry is kept at the end:
 * onBindViewHolder treats the last position as the dialog trigger, and the dialog inserts new
 * crops just before it. getSelectedNames turns the flags back into a comma-separated string.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.Crop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CropsAdapter extends RecyclerView.Adapter<CropsAdapter.CropsViewHoulder> {
    public Context context;
    /**
     * Maps position to selected flag; bindings read it with selection.get and unbox the result, so
     * each shown index needs a key here.
     */
    public Map<Integer,Boolean> selection=new HashMap<>();
    public List<Crop> crops;
    /**
     * The custom entry is appended to the caller's own list, not to a copy, so the caller's list
     * grows by one.
     */
    public CropsAdapter(Context context,List<Crop> crops){
        this.context=context;
       this.crops=crops;
        // the last entry opens the dialog for a custom crop
        crops.add(new Crop("自定义",""));
        // Runs after the append, so the custom entry at the end also gets a false flag.
        for(int i=0;i<crops.size();i++){
            selection.put(i,false);
        }

    }
    /**
     * Merges preselected names into the list: each name missing from crops is appended, then the
     * custom entry, then each crop whose name appears in names is flagged true. For example crops
     * [A, B] with names [B, C] becomes [A, B, C, custom] with flags [false, true, true, false].
     */
    public CropsAdapter(Context context,List<Crop> crops,List<String> names){
        this.context=context;
        this.crops=crops;
        // add the given names that are not in the list yet
        for (int i=0;i<names.size();i++){
            boolean none=true;
            // Names are compared by exact string equality, so a difference in case or spacing
            // counts as a new name and is appended.
            for(int j=0;j< crops.size();j++){
                if(names.get(i).equals(crops.get(j).getName())){
                    none=false;
                }
            }
            if(none){
                crops.add(new Crop(names.get(i),""));
            }
        }
        crops.add(new Crop("自定义",""));
        for (int i=0;i<crops.size();i++){
            selection.put(i,false);
            for(int j=0;j<names.size();j++){
                if(crops.get(i).getName().equals(names.get(j))){
                    selection.put(i,true);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return crops.size();
    }



    /**
     * Prefixes each selected name with a comma and then drops the first character, e.g. selections
     * A and C give ",A,C" and then "A,C"; with nothing selected the result is the empty string.
     */
    public String getSelectedNames() {
        String selectedCrops;
        selectedCrops="";
        // Iterates up to selection.size(), which equals crops.size() as long as the map keeps one
        // key per position.
        for(int i=0;i<selection.size();i++){
            if(selection.get(i)){
                selectedCrops=selectedCrops+","+crops.get(i).getName();
            }
        }
        if(selectedCrops.length()>0){
            selectedCrops=selectedCrops.substring(1,selectedCrops.length());
        }
        return selectedCrops;
    }

    /**
     * Opens an input dialog whose OK handler ignores blank or whitespace-only text and leaves the
     * dialog open in that case.
     */
    public void showAddCropDialog() {
        DialogHelper dialog=new DialogHelper(context);
        View dialogView=dialog.showDialog(R.layout.dialog_title_input, R.style.Dialog, Gravity.CENTER,R.string.add_crops,false);
        EditText nameInput=dialogView.findViewById(R.id.dialog_input);
        TextView cancel=dialogView.findViewById(R.id.dialog_cancel);
        TextView ok=dialogView.findViewById(R.id.dialog_ok);
        
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before both the emptiness check and storage; there is no
                // check against existing names, so a repeated name becomes a second entry.
                if(!nameInput.getText().toString().trim().equals("")){
                    // insert the new crop before the custom entry, which stays last
                    crops.remove(crops.size()-1);
                    crops.add(new Crop(nameInput.getText().toString().trim(),""));
                    // At this moment crops.size()-1 is the new crop's index, so it starts
                    // selected; the re-added custom entry then takes the next index with a false
                    // flag. Earlier keys stay valid because only the last element was removed and
                    // replaced.
                    selection.put(crops.size()-1,true);
                    crops.add(new Crop("自定义",""));
                    selection.put(crops.size()-1,false);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        
        

    }

    @Override
    public void onBindViewHolder(@NonNull CropsViewHoulder houlder, final int position) {
        houlder.nameText.setText(crops.get(position).getName());
        if(selection.get(position)) {
            houlder.nameText.setTextColor(Color.parseColor("#F37623"));
            houlder.nameText.setBackgroundResource(R.drawable.type_selected_background);
        }else{
            houlder.nameText.setTextColor(Color.parseColor("#999999"));
            houlder.nameText.setBackgroundResource(R.drawable.type_unselected_background);
        }
        houlder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last position is the custom entry, so a tap there opens the add dialog
                // instead of toggling a flag.
                if(position+1==selection.size()){
                    showAddCropDialog();
                }else{
                    if(selection.get(position)){
                        selection.put(position,false);
                    }else{
                        selection.put(position,true);
                    }
                    // Rebinds every row so the tapped chip's text color and background match its
                    // new flag.
                    notifyDataSetChanged();
                }

            }
        });
    }

    @NonNull
    @Override
    public CropsViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(context);
        View cropView=inflater.inflate(R.layout.item_crop,parent,false);
        return new CropsViewHoulder(cropView);
    }

    public class CropsViewHoulder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public CropsViewHoulder(@NonNull View itemView) {
            super(itemView);
            nameText=itemView.findViewById(R.id.crops_name);
        }
    }
}
