/*
 * Binds insurance offers to rows showing an image, a title, an introduction and a price. Images
 * are loaded through Glide from a path joined to a shared base URL. Each row's tap looks up the
 * offer at the holder's current position and opens its URL with an ACTION_VIEW intent through the
 * activity. The list is held by reference, so the owning screen changes it and then notifies.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetInsuranceAd;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Insurance offers: image, title, introduction and price. A tap opens the offer's page in the
 * browser when it has one.
 */
public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.InsuranceViewHoulder> {
    public Context context;
    public Activity activity;
    public List<ApiGetInsuranceAd.DataBean> items;
    /**
     * Static, so every instance uses the same base, and changing it affects images bound
     * afterwards.
     */
    public static String baseUrl = "https://files.example";

    /**
     * items is kept by reference; the screen refills it in place and notifies.
     */
    public InsuranceAdapter(Context context, Activity activity, List<ApiGetInsuranceAd.DataBean> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public InsuranceViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_insurance, parent, false);
        return new InsuranceViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InsuranceViewHoulder holder, int position) {
        ApiGetInsuranceAd.DataBean item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.introduceView.setText(item.getIntroduce());
        // The price is shown as text exactly as received, with no formatting.
        holder.priceView.setText(item.getPrice());
        // The image path is joined to baseUrl with "/"; the placeholder also stands in on errors.
        Glide.with(context)
                .load(baseUrl + "/" + item.getImage())
                .placeholder(R.drawable.insurance_placeholder)
                .error(R.drawable.insurance_placeholder)
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the live position, because the offer under a row can change after binding.
                int n = holder.getAdapterPosition();
                if (n == RecyclerView.NO_POSITION) {
                    return;
                }
                String url = items.get(n).getUrl();
                // An offer with no URL, null or empty, makes the tap do nothing.
                if (url != null && !url.equals("")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class InsuranceViewHoulder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView introduceView;
        public TextView priceView;

        public InsuranceViewHoulder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_insurance_image);
            titleView = itemView.findViewById(R.id.item_insurance_biaoti);
            introduceView = itemView.findViewById(R.id.item_insurance_jeishao);
            priceView = itemView.findViewById(R.id.item_insurance_jiage);
        }
    }
}
