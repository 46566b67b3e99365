/*
 * Binds early-warning records to rows that show an icon, a title, a publish time and a
 * description, one row per list element, with no click handling.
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
import cn.welbero.measurement_speed.util.ApiGetEarlyWarning;
import cn.welbero.measurement_speed.util.Transformation;

import java.util.List;

/**
 * Lists early-warning entries. Transformation.warningIcon picks each row's icon resource from the
 * event type and severity.
 */
public class HomeMenuEarlyWarningEXPLAINAdapter extends RecyclerView.Adapter<HomeMenuEarlyWarningEXPLAINAdapter.HomeMenuEarlyWarningEXPLAINViewHoulder>{

    public Context context;
    public List<ApiGetEarlyWarning.DataBean> items;

    /**
     * Keeps the caller's list reference, so getItemCount and binding always read that same list.
     */
    public HomeMenuEarlyWarningEXPLAINAdapter(Context context, List<ApiGetEarlyWarning.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public HomeMenuEarlyWarningEXPLAINViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_menu_early_warning_explain_argaas, parent, false);
        return new HomeMenuEarlyWarningEXPLAINViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeMenuEarlyWarningEXPLAINViewHoulder holder, int position) {
        // The value from the lookup is used directly as a drawable resource id for the row's icon.
        int resourceId = Transformation.warningIcon(context,items.get(position).getEventType(),items.get(position).getSeverity());
        holder.iconView.setImageResource(resourceId);
        holder.titleText.setText(items.get(position).getTitle());
        // The effective value is appended unchanged after the "发布时间：" label, so its format comes
        // from the record.
        holder.timeText.setText("发布时间：" + items.get(position).getEffective());
        holder.descriptionText.setText(items.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HomeMenuEarlyWarningEXPLAINViewHoulder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleText, timeText, descriptionText;

        /**
         * Views are found once per inflated row and reused each time the holder is rebound.
         */
        public HomeMenuEarlyWarningEXPLAINViewHoulder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.home_menu_early_warning_explain_icon);
            titleText = (TextView) itemView.findViewById(R.id.home_menu_early_warning_explain_title_text);
            timeText = (TextView) itemView.findViewById(R.id.home_menu_early_warning_explain_time_text);
            descriptionText = (TextView) itemView.findViewById(R.id.home_menu_early_warning_explain_description_text);
        }
    }
}
