/*
 * Shows a competition ranking as a scaled area, a name and a rank badge per row. Rows are built
 * from public fields that this class never assigns, so context and items must be set before the
 * list is shown. The formatter is created in the holder constructor, which always runs before any
 * bind.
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
import cn.welbero.measurement_speed.util.ApiCompetitionRankingList;

import java.text.DecimalFormat;
import java.util.List;

public class CompetitionRankingListAdapter extends RecyclerView.Adapter<CompetitionRankingListAdapter.CompetitionRankingListViewHoulder> {

    public Context context;
    public List<ApiCompetitionRankingList.DataBean.SubDataBean> items;
    /**
     * Assigned again each time a holder is created; every bind uses the latest instance, all with
     * the same "0.00" pattern.
     */
    public DecimalFormat formatter;

    @NonNull
    @Override
    public CompetitionRankingListViewHoulder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_competition_ranking, viewGroup, false);
        return new CompetitionRankingListViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompetitionRankingListViewHoulder holder, final int position) {
        // Work number "1200" gives 1200 * 0.0015 = 1.8, shown as "1.80". Values that cannot be
        // parsed as a float throw here.
        String areaNum = formatter.format(Float.valueOf(items.get(position).getWork_num()) * 0.0015);
        holder.areaView.setText(areaNum);
        holder.nameView.setText(items.get(position).getName());
        // Ranks "1" to "3" get medal drawables with empty text; any other rank uses the plain
        // badge color and shows its value.
        if(items.get(position).getRanking().equals("1")){
            holder.rankBadge.setBackgroundResource(R.drawable.rankone);
            holder.rankBadge.setText("");
        } else if(items.get(position).getRanking().equals("2")) {
            holder.rankBadge.setBackgroundResource(R.drawable.ranktwo);
            holder.rankBadge.setText("");
        } else if(items.get(position).getRanking().equals("3")) {
            holder.rankBadge.setBackgroundResource(R.drawable.rankthree);
            holder.rankBadge.setText("");
        } else {
            holder.rankBadge.setBackgroundResource(R.color.competition_ranking_badge_normal);
            holder.rankBadge.setText(items.get(position).getRanking()+"");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CompetitionRankingListViewHoulder extends RecyclerView.ViewHolder {
        public TextView areaView;
        public TextView nameView;
        public TextView rankBadge;
        public CompetitionRankingListViewHoulder(@NonNull View itemView) {
            super(itemView);
            // Creating the formatter here guarantees it exists before onBindViewHolder first reads
            // it.
            formatter = new DecimalFormat("0.00");
            areaView = itemView.findViewById(R.id.item_mushu);
            nameView = itemView.findViewById(R.id.item_name);
            rankBadge = itemView.findViewById(R.id.item_paiming);
        }
    }
}
