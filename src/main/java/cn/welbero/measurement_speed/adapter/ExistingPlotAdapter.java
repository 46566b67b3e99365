/*
 * Lists existing plots with their area, perimeter, date, name, address, group and image, and lets
 * the user tick any number of them. Flags start true for plots whose id appears in definedArea and
 * toggle on each tap. The getters read the same position-keyed flags to build their results: the
 * summed area in mu, comma-joined ids and images, and the owner name and mobile of the first
 * ticked plot in list order.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetFarms;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExistingPlotAdapter extends RecyclerView.Adapter<ExistingPlotAdapter.ExistingPlotHouler> {
    public List<ApiGetFarms.DataBean> plots;
    public Context context;
    /**
     * Static, so every adapter instance shares the same value.
     */
    public static String baseUrl="https://service.example";
    public Map<Integer,Boolean> selection;
    public DecimalFormat myformat=new DecimalFormat("0.00");
    /**
     * A plot is preselected when its id equals any string in definedArea; strings that match no
     * plot id have no effect.
     */
    public ExistingPlotAdapter(List<ApiGetFarms.DataBean> plots, Context context, List<String> definedArea){
        this.plots=plots;
        this.context=context;
        selection=new HashMap<>();
        for(int i=0;i< plots.size();i++){
            selection.put(i,false);
            for(int j=0;j<definedArea.size();j++){
                if(plots.get(i).getId().equals(definedArea.get(j))){
                    selection.put(i,true);
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        return plots.size();
    }

    /**
     * Sums the raw area_num of ticked plots and converts once, e.g. 1000 and 2000 give 3000 ×
     * 0.0015 = 4.50. Returns the empty string rather than "0.00" when nothing is ticked or the sum
     * is zero; a non-numeric area_num makes Double.valueOf throw.
     */
    public String getTotalArea(){
        double total=0;
        for(int i=0;i< plots.size();i++){
            if(selection.get(i)){
                total=total+ Double.valueOf(plots.get(i).getArea_num());
            }
        }
        // square metres to mu
        if(total>0){
            return myformat.format(total*0.0015);
        }else{
            return "";
        }
    }

    /**
     * Uses the comma-prefix-then-strip join, e.g. ids 5 and 9 give ",5,9" and then "5,9"; nothing
     * ticked gives "".
     */
    public String getSelectedIds(){
        String selectedPlotIds="";
        for(int i=0;i< plots.size();i++){
            if(selection.get(i)){
                selectedPlotIds=selectedPlotIds+","+plots.get(i).getId();
            }
        }
        if(selectedPlotIds.length()>0){
            return selectedPlotIds.substring(1,selectedPlotIds.length());
        }else{
            return "";
        }

    }

    public String getSelectedImages() {
        String selectedImages="";
        for(int i=0;i<plots.size();i++){
            if(selection.get(i)){
                selectedImages=selectedImages+","+plots.get(i).getImage();
            }
        }
        return selectedImages;
    }

    /**
     * Returns the owner mobile of the first ticked plot in list order and ignores later ticks;
     * gives "" when none are ticked.
     */
    public String getFirstOwnerMobile() {
        for(int i=0;i<plots.size();i++){
            if(selection.get(i)){
                return plots.get(i).getOwner_mobile();
            }
        }
        return "";
    }
    /**
     * Reads the same first ticked plot as getFirstOwnerMobile, so the name and mobile come from
     * one record.
     */
    public String getFirstOwnerName() {
        for(int i=0;i<plots.size();i++){
            if(selection.get(i)){
                return plots.get(i).getOwner_name();
            }
        }
        return "";
    }

    @Override
    public void onBindViewHolder(@NonNull ExistingPlotHouler houler, final int position) {
        // Uses the same 0.0015 factor as getTotalArea, so a row's shown area matches its share of
        // the total.
        double areaDouble=Double.valueOf(plots.get(position).getArea_num());
        houler.area.setText(myformat.format(areaDouble*0.0015));
        double perimeterDouble=Double.valueOf(plots.get(position).getPerimeter());
        houler.perimeter.setText(myformat.format(perimeterDouble));
        houler.date.setText(plots.get(position).getDate());
        houler.name.setText(plots.get(position).getName());
        houler.address.setText(plots.get(position).getAddress());
        // A group name that is blank after trimming falls back to the localized ungrouped string.
        if(plots.get(position).getFarm_group_name().trim().length()>0){
            houler.groupName.setText(plots.get(position).getFarm_group_name());
        }else{
            houler.groupName.setText(context.getResources().getString(R.string.ungrouped));
        }
        Glide.with(context)
                .load(baseUrl+"/"+plots.get(position).getImage())
                .placeholder(R.drawable.ic_image)
                .error(R.drawable.ic_image)
                .into(houler.image);
        if(selection.get(position)){
            houler.checkBox.setImageResource(R.drawable.ic_checked);
        }else if(!selection.get(position)){
            houler.checkBox.setImageResource(R.drawable.ic_unchecked);
        }
        // Toggles the captured position and rebinds all rows to refresh the checkbox icon; nothing
        // is pushed out, so callers read the result through the getters afterwards.
        houler.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selection.get(position)){
                    selection.put(position,false);
                }else if(!selection.get(position)){
                    selection.put(position,true);
                }
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ExistingPlotHouler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(context);
        View view =inflater.inflate(R.layout.item_existing_plot,parent,false);
        return new ExistingPlotHouler(view);
    }

    public class ExistingPlotHouler extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView area;
        public TextView perimeter;
        public TextView address;
        public TextView date;
        public TextView name;
        public TextView groupName;
        public ImageView checkBox;
        public ExistingPlotHouler(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.plot_image_existing);
            area=itemView.findViewById(R.id.area_existing);
            perimeter=itemView.findViewById(R.id.perimeter_existing);
            date=itemView.findViewById(R.id.date_existing);
            checkBox=itemView.findViewById(R.id.checkbox_existing);
            name=itemView.findViewById(R.id.name_existing);
            address=itemView.findViewById(R.id.address_existing);
            groupName=itemView.findViewById(R.id.group_name_existing);
           
        }
    }
    
}
