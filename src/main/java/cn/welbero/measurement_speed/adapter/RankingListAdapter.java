/*
 * Shows a ranking list in which each row has a scaled work amount, a name and a ranking, with
 * rankings 1 to 3 drawn as badge images. The shared DecimalFormat is created in the view holder's
 * constructor, so it exists only after onCreateViewHolder has run at least once. Binding always
 * needs a holder, and a holder must be created first, so onBindViewHolder can use the formatter.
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
import cn.welbero.measurement_speed.util.ApiRankingList;

import java.text.DecimalFormat;
import java.util.List;

public class RankingListAdapter extends RecyclerView.Adapter<RankingListAdapter.MyViewHoulder> {
    public List<ApiRankingList.DataBean.SubDataBean> items;
    public Context context;
    /**
     * Assigned again by every new MyViewHoulder with the same "0.00" pattern. All rows format
     * through this single adapter-level instance.
     */
    public DecimalFormat formatter;

    public RankingListAdapter(Context context, List<ApiRankingList.DataBean.SubDataBean> items){
        this.context = context;
        this.items = items;
    }
    @NonNull
    @Override
    public MyViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(cn.welbero.measurement_speed.R.layout.ranking_list_item, parent, false);
        return new MyViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHoulder houlder, int position) {
        // work_num arrives as a string and is parsed with Float.valueOf, which throws
        // NumberFormatException for non-numeric text. Example: "2000" becomes 2000 × 0.0015 = 3.0
        // and shows as "3.00".
        float work_num = Float.valueOf(items.get(position).getWork_num());
        String formattedArea = formatter.format(work_num*0.0015);
        houlder.amountView.setText(formattedArea);
        houlder.nameView.setText(items.get(position).getName());

        // The ranking is compared as a string. A value such as "12" falls to the else branch and
        // shows as text on a colorPrimary background.
        if (items.get(position).getRanking().equals("1"))
        {
            houlder.rankView.setBackgroundResource(R.drawable.rankone);
            houlder.rankView.setText("");
        } else if (items.get(position).getRanking().equals("2"))
        {
            houlder.rankView.setBackgroundResource(R.drawable.ranktwo);
            houlder.rankView.setText("");
        } else if (items.get(position).getRanking().equals("3"))
        {
            houlder.rankView.setBackgroundResource(R.drawable.rankthree);
            houlder.rankView.setText("");
        }else{
            houlder.rankView.setBackgroundResource(R.color.colorPrimary);
            houlder.rankView.setText("" + items.get(position).getRanking());
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHoulder extends RecyclerView.ViewHolder{
        public TextView amountView,nameView,rankView;
        public MyViewHoulder(@NonNull View itemView) {
            super(itemView);
            formatter = new DecimalFormat("0.00");
            amountView = itemView.findViewById(cn.welbero.measurement_speed.R.id.amount);
            nameView = itemView.findViewById(cn.welbero.measurement_speed.R.id.mname);
            rankView = itemView.findViewById(R.id.mrank);
        }
    }
}
