/*
 * Lists records with their start_end text and an area shown with the 亩 suffix. Taps go to
 * OnRecordClickListener together with a flag that says whether the area showed as zero. The flag
 * is read back from the rendered text rather than the number, so it depends on the exact "0亩"
 * string written in onBindViewHolder. setListener must be called before a row is tapped.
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
import cn.welbero.measurement_speed.util.ApiOperationListDate;

import java.text.DecimalFormat;
import java.util.List;

public class RecordItemAdapter extends RecyclerView.Adapter<RecordItemAdapter.MyViewHoulder> {
    public List<ApiOperationListDate.DataBean> items;
    public Context context;
    public OnRecordClickListener listener;

    public RecordItemAdapter(List<ApiOperationListDate.DataBean> items, Context context){
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.o_record_item, parent, false);
        return new MyViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHoulder holder, int position)
    {
        holder.dateView.setText(items.get(position).getStart_end());
        // area_num is parsed and scaled by 0.0015; for example, "500" gives 0.75 and shows
        // "0.75亩". Values at or below zero print the fixed "0亩". A small positive area such as
        // 0.002 prints "0.00亩", which does not count as empty for the click flag.
        float area = (float) (Float.valueOf(items.get(position).getArea_num()) * 0.0015);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (area <= 0){
            holder.areaView.setText("0亩");
        }else{
            holder.areaView.setText(decimalFormat.format(area) + "亩");
        }
        holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // isEmpty is true only when the area text equals "0亩" exactly.
                listener.onRecordClick(position,(holder.areaView.getText().toString().equals("0亩")));
            }
        });
    }

    public void setListener(OnRecordClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHoulder extends RecyclerView.ViewHolder{
        public TextView dateView , areaView;
        public MyViewHoulder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            areaView = itemView.findViewById(R.id.area);
        }

    }

    /**
     * position indexes items, and isEmpty reports whether that row showed zero area.
     */
    public interface OnRecordClickListener
    {
        void onRecordClick(int position,boolean isEmpty);
    }

}
