/*
 * Lists harvest records as a date range and an area in mu, and reports row taps through
 * OnRecordClickListener with a flag telling whether the shown area is zero. No constructor is
 * declared, so the public fields items, context and listener must be assigned before the list is
 * bound or tapped.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiOperationListDateHarvest;

import java.text.DecimalFormat;
import java.util.List;

public class HarvestRecordItemAdapter extends RecyclerView.Adapter<HarvestRecordItemAdapter.HarvestRecordItemViewHoulder> {

    public List<ApiOperationListDateHarvest.DataBean> items;
    public Context context;
    public OnRecordClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public HarvestRecordItemViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.harvest_record_item, parent, false);
        return new HarvestRecordItemViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HarvestRecordItemAdapter.HarvestRecordItemViewHoulder holder, final int position) {
        holder.rangeText.setText(items.get(position).getStart_end());

        // area converted to mu
        float area = (float) (Float.valueOf(items.get(position).getArea_num()) * 0.0015);
        // Example: an area_num of 1000 gives 1.5 and shows "1.50亩"; zero or negative values show
        // "0亩" instead of a formatted number.
        DecimalFormat df2 = new DecimalFormat("0.00");
        if(area <= 0){
            holder.amountText.setText("0亩");
        }else{
            holder.amountText.setText(df2.format(area) + "亩");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmpty comes from the label text, so it is true only in the "0亩" branch. A
                // small positive area_num such as 1 gives 0.0015, shows "0.00亩" and reports false.
                listener.onRecordClick(position,holder.amountText.getText().toString().equals("0亩"));
            }
        });
    }

    public class HarvestRecordItemViewHoulder extends RecyclerView.ViewHolder {
        public TextView rangeText, amountText;

        public HarvestRecordItemViewHoulder(@NonNull View itemView) {
            super(itemView);
            rangeText = (TextView) itemView.findViewById(R.id.harvest_record_item_range_text);
            amountText = (TextView) itemView.findViewById(R.id.harvest_record_item_amount_text);
        }
    }

    public interface OnRecordClickListener {
        void onRecordClick(int position, boolean isEmpty);
    }
}
