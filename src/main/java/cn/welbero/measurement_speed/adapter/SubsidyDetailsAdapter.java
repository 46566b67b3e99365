/*
 * Shows a list of subsidy records in a RecyclerView, one inflated subsidy_details_layout row per
 * DataBean. onCreateViewHolder inflates a row, and the holder looks up its twelve TextViews once.
 * onBindViewHolder then copies twelve getters of the DataBean at that position into those views,
 * so a recycled row is rewritten in full each time it is bound. The adapter keeps the list it is
 * given, and getItemCount reads its size on every call.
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
import cn.welbero.measurement_speed.util.ApiGetSubsidyInfo;

import java.util.List;

public class SubsidyDetailsAdapter extends RecyclerView.Adapter<SubsidyDetailsAdapter.SubsidyDetailsViewHoulder> {
    /**
     * Held by reference, and its size is the row count; callers that change this list must notify
     * the adapter before RecyclerView will rebind rows to match.
     */
    public List<ApiGetSubsidyInfo.DataBean> data;
    public Context context;

    public SubsidyDetailsAdapter(Context context , List<ApiGetSubsidyInfo.DataBean> data){
        this.context = context;
        this.data = data;
    }
    /**
     * Inflating with attachToRoot false lets RecyclerView attach the row itself while the parent's
     * layout parameters are still applied to it.
     */
    @NonNull
    @Override
    public SubsidyDetailsViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 获取自定义的子项布局
        View view = LayoutInflater.from(context).inflate(R.layout.subsidy_details_layout,parent,false);
        // 实例化ViewHolder
        return new SubsidyDetailsViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubsidyDetailsAdapter.SubsidyDetailsViewHoulder houlder, int position) {
        // 响应滚动事件，将数据添加到每个item上
        houlder.name.setText(data.get(position).getName());
        // All twelve views are set on every bind, so no text from a record bound earlier can
        // survive in a recycled row.
        houlder.address.setText(data.get(position).getAddress());
        houlder.productName.setText(data.get(position).getProduct_name());
        houlder.salesPrice.setText(data.get(position).getSales_price());
        houlder.subsidy.setText(data.get(position).getSubsidy());
        houlder.factory.setText(data.get(position).getFactory());
        houlder.productDate.setText(data.get(position).getProduct_date());
        houlder.productNumber.setText(data.get(position).getProduct_number());
        houlder.state.setText(data.get(position).getState());
        houlder.totalSubsidy.setText(data.get(position).getTotal_subsidy());
        houlder.distributor.setText(data.get(position).getDistributor());
        houlder.productModel.setText(data.get(position).getProduct_model());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the twelve TextView lookups so that binding does not search the row's view tree
     * again.
     */
    public class SubsidyDetailsViewHoulder extends RecyclerView.ViewHolder{
        public TextView
                name,
                address,
                productName,
                salesPrice,
                subsidy,
                factory,
                productDate,
                productNumber,
                state,
                totalSubsidy,
                distributor,
                productModel;
        public SubsidyDetailsViewHoulder(@NonNull View itemView) {
            super(itemView);
            // 获取实例对象和它的方法
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
            productName = itemView.findViewById(R.id.product_name);
            salesPrice = itemView.findViewById(R.id.sales_price);
            subsidy = itemView.findViewById(R.id.subsidy);
            factory = itemView.findViewById(R.id.factory);
            productDate = itemView.findViewById(R.id.product_date);
            productNumber = itemView.findViewById(R.id.product_number);
            state = itemView.findViewById(R.id.state);
            totalSubsidy = itemView.findViewById(R.id.total_subsidy);
            distributor = itemView.findViewById(R.id.distributor);
            productModel = itemView.findViewById(R.id.product_model);
        }
    }
}
