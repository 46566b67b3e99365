/*
 * Shows the question text of each QA item as a row and forwards taps to OnQAClickListener with the
 * row's position. setListener must be called before the first tap, since the click handler uses
 * the listener without a null check. items is read on every bind, so changes to the list appear
 * once the adapter is notified.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.util.ApiGetQAList;

import java.util.List;

public class QAAdapter extends RecyclerView.Adapter<QAAdapter.QAViewHoulder> {
    public List<ApiGetQAList.DataBean> items;
    public Context context;
    public OnQAClickListener listener;
    /**
     * Receives only the index. The receiver looks up items itself for the answer or any other
     * field.
     */
    public interface OnQAClickListener{
        void getItem(int position);
    }

    public QAAdapter(Context context, List<ApiGetQAList.DataBean> items){
        this.context = context;
        this.items = items;
    }
    public void setListener(OnQAClickListener listener){
        this.listener = listener;
    }


    @NonNull
    @Override
    public QAViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cn.welbero.measurement_speed.R.layout.qa_item, parent, false);
        return new QAViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QAViewHoulder houlder, int position) {

        houlder.textView.setText(items.get(position).getQuestion());
        // The position is captured at bind time, and each rebind replaces the listener with one
        // that holds the new position.
        houlder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.getItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class QAViewHoulder extends RecyclerView.ViewHolder{
        public TextView textView;
        public QAViewHoulder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(cn.welbero.measurement_speed.R.id.tv_qa);
        }
    }
}
