/*
 * Shows one row per point record, with its name, value and date copied as text from the record on
 * each bind. The adapter reads dataList directly, so any change to that list must be followed by a
 * notify call on the adapter.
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
import cn.welbero.measurement_speed.util.ApiGetPointList;

import java.util.List;

/**
 * 积分明细列表适配器。
 * 显示每条明细的名称、积分值和日期。
 */
public class PointDetailAdapter extends RecyclerView.Adapter<PointDetailAdapter.DetailedViewHoulder> {

    public Context context;
    public List<ApiGetPointList.DataBean> dataList;

    public PointDetailAdapter(Context context, List<ApiGetPointList.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public DetailedViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_detailed, parent, false);
        return new DetailedViewHoulder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailedViewHoulder holder, int position) {
        // Every bind overwrites all three fields, so a recycled row keeps nothing from its
        // previous record.
        holder.name.setText(dataList.get(position).getName());
        holder.num.setText(dataList.get(position).getValue());
        holder.date.setText(dataList.get(position).getDate());
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Looks up the three text views once per inflated item_detailed row; every bind reuses them.
     */
    public class DetailedViewHoulder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView num;
        public TextView date;

        public DetailedViewHoulder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_detailed_name);
            num = itemView.findViewById(R.id.item_detailed_num);
            date = itemView.findViewById(R.id.item_detailed_date);
        }
    }
}
