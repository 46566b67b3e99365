/*
 * Shows the user's share records one row each, with date, converted area, perimeter, a viewer
 * count and up to two viewer avatars. Numeric fields arrive as text, are parsed on every bind and
 * are formatted to two decimals. Delete, edit and whole-row taps pass the bound position to the
 * listener from setListener, which must be set before any tap. removeItem drops a record and
 * redraws all rows, which also refreshes the positions captured by the click handlers.
 */
package cn.welbero.measurement_speed.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetMyShares;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的分享列表适配器。
 * 显示用户的分享记录，包括日期、面积、周长、查看人数。
 */
public class MySharesAdapter extends RecyclerView.Adapter<MySharesAdapter.MyViewHoulder> {

    public List<ApiGetMyShares.DataBean> dataList;
    public Context context;
    public ShareActionListener listener;
    /**
     * Prefix for avatar paths: each avatar URL is this value, a slash, then the path from the
     * record. The field is static, so a change affects every instance.
     */
    public static String BASE_URL = "https://measure.example";

    public MySharesAdapter(List<ApiGetMyShares.DataBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_share_record, parent, false);
        return new MyViewHoulder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHoulder holder, int position) {
        holder.dateView.setText(dataList.get(position).getDate());
        // 面积换算：土地面积 × 0.0015 = 亩
        DecimalFormat df = new DecimalFormat("0.00");
        // Double.valueOf throws NumberFormatException for non-numeric text. For example, area_num
        // "2000" gives 2000 × 0.0015 = 3.0, shown as "3.00", and perimeter "150.456" is shown as
        // "150.46".
        double landArea = Double.valueOf(dataList.get(position).getArea_num());
        holder.areaView.setText(df.format(landArea * 0.0015));
        double perimeter = Double.valueOf(dataList.get(position).getPerimeter());
        holder.perimeterView.setText(df.format(perimeter));
        // For a count of 3 the text reads "等3人已查看过".
        holder.countView.setText("等" + dataList.get(position).getCount() + "人已查看过");
        // Each handler captures the position from this bind. The handlers stay correct after a
        // removal only because removeItem rebinds every row.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getItem(position);
            }
        });

        String image_url = BASE_URL;
        // Chooses avatars by list size: 0 hides both images, 1 shows only the first, and 2 or more
        // shows the first two and ignores the rest. INVISIBLE keeps the images' space in the
        // layout. A null or empty path shows the default head drawable instead of loading, and
        // loaded images are cropped to a circle.
        switch (dataList.get(position).getAvatars().size()) {
            case 0:
                holder.avatarView1.setVisibility(View.INVISIBLE);
                holder.avatarView2.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.avatarView1.setVisibility(View.VISIBLE);
                if (dataList.get(position).getAvatars().get(0) == null || dataList.get(position).getAvatars().get(0).equals("")) {
                    holder.avatarView1.setImageResource(R.drawable.agronomists_default_head);
                } else {
                    Glide.with(context).load(image_url + "/" + dataList.get(position).getAvatars().get(0)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarView1);
                }
                holder.avatarView2.setVisibility(View.INVISIBLE);
                break;
            default:
                holder.avatarView1.setVisibility(View.VISIBLE);
                holder.avatarView2.setVisibility(View.VISIBLE);
                if (dataList.get(position).getAvatars().get(0) == null || dataList.get(position).getAvatars().get(0).equals("")) {
                    holder.avatarView1.setImageResource(R.drawable.agronomists_default_head);
                } else {
                    Glide.with(context).load(image_url + "/" + dataList.get(position).getAvatars().get(0)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarView1);
                }
                if (dataList.get(position).getAvatars().get(1) == null || dataList.get(position).getAvatars().get(1).equals("")) {
                    holder.avatarView2.setImageResource(R.drawable.agronomists_default_head);
                } else {
                    Glide.with(context).load(image_url + "/" + dataList.get(position).getAvatars().get(1)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatarView2);
                }
                break;
        }

    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHoulder extends RecyclerView.ViewHolder {
        public TextView dateView, areaView, perimeterView, countView, deleteButton, editButton;
        public ImageView avatarView1, avatarView2;

        public MyViewHoulder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.item_share_date);
            areaView = itemView.findViewById(R.id.item_share_area);
            perimeterView = itemView.findViewById(R.id.item_share_perimeter);
            avatarView1 = itemView.findViewById(R.id.item_share_measure_avatar1);
            avatarView2 = itemView.findViewById(R.id.item_share_measure_avatar2);
            countView = itemView.findViewById(R.id.item_share_measure_count);
            deleteButton = itemView.findViewById(R.id.item_share_delete);
            editButton = itemView.findViewById(R.id.item_share_edit);

        }
    }

    /**
     * position must lie within the list, or List.remove throws IndexOutOfBoundsException. The
     * whole list is redrawn rather than only the removed row.
     */
    public void removeItem(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void setListener(ShareActionListener listener) {
        this.listener = listener;
    }

    public interface ShareActionListener {
        void onEdit(int position);

        void onDelete(int position);

        void getItem(int position);
    }
}
