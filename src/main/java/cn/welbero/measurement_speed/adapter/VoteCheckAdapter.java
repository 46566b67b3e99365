/*
 * Shows one question's choices as rows with a selectable icon and keeps the choice single.
 * checkedStates maps each row index to whether that row is selected. The constructor seeds a false
 * entry for every option. A tap rebuilds the whole map with only the tapped index true, then
 * redraws all rows.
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

public class VoteCheckAdapter extends RecyclerView.Adapter<VoteCheckAdapter.VoteCheckViewHoulder>{

    public List<String> options;

    public Context context;

    /**
     * Keys run from 0 to options.size()-1; onBindViewHolder unboxes the value, so a position with
     * no entry throws a NullPointerException.
     */
    public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    private Map getCheckedStates() {
        return this.checkedStates;
    }

    private List getOptions() {
        return this.options;
    }
    /**
     * Seeds entries only for the options present at construction; positions added to the list
     * later have no entry until the first tap rebuilds the map.
     */
    public VoteCheckAdapter(List<String> options, Context context) {
        this.options = options;

        this.context = context;

        for(int i = 0; i < options.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @NonNull
    @Override
    public VoteCheckViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.vote_check_item, parent, false);
        return new VoteCheckViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoteCheckViewHoulder holder, int position) {
        // After row 2 of five is tapped, the map is {0:false, 1:false, 2:true, 3:false, 4:false},
        // so row 2 shows select and the rest show unselect.
        if(this.checkedStates.get(position)) {
            holder.checkIcon.setImageResource(R.drawable.select);
        } else {
            holder.checkIcon.setImageResource(R.drawable.unselect);
        }

        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先把所有状态都设成false
                VoteCheckAdapter.this.getCheckedStates().clear();
                // Rebuilding from the current options size gives every current position an entry,
                // including ones added after construction.
                for(int i = 0; i < VoteCheckAdapter.this.getOptions().size(); i++) {
                    if(i == position) {
                        VoteCheckAdapter.this.getCheckedStates().put(i, true);
                    } else {
                        VoteCheckAdapter.this.getCheckedStates().put(i, false);
                    }
                }

                // Redraws every row so the previously selected one turns back to unselect; tapping
                // the already selected row leaves it selected.
                VoteCheckAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Holds the check icon of one choice row, which both shows the state and takes the tap.
     */
    public class VoteCheckViewHoulder extends RecyclerView.ViewHolder {

        public ImageView checkIcon;
        public VoteCheckViewHoulder(@NonNull View itemView) {
            super(itemView);

            checkIcon = itemView.findViewById(R.id.check_icon);
        }
    }
}
