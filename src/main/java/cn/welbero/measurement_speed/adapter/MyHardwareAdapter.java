/*
 * Shows a list of user hardware records, with selection tracked by list position in selectedMap
 * rather than in the records. A selected row shows the check icon plus edit and delete buttons,
 * and an unselected row shows only the select button. Tapping select first reports the position
 * through the listener, then marks that position as the only selected one and redraws every row.
 * The listener must be set with setListener before any tap, because each click handler calls it
 * directly.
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
import cn.welbero.measurement_speed.util.ApiGetUserHardwareList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备列表适配器。
 * 显示用户设备列表，支持选中、编辑、删除等操作。
 */
public class MyHardwareAdapter extends RecyclerView.Adapter<MyHardwareAdapter.MyHardwareViewHoulder> {

    public Context context;
    public List<ApiGetUserHardwareList.DataBean> dataList;
    /** 标记当前选中设备的状态 */
    public Map<Integer, Boolean> selectedMap = new HashMap<>();
    public HardwareActionListener listener;

    /**
     * Seeds selectedMap with one entry per record present at this point: is_select equal to "2"
     * means selected, and any other value means not. More than one record may start selected; the
     * first select tap reduces that to one. getIs_select must not return null here.
     */
    public MyHardwareAdapter(Context context, List<ApiGetUserHardwareList.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        // 根据 is_select 字段初始化选中状态
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getIs_select().equals("2")) {
                selectedMap.put(i, true);
            } else {
                selectedMap.put(i, false);
            }
        }
    }

    @NonNull
    @Override
    public MyHardwareViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_my_hardware, parent, false);
        return new MyHardwareViewHoulder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHardwareViewHoulder holder, int position) {
        holder.nameView.setText(dataList.get(position).getName());
        holder.macView.setText(dataList.get(position).getMac());
        // The name is extended only when both type and sn are non-empty. For name "Pump", type
        // "T1" and sn "9", the text becomes "Pump(T1,9)"; otherwise the plain name set above
        // stays.
        if (!dataList.get(position).getType().equals("") && !dataList.get(position).getSn().equals("")) {
            holder.nameView.setText(dataList.get(position).getName() + "("+dataList.get(position).getType()+","+dataList.get(position).getSn()+")");
        }
        // Unboxing needs an entry for this position, and the constructor made one for each record
        // it saw. Both branches set all four views, so a recycled row never keeps another row's
        // state.
        if (selectedMap.get(position)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }
        // The handler captures the position from this bind. The loop rewrites every entry so
        // exactly one is true, and notifyDataSetChanged rebinds all rows so the previously
        // selected row hides its edit and delete buttons.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getItem(position);
                for (int i = 0; i < dataList.size(); i++) {
                    if (i == position) {
                        selectedMap.put(position, true);
                    } else {
                        selectedMap.put(i, false);
                    }
                }
                notifyDataSetChanged();
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(position);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setListener(HardwareActionListener listener) {
        this.listener = listener;
    }

    public interface HardwareActionListener {
        void onEdit(int position);
        void onDelete(int position);
        void getItem(int position);
    }

    /**
     * View lookups happen once per inflated row and are reused on every bind.
     */
    public class MyHardwareViewHoulder extends RecyclerView.ViewHolder {
        public TextView nameView, macView, selectView, editView, deleteView;
        public ImageView checkIcon;

        public MyHardwareViewHoulder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_my_hardware_name);
            macView = itemView.findViewById(R.id.item_my_hardware_mac);
            checkIcon = itemView.findViewById(R.id.item_my_hardware_check);
            selectView = itemView.findViewById(R.id.item_my_hardware_select);
            editView = itemView.findViewById(R.id.item_my_hardware_edit);
            deleteView = itemView.findViewById(R.id.item_my_hardware_delete);
        }
    }
}
