/*
 * Shows farm groups by name and passes taps on each row's two layouts to OnGroupActionListener
 * with the row's adapter position. Apart from the items list and the listener set by
 * setOnGroupListener, it keeps no state.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHoulder> {

    public Context context;
    public List<ApiGetFarmGroupList.DataBean> items;
    public GroupAdapter.OnGroupActionListener listener;

    /**
     * Takes items first and context second, the reverse of the filter adapters.
     */
    public GroupAdapter(List<ApiGetFarmGroupList.DataBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Must be called before any layout is tapped, since both click handlers call the listener
     * directly.
     */
    public void setOnGroupListener(GroupAdapter.OnGroupActionListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.group_item,parent,false);
        return new GroupViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHoulder holder, final int position) {
        holder.nameText.setText(items.get(position).getName());
        String color = "";
        color = color + items.get(position).getColor();

        // position is captured at bind time, so each tap reports the index the row had when it was
        // last bound.
        holder.primaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGroupInfoClick(position);
            }
        });
        holder.secondaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGroupSelectClick(position);
            }
        });
    }

    public interface OnGroupActionListener {
        void onGroupInfoClick(int position);
        void onGroupSelectClick(int position);
    }

    public class GroupViewHoulder extends RecyclerView.ViewHolder {

        public ConstraintLayout primaryLayout, secondaryLayout;
        public TextView nameText;

        /**
         * Finds the two tap targets and the name label once per inflated row, so binding does no
         * view lookups.
         */
        public GroupViewHoulder(@NonNull View itemView) {
            super(itemView);
            primaryLayout = (ConstraintLayout) itemView.findViewById(R.id.group_item_main_layout);
            secondaryLayout = (ConstraintLayout) itemView.findViewById(R.id.group_item_secondary_layout);
            nameText = (TextView) itemView.findViewById(R.id.group_item_name_text);
        }
    }
}
