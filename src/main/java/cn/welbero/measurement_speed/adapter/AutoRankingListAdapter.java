/*
 * Shows a ranking list of work records, each with an area value, name, address and rank badge.
 * Only the first row also shows a header with the user's own name, total and rank. Area values are
 * work numbers multiplied by 0.0015 and printed with two decimals, followed by a count in
 * parentheses. Ranks 1 to 3 show medal drawables; other ranks show their number as text.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetAutoRankingList;

import java.text.DecimalFormat;
import java.util.List;

public class AutoRankingListAdapter extends RecyclerView.Adapter<AutoRankingListAdapter.PointRankingListViewHoulder> {
    public Context context;
    public List<ApiGetAutoRankingList> items;
    /**
     * Two-decimal pattern shared by the header total and each row's area; 4.5 formats as "4.50".
     */
    public DecimalFormat formatter = new DecimalFormat("0.00");

    public AutoRankingListAdapter(Context context, List<ApiGetAutoRankingList> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public PointRankingListViewHoulder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_auto_ranking, viewGroup, false);
        return new PointRankingListViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PointRankingListViewHoulder holder, int position) {
        // The header container is visible only in row 0 and hidden in every other row, so a reused
        // holder does not keep a stale header.
        if(position == 0){
            holder.container.setVisibility(View.VISIBLE);
            holder.userNameView.setText(items.get(position).getUser_name());
            // A null or "0" total shows "0.00(0)". Otherwise, for example, user_total "1000" with
            // user_number "3" shows 1000 * 0.0015 = 1.5, so "1.50(3)". The total must parse as a
            // double.
            if (items.get(position).getUser_total() != null && !items.get(position).getUser_total().equals("0")){
                holder.totalView.setText((formatter.format(Double.valueOf(items.get(position).getUser_total())*0.0015))+"("+items.get(position).getUser_number()+")");
            }else{
                holder.totalView.setText("0.00(0)");
            }

            // Ranks "1", "2" and "3" replace the label text with a medal background. "0" shows the
            // text 无, and any other value is shown as is, with the background left unchanged.
            if(items.get(position).user_ranking.equals("1")||
                    items.get(position).user_ranking.equals("2")||
                    items.get(position).user_ranking.equals("3")){
                if(items.get(position).user_ranking.equals("1")){
                    holder.rankLabel.setBackgroundResource(R.drawable.rankone);
                    holder.rankLabel.setText("");
                }else if(items.get(position).user_ranking.equals("2")){
                    holder.rankLabel.setBackgroundResource(R.drawable.ranktwo);
                    holder.rankLabel.setText("");
                }else if(items.get(position).user_ranking.equals("3")){
                    holder.rankLabel.setBackgroundResource(R.drawable.rankthree);
                    holder.rankLabel.setText("");
                }
            }else{
                if(items.get(position).user_ranking.equals("0")){
                    holder.rankLabel.setText("无");
                }else{
                    holder.rankLabel.setText(items.get(position).user_ranking);
                }
            }
        }else{
            holder.container.setVisibility(View.GONE);
        }


        // Work number "2000" with number "4" gives 2000 * 0.0015 = 3.0, shown as "3.00(4)". A null
        // or "0" work number shows "0.00(0)".
        if (items.get(position).getSubDataBean().getWork_num() != null && !items.get(position).getSubDataBean().getWork_num().equals("0")) {
            double areaNum = Double.valueOf(items.get(position).getSubDataBean().getWork_num());
            double mu = areaNum * 0.0015;
            String number = items.get(position).getSubDataBean().getNumber();
            holder.areaView.setText(formatter.format(mu) + "(" + number + ")");
        } else {
            holder.areaView.setText("0.00(0)");
        }


        holder.nameView.setText(items.get(position).getSubDataBean().getName());
        holder.addressView.setText(items.get(position).getSubDataBean().getAddress());
        // Ranks "1" to "3" use medal drawables with empty text. Any other rank gets the plain
        // badge color and its own text, so recycled badges never keep a medal.
        if(items.get(position).getSubDataBean().getRanking().equals("1")){
            holder.rankBadge.setBackgroundResource(R.drawable.rankone);
            holder.rankBadge.setText("");
        } else if(items.get(position).getSubDataBean().getRanking().equals("2")) {
            holder.rankBadge.setBackgroundResource(R.drawable.ranktwo);
            holder.rankBadge.setText("");
        } else if(items.get(position).getSubDataBean().getRanking().equals("3")) {
            holder.rankBadge.setBackgroundResource(R.drawable.rankthree);
            holder.rankBadge.setText("");
        } else {
            holder.rankBadge.setBackgroundResource(R.color.auto_ranking_badge_normal);
            holder.rankBadge.setText(items.get(position).getSubDataBean().getRanking()+"");
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the header and row views once per inflated item layout.
     */
    public class PointRankingListViewHoulder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView areaView;
        public TextView nameView;
        public TextView rankLabel;
        public TextView rankBadge;
        public TextView userNameView;
        public TextView totalView;
        public TextView addressView;
        public PointRankingListViewHoulder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.auto_point_list_layout);
            areaView = itemView.findViewById(R.id.item_auto_ranking_list_jifen);
            nameView = itemView.findViewById(R.id.item_auto_ranking_list_name);
            rankBadge = itemView.findViewById(R.id.item_auto_ranking_list_paiming);
            rankLabel = itemView.findViewById(R.id.auto_point_list_ranking);
            userNameView = itemView.findViewById(R.id.auto_point_list_name);
            totalView = itemView.findViewById(R.id.auto_point_list_total);

            addressView = itemView.findViewById(R.id.item_auto_ranking_list_address);


            ConstraintLayout rankContainer = itemView.findViewById(R.id.item_auto_ranking_list_layout);
            LinearLayout listContainer = itemView.findViewById(R.id.item_auto_ranking_list_ranking_layout);
        }
    }
}
