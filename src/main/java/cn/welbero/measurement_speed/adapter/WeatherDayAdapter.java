/*
 * Shows one forecast day per item: week, date, day and night conditions with their icons, a
 * max~min temperature range, and wind direction and power. Each item's width is fixed at creation
 * to a fifth of the screen width less 64 pixels, so five items fill a row. Icons come from
 * WeatherIconMapper using the day and night phenomenon codes.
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
import cn.welbero.measurement_speed.util.ApiGetWeatherForecast;

import java.util.List;

public class WeatherDayAdapter extends RecyclerView.Adapter<WeatherDayAdapter.WeatherTopViewHoulder> {
    public Context context;
    /**
     * Used only to read the display width when items are sized.
     */
    public Activity activity;
    public List<ApiGetWeatherForecast.DataBean.AllBean> dayForecasts;

    public WeatherDayAdapter(Activity activity,Context context, List<ApiGetWeatherForecast.DataBean.AllBean> dayForecasts) {
        this.activity=activity;
        this.context = context;
        this.dayForecasts = dayForecasts;
    }

    @NonNull
    @Override
    public WeatherTopViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_weather_top_btn,parent,false);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // For example, a screen 1080 pixels wide gives (1080-64)/5 = 203 pixels, because integer
        // division drops the remainder.
        int dayItemWidth = (dm.widthPixels-64) /5;
        // Only the width is fixed, and the height wraps the content.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(dayItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new WeatherTopViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeatherTopViewHoulder holder, int position) {
        holder.week.setText(dayForecasts.get(position).getWeek());
        holder.date.setText(dayForecasts.get(position).getDate());
        holder.dayWeather.setText(dayForecasts.get(position).getDay_phenomena_cn());
        // Shown as max~min, for example 30~22, joined as plain text with no units added.
        holder.temperatureRange.setText(dayForecasts.get(position).getMax_temperature()+"~"+dayForecasts.get(position).getMin_temperature());
        // A new mapper is made for each icon. The day and night icons use separate mapping
        // methods.
        new WeatherIconMapper().setDayWeatherIcon(dayForecasts.get(position).getDay_phenomena_sn(),holder.dayIcon);
        holder.windDirection.setText(dayForecasts.get(position).getWind_direction());
        holder.nightWeather.setText(dayForecasts.get(position).getNight_phenomena_cn());
        holder.windPower.setText(dayForecasts.get(position).getWind_power());
        new WeatherIconMapper().setNightWeatherIcon(dayForecasts.get(position).getNight_phenomena_sn(),holder.nightIcon);

    }

    @Override
    public int getItemCount() {
        return dayForecasts.size();
    }

    /**
     * Holds the nine views of item_weather_top_btn, each looked up once per created view.
     */
    public class WeatherTopViewHoulder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView week;
        public ImageView dayIcon;
        public TextView dayWeather;
        public TextView temperatureRange;
        public TextView windDirection;
        public TextView nightWeather;
        public ImageView nightIcon;
        public TextView windPower;

        public WeatherTopViewHoulder(@NonNull View itemView) {
            super(itemView);
            week=itemView.findViewById(R.id.week);
            dayIcon=itemView.findViewById(R.id.day_icon);
            dayWeather=itemView.findViewById(R.id.day_weather);
            temperatureRange=itemView.findViewById(R.id.temperature_range);
            date=itemView.findViewById(R.id.date);
            windDirection=itemView.findViewById(R.id.wind_direction);
            nightWeather=itemView.findViewById(R.id.night_weather);
            nightIcon=itemView.findViewById(R.id.night_icon);
            windPower=itemView.findViewById(R.id.wind_power);

        }
    }
}
