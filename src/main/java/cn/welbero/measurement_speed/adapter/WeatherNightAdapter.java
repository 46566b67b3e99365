/*
 * Lists night forecast entries, each with its condition text and icon, a max~min temperature
 * range, and wind direction and power. Items are sized like the day list, but to a sixth of the
 * screen width less 64 pixels. No constructor sets context, activity or nightForecasts, so all
 * three must be assigned directly before the RecyclerView creates or counts items.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.WeatherIconMapper;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetObsoleteWeatherForecast;

import java.util.List;

public class WeatherNightAdapter extends RecyclerView.Adapter<WeatherNightAdapter.WeatherButtonViewHoulder>{
    public Context context;
    public Activity activity;
    /**
     * Read on every bind and on every count, so it must be non-null before the adapter is
     * attached.
     */
    public List<ApiGetObsoleteWeatherForecast.DataBean.NightBean> nightForecasts;
    @NonNull
    @Override
    public WeatherButtonViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_weather_button_night,parent,false);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // For example, a screen 1080 pixels wide gives (1080-64)/6 = 169 pixels after integer
        // division.
        int itemWidth = (dm.widthPixels-64) /6;
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return new WeatherButtonViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherButtonViewHoulder holder, int position) {
        holder.windDirection.setText(nightForecasts.get(position).getWind_direction());
        holder.phenomena.setText(nightForecasts.get(position).getPhenomena());
        holder.temperatureRange.setText(nightForecasts.get(position).getMax_temperature()+"~"+nightForecasts.get(position).getMin_temperature());
        holder.windPower.setText(nightForecasts.get(position).getWind_power());
        // The icon is chosen by the night mapping of phenomena_sn.
        new WeatherIconMapper().setNightWeatherIcon(nightForecasts.get(position).getPhenomena_sn(),holder.icon);

    }

    @Override
    public int getItemCount() {
        return nightForecasts.size();
    }

    /**
     * phenomena is bound to the night_weather view and temperatureRange to
     * night_temperature_range. Each view is found once per created item.
     */
    public class WeatherButtonViewHoulder extends RecyclerView.ViewHolder {
        public TextView windDirection;
        public TextView phenomena;
        public TextView temperatureRange;
        public ImageView icon;
        public TextView windPower;
        public WeatherButtonViewHoulder(@NonNull View itemView) {
            super(itemView);
            windDirection=itemView.findViewById(R.id.wind_direction);
            phenomena=itemView.findViewById(R.id.night_weather);
            temperatureRange=itemView.findViewById(R.id.night_temperature_range);
            icon=itemView.findViewById(R.id.night_icon);
            windPower=itemView.findViewById(R.id.wind_power);
        }
    }
}
