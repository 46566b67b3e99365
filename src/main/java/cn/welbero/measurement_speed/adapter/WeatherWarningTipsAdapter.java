/*
 * Lists weather alarms, each with a title made of the alarm type name followed by its level name,
 * and the published alarm text below it.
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
import cn.welbero.measurement_speed.util.ApiGetWeatherAlarm;

import java.util.List;

public class WeatherWarningTipsAdapter extends RecyclerView.Adapter<WeatherWarningTipsAdapter.WeatherWarningTipsViewHoulder> {
    public Context context;
    public List<ApiGetWeatherAlarm.DataBean> alarms;
    public WeatherWarningTipsAdapter(Context context, List<ApiGetWeatherAlarm.DataBean> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    @NonNull
    @Override
    public WeatherWarningTipsViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_weather_warning_tips,parent,false);
        return new WeatherWarningTipsViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherWarningTipsViewHoulder holder, int position) {
        // Type and level are joined with no separator between them.
        holder.title.setText(alarms.get(position).getType_name()+alarms.get(position).getLevel_name());
        holder.content.setText(alarms.get(position).getPublish_content());
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, so an empty list shows no items.
        return alarms.size();
    }

    /**
     * Finds the title and content views of item_weather_warning_tips once per created view.
     */
    public class WeatherWarningTipsViewHoulder extends RecyclerView.ViewHolder {
        public TextView content;
        public TextView title;
        public WeatherWarningTipsViewHoulder(@NonNull View itemView) {
            super(itemView);
            content=itemView.findViewById(R.id.warning_tips_content);
            title=itemView.findViewById(R.id.warning_tips_title);

        }
    }


}
