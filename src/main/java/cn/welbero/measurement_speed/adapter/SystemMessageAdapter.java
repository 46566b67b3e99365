/*
 * Binds a list of system messages into system_message_item rows, writing each DataBean's date,
 * name and value into three TextViews that the holder caches. The list is held as passed, so its
 * size is the row count, and later changes to it only appear after the adapter is notified.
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
import cn.welbero.measurement_speed.util.ApiGetSystemMessage;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.SystemMessageViewHoulder> {
    public List<ApiGetSystemMessage.DataBean> messages;
    public Context context;

    public SystemMessageAdapter(List<ApiGetSystemMessage.DataBean> messages,Context context) {
        this.messages = messages;
        this.context = context;
    }

    @NonNull
    @Override
    public SystemMessageViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 获取子项视图
        View view = LayoutInflater.from(context).inflate(R.layout.system_message_item,parent,false);
        // 创建并返回ViewHoulder
        return new SystemMessageViewHoulder(view);
    }

    /**
     * All three views are set on every bind, so a recycled row never keeps the text of a previous
     * message.
     */
    @Override
    public void onBindViewHolder(@NonNull SystemMessageViewHoulder houlder, int position) {
        // 将数据绑定到控件上
        houlder.date.setText(messages.get(position).getDate());
        houlder.name.setText(messages.get(position).getName());
        houlder.value.setText(messages.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up the three TextViews once per inflated row; the ids must exist in
     * system_message_item, otherwise the fields stay null.
     */
    public class SystemMessageViewHoulder extends RecyclerView.ViewHolder {
        public TextView
                date,name,value;
        public SystemMessageViewHoulder(@NonNull View view) {
            super(view);
            // 绑定控件
            date = view.findViewById(R.id.date);
            name = view.findViewById(R.id.name);
            value = view.findViewById(R.id.value);
        }
    }
}
