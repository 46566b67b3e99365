/*
 * Binds service tips to rows that show time, weather and tip text, and tints the tip text by the
 * record's color code; it has no click handling.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetHomeServiceTip;

import java.util.List;

public class HomeMenuEarlyWarningREMINDAdapter extends RecyclerView.Adapter<HomeMenuEarlyWarningREMINDAdapter.HomeMenuEarlyWarningREMINDViewHoulder>{

    public Context context;
    public List<ApiGetHomeServiceTip.DataBean.TipBean> items;

    /**
     * Stores the caller's list; getItemCount reads its size on every call.
     */
    public HomeMenuEarlyWarningREMINDAdapter(Context context, List<ApiGetHomeServiceTip.DataBean.TipBean> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public HomeMenuEarlyWarningREMINDViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_menu_early_warning_remind_argaas, parent, false);
        return new HomeMenuEarlyWarningREMINDViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeMenuEarlyWarningREMINDViewHoulder holder, int position) {
        holder.timeText.setText(items.get(position).getTime());
        // Weather and tip values are appended after fixed labels, so a null value shows as the
        // text "null".
        holder.weatherText.setText("天气：" + items.get(position).getWeather());
        holder.tipText.setText("提醒：" + items.get(position).getTip());
        // Codes 1, 2 and 3 each pick one of three fixed hex colors. Any other code leaves the text
        // color unchanged, which on a recycled row is whatever the previous bind set.
        if (items.get(position).getColor() == 1){
            holder.tipText.setTextColor(Color.parseColor("#62B252"));
        }else if(items.get(position).getColor() == 2){
            holder.tipText.setTextColor(Color.parseColor("#E19442"));
        }else if(items.get(position).getColor() == 3){
            holder.tipText.setTextColor(Color.parseColor("#E14242"));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HomeMenuEarlyWarningREMINDViewHoulder extends RecyclerView.ViewHolder {

        public TextView timeText, weatherText, tipText;

        /**
         * Views are looked up once per inflated row.
         */
        public HomeMenuEarlyWarningREMINDViewHoulder(@NonNull View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.home_menu_early_warning_remind_time_text);
            weatherText = (TextView) itemView.findViewById(R.id.home_menu_early_warning_remind_weather_text);
            tipText = (TextView) itemView.findViewById(R.id.home_menu_early_warning_remind_tip_text);
        }
    }
}
