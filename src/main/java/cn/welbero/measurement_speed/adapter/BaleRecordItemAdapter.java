/*
 * Shows records of bales as a time range and a count suffixed with 捆. A tap reports the position
 * to a listener together with whether the shown count is zero. The count is parsed as a float, so
 * non-numeric values throw during binding.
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
import cn.welbero.measurement_speed.util.ApiOperationListDateBale;

import java.util.List;

/**
 * No constructor in this class assigns context, records or listener, so the public fields must be
 * set before the list inflates, binds or receives a tap.
 */
public class BaleRecordItemAdapter extends RecyclerView.Adapter<BaleRecordItemAdapter.BaleRecordItemViewHoulder> {
    public Context context;
    public List<ApiOperationListDateBale.DataBean> records;
    public OnRecordClickListener listener;

    public interface OnRecordClickListener{
        void onRecordClick(int position, boolean isEmpty);
    }

    @NonNull
    @Override
    public BaleRecordItemViewHoulder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bale_record, viewGroup, false);
        return new BaleRecordItemViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaleRecordItemViewHoulder holder, final int position) {
        holder.rangeView.setText(records.get(position).getStart_end());
        // Any count that parses to zero or less, such as "0", "0.0" or "-2", is shown as "0捆"; a
        // count of "5" shows "5捆".
        if (Float.valueOf(records.get(position).getArea_num()) <= 0) {
            holder.areaView.setText("0捆");
        } else {
            holder.areaView.setText(records.get(position).getArea_num() + "捆");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptiness is read from the displayed text, so it is true exactly when the
                // zero-or-negative branch above was taken.
                listener.onRecordClick(position, holder.areaView.getText().toString().equals("0捆"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class BaleRecordItemViewHoulder extends RecyclerView.ViewHolder {
        public TextView rangeView;
        public TextView areaView;
        public BaleRecordItemViewHoulder(@NonNull View itemView) {
            super(itemView);

            rangeView = itemView.findViewById(R.id.item_bale_record_neirong_qishishijian);
            areaView = itemView.findViewById(R.id.item_bale_record_neirong_mianji);

        }
    }
}
