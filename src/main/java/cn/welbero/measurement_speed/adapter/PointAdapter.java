/*
 * Lists point tasks with a name, a value and an action button on each row. The row named "每日签到"
 * shows a grey "已完成" look when the "measurement" preferences hold "2" under getPoint_Is_sign. That
 * value is read on every bind, so a change appears after the next rebind. Other rows, and that row
 * when the flag is not "2", get back the text, colours and background that each holder saved from
 * the layout. A tap disables the button and hands the position and the button to the listener,
 * which must be set before any tap.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetPointTaskList;

import java.util.Calendar;
import java.util.List;

/**
 * 积分任务列表适配器。
 * 展示任务列表，"每日签到"已完成时显示为已完成，点击按钮时回调监听器。
 */
public class PointAdapter extends RecyclerView.Adapter<PointAdapter.PointViewHoulder> {

    public Context context;
    public List<ApiGetPointTaskList.DataBean> dataList;
    // SharedPreferences 中的键名：getPoint_Is_sign，值为 "2" 表示已签到
    public SharedPreferences mPreferences;
    public Activity activity;
    public OnSignClickListener listener;

    public PointAdapter(Activity activity, Context context, List<ApiGetPointTaskList.DataBean> dataList) {
        Calendar c = Calendar.getInstance();
        this.activity = activity;
        this.context = context;
        this.dataList = dataList;
        // The flag is read from the private preferences file "measurement", so it must be written
        // under that same file name and key.
        mPreferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public PointViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_point, parent, false);
        return new PointViewHoulder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull PointViewHoulder holder, int position) {
        holder.name.setText(dataList.get(position).getName());
        holder.num.setText(dataList.get(position).getValue());

        // A missing key yields "", which counts as not completed.
        String getPoint_Is_sign = mPreferences.getString("getPoint_Is_sign","");
        // Rows that do not match are reset to the style the layout gave them, so a recycled row
        // does not keep the completed look from another task.
        if ((getPoint_Is_sign.equals("2"))&&(dataList.get(position).getName().equals("每日签到"))) {
            holder.sign.setText("已完成");
            holder.sign.setTextColor(Color.parseColor("#B2B2B2"));
            holder.sign.setBackgroundResource(R.drawable.sign_day2);
        } else {
            holder.sign.setText(holder.defaultSignText);
            holder.sign.setTextColor(holder.defaultSignColors);
            holder.sign.setBackground(holder.defaultSignBackground);
        }
        // The button is made unclickable before the callback, so further taps on it do nothing
        // until it is made clickable again. The listener receives the button view itself.
        holder.sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.sign.setClickable(false);
                listener.onSignClick(position, holder.sign);
            }
        });
    }

    public class PointViewHoulder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView num;
        public TextView sign;
        /**
         * These values are captured in the constructor, before any bind changes the button, so
         * they hold the layout's own styling.
         */
        private CharSequence defaultSignText;
        private ColorStateList defaultSignColors;
        private Drawable defaultSignBackground;

        public PointViewHoulder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_point_name);
            num = itemView.findViewById(R.id.item_point_num);
            sign = itemView.findViewById(R.id.item_point_sign);
            defaultSignText = sign.getText();
            defaultSignColors = sign.getTextColors();
            defaultSignBackground = sign.getBackground();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setListener(OnSignClickListener clickListener) {
        this.listener = clickListener;
    }

    public interface OnSignClickListener {
        void onSignClick(int position, View view);
    }
}
