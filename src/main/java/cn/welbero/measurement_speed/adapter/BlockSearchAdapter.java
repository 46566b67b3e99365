/*
 * Shows place search results with a detail address and a title. A tap forwards the row position to
 * a listener set through setListener. The click handler dereferences the listener directly, so it
 * must be set before rows can be tapped.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiPOI;

import java.util.List;

public class BlockSearchAdapter extends RecyclerView.Adapter<BlockSearchAdapter.Holder> {

    public Context context;
    public List<ApiPOI> items;
    public OnBlockClickListener listener;
    public BlockSearchAdapter(Context context, List<ApiPOI> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout is inflated with a null parent, so the root layout_* attributes from the item
        // XML are not applied by the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_block_search, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.detailAddressView.setText(items.get(position).getDetailAddress());
        holder.textView.setText(items.get(position).getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is passed; the receiver looks the entry up in the same items
                // list.
                listener.getItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnBlockClickListener listener) {
        this.listener = listener;
    }

    public interface OnBlockClickListener {
        void getItem(int position);
    }


    public class Holder extends RecyclerView.ViewHolder {
        public TextView detailAddressView;
        public TextView textView;

        public Holder(View itemView) {
            super(itemView);

            detailAddressView = itemView.findViewById(R.id.tv_adress);
            textView = itemView.findViewById(R.id.tv_content);
        }
    }
}
