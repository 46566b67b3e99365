/*
 * Lists subsoiling work records, showing each record's start-end text and its area converted to mu
 * with two decimals. Binding also attaches a click handler. The handler reports the position and
 * whether the row shows zero area to the listener set through setOnItemClickListener, which must
 * be set before any row is clicked.
 */
package cn.welbero.measurement_speed.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiOperationListDateSubsoiling;

import java.text.DecimalFormat;
import java.util.List;

public class SubsoilingRecordItemAdapter extends RecyclerView.Adapter<SubsoilingRecordItemAdapter.SubsoilingRecordItemViewHoulder> {
    // 深松作业记录适配器

    public Context context;
    public List<ApiOperationListDateSubsoiling.DataBean> data;
    public SubsoilingItemClickListener listener;

    /**
     * The raw List parameter is stored unchecked into a typed field, so its elements must be
     * DataBean or binding fails with a ClassCastException.
     */
    public SubsoilingRecordItemAdapter(List data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public SubsoilingRecordItemViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 获取自定义的子布局
        View view = LayoutInflater.from(context).inflate(R.layout.subsoiling_record_item, parent, false);
        // 实例化这个自定义的子布局，并传入上下文
        return new SubsoilingRecordItemViewHoulder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SubsoilingRecordItemViewHoulder houlder, int position) {
        // 当每个子项滚到到屏幕内的时候执行
        houlder.startEnd.setText(data.get(position).getStart_end());

        // 平方米换算为亩，保留两位小数
        float area = (float) (Float.valueOf(data.get(position).getArea_num()) * 0.0015);
        // Example: an area_num of 2000 gives 2000 * 0.0015 = 3.0, shown as "3.00亩". Any result at
        // or below zero, negatives included, is shown as "0亩" instead.
        DecimalFormat format = new DecimalFormat("0.00");
        if (area <= 0) {
            houlder.area.setText("0亩");
        } else {
            houlder.area.setText(format.format(area) + "亩");
        }

        // 实现Item点击事件
        houlder.itemView.setOnClickListener((v) -> {
            // The empty flag compares the displayed text with "0亩", so it is true only in the
            // zero-or-negative branch; a small positive area such as 1 shows "0.00亩" and reports
            // false.
            listener.onItemClick(position, (houlder.area.getText().toString().equals(("0亩"))));
        });
    }

    @Override
    public int getItemCount() {
        // 获取需要被RecycleView渲染的视图的长度
        return data.size();
    }

    // 定义每个子项的ViewHoulder
    public class SubsoilingRecordItemViewHoulder extends RecyclerView.ViewHolder {
        public TextView
                startEnd,
                area;

        public SubsoilingRecordItemViewHoulder(@NonNull View itemView) {
            super(itemView);
            startEnd = itemView.findViewById(R.id.date);
            area = itemView.findViewById(R.id.area);
        }
    }

    // 实现Item点击事件
    public void setOnItemClickListener(SubsoilingItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked position and the zero-area flag computed from the row's text.
     */
    public interface SubsoilingItemClickListener {
        void onItemClick(int position,boolean empty);
    }
}
