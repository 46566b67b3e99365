/*
 * Works as an accordion. Tapping a row expands its answer and collapses every other row, or
 * collapses the row if it was already open, so after any tap at most one answer is expanded. The
 * constructor fills collapsedMap with true for each index of items, so all answers start hidden.
 * Each tap rewrites the whole map and calls notifyDataSetChanged, so every visible row rebinds
 * with its new arrow and answer visibility.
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
import cn.welbero.measurement_speed.util.ApiGetQAList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows numbered questions with answers that can be toggled. In collapsedMap, true means collapsed.
 */
public class QAFeedbackdapter extends RecyclerView.Adapter<QAFeedbackdapter.QAFeedbackViewHoulder> {
    public List<ApiGetQAList.DataBean> items;
    public Context context;
    /**
     * Keys are adapter positions 0 to items.size()-1. onBindViewHolder unboxes the Boolean
     * directly, so each bound position needs an entry.
     */
    public Map<Integer, Boolean> collapsedMap = new HashMap<>();

    public QAFeedbackdapter(Context context, List<ApiGetQAList.DataBean> items){
        this.context = context;
        this.items = items;

        for (int i = 0; i < items.size(); i++) {
            collapsedMap.put(i, true);
        }

    }

    @NonNull
    @Override
    public QAFeedbackViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cn.welbero.measurement_speed.R.layout.qa_feedback_item, parent, false);
        return new QAFeedbackViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QAFeedbackViewHoulder houlder, int position) {
        // Evaluates left to right as an int sum and then a string concatenation, so position 0
        // shows "1." and position 9 shows "10.".
        houlder.indexView.setText(position+1+".");
        houlder.questionView.setText(items.get(position).getQuestion());
        houlder.answerView.setText(items.get(position).getAnswer());
        // Both branches set the answer visibility and the arrow, so a recycled holder shows only
        // the state of its current position.
        if (collapsedMap.get(position)) {
            houlder.answerView.setVisibility(View.GONE); // 隐藏回答
            houlder.arrowView.setImageResource(R.drawable.ic_arrow_drop_down); // 设置向下箭头
        } else {
            houlder.answerView.setVisibility(View.VISIBLE); // 显示回答
            houlder.arrowView.setImageResource(R.drawable.ic_arrow_drop_up); // 设置向上箭头
        }

        houlder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three items where row 1 is open: tapping row 2 sets rows 0 and 1 to
                // true and flips row 2 to false. Tapping row 2 again flips it back to true and
                // leaves every row collapsed.
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        // 切换当前项的展开状态
                        if (collapsedMap.get(position)) {
                            collapsedMap.put(i, false); // 展开当前项
                        } else if (!collapsedMap.get(position)) {
                            collapsedMap.put(i, true); // 收起当前项
                        }
                    } else {
                        // 其他项都收起
                        collapsedMap.put(i, true);
                    }
                }
                notifyDataSetChanged(); // 通知适配器数据已更改
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class QAFeedbackViewHoulder extends RecyclerView.ViewHolder{
        public TextView indexView,questionView, answerView;
        public ImageView arrowView;
        public QAFeedbackViewHoulder(@NonNull View itemView) {
            super(itemView);
            indexView = itemView.findViewById(cn.welbero.measurement_speed.R.id.tv_index);
            questionView = itemView.findViewById(cn.welbero.measurement_speed.R.id.tv_question);
            answerView = itemView.findViewById(cn.welbero.measurement_speed.R.id.tv_answer);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }
    }
}
