/*
 * Shows a list of images for picking a group in a dialog, with a check mark on the marked entry.
 * The constructor marks each entry whose string resource text equals the given name, or the first
 * entry if none match. A tap leaves only the tapped entry marked, rebinds, and reports the tapped
 * position to the listener.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogMassGroupAdapter extends RecyclerView.Adapter<DialogMassGroupAdapter.DialogMassGroupViewHoulder> {
    public Context context;
    public OnGroupSelectedListener listener;
    public List<Integer> imageIds;
    /**
     * Stays true until some entry's text matches name, and then decides whether the first entry is
     * marked by default.
     */
    public boolean useDefault=true;
    public Map<Integer,Boolean> selection=new HashMap<>();
    /**
     * Each id is used both as a drawable for the row image and, here, as a string resource read
     * with context.getString and compared with name; every matching entry is marked.
     */
    public DialogMassGroupAdapter(List<Integer> imageIds,Context context,String name){
        this.imageIds=imageIds;
        this.context=context;
        for(int i=0;i<imageIds.size();i++){
            if(name.equals(context.getString(imageIds.get(i)))){
                selection.put(i,true);
                useDefault=false;
            }else{
                selection.put(i,false);
            }
            
        }
        // nothing matched: preselect the first entry
        if(useDefault){
            selection.put(0,true);
        }
    }
    public void setListener(OnGroupSelectedListener listener){
        this.listener=listener;
    }
    public interface OnGroupSelectedListener{
        void onGroupSelected(int position);
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DialogMassGroupViewHoulder holder, int position) {
        holder.image.setImageResource(imageIds.get(position));
        if(selection.get(position)){
            holder.checkMark.setVisibility(View.VISIBLE);
        }else if(!selection.get(position)){
            holder.checkMark.setVisibility(View.GONE);
        }
        
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewrites every flag so only the tapped position is true, e.g. tapping 2 of 4
                // gives false, false, true, false.
                for(int i=0;i<imageIds.size();i++){
                    if(i==position){
                        selection.put(i,true);
                    }else{
                        selection.put(i,false);
                    }
                }
                notifyDataSetChanged();
                // Runs after the map is updated, so the listener sees the new selection;
                // setListener must have been called before any tap.
                listener.onGroupSelected(position);
            }
        });
    }

    @NonNull
    @Override
    public DialogMassGroupViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater =LayoutInflater.from(context);
        View view =inflater.inflate(R.layout.mass_group_dialog_item,parent,false);
        return new DialogMassGroupViewHoulder(view);
    }

    public class DialogMassGroupViewHoulder extends RecyclerView.ViewHolder{
        public ImageView image;
        public ImageView checkMark;
        public DialogMassGroupViewHoulder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.mass_image_item);
            checkMark=itemView.findViewById(R.id.mass_check_item);
        }
    }
}
