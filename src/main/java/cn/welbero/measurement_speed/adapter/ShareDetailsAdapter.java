/*
 * Lists shared entries with a name, a scaled area and a perimeter, both formatted to two decimals,
 * and passes a tapped row's position to OnDetailClickListener. There is no setter here, so the
 * caller assigns the public listener field before any tap. Each bind creates its own DecimalFormat
 * and click listener.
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

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetShareDetails;

import java.text.DecimalFormat;
import java.util.List;

public class ShareDetailsAdapter extends RecyclerView.Adapter<ShareDetailsAdapter.shareDetailsViewHoulder>{
    public List<ApiGetShareDetails.DataBean> items;
    public Context context;
    public OnDetailClickListener listener;

    public interface OnDetailClickListener
    {
        void getItem(int position);
    }


    public ShareDetailsAdapter(Context context, List<ApiGetShareDetails.DataBean> items){
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ShareDetailsAdapter.shareDetailsViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_details_item, parent, false);
        return new ShareDetailsAdapter.shareDetailsViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareDetailsAdapter.shareDetailsViewHoulder houlder, int position) {
        houlder.nameView.setText(items.get(position).getName());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        // area_num and perimeter are strings parsed with Double.valueOf. For example, area "1200"
        // shows "1.80" after scaling by 0.0015, while perimeter "35.456" is not scaled and shows
        // "35.46".
        double areaACreage = Double.valueOf(items.get(position).getArea_num());
        houlder.areaView.setText(decimalFormat.format(areaACreage * 0.0015));

        double perimeterDouble = Double.valueOf(items.get(position).getPerimeter());
        houlder.perimeterView.setText(decimalFormat.format(perimeterDouble));

        // The position is captured at bind time, and each rebind replaces the listener.
        houlder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getItem(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the name, area and perimeter text views that onBindViewHolder fills.
     */
    public class shareDetailsViewHoulder extends RecyclerView.ViewHolder{
        public TextView nameView,areaView,perimeterView;

        public shareDetailsViewHoulder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.share_name);
            ImageView avatarView = itemView.findViewById(R.id.share_avatar);
            areaView = itemView.findViewById(R.id.share_area);
            perimeterView = itemView.findViewById(R.id.perimeter);
        }

    }
}
