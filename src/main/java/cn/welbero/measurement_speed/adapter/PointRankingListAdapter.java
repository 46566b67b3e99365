/*
 * Shows a ranking list in which each row displays a total, a name and a ranking, with rankings 1
 * to 3 drawn as badge images instead of text. The first row also reveals a header with the
 * caller's headerName, headerValue and rank, and that rank follows the same badge rule. The
 * constructor stores everything in public fields, and onBindViewHolder reads them on every bind.
 * Holders inflate pointranking_list_item and look up their child views once.
 */
package cn.welbero.measurement_speed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetPointRankingList;

import java.util.List;

public class PointRankingListAdapter extends RecyclerView.Adapter<PointRankingListAdapter.PointRankingListViewHoulder>{
    public List<ApiGetPointRankingList.DataBean.SubDataBean> dataList;
    public Context context;
    /**
     * Compared as a string: "1" to "3" select a badge drawable, "0" shows 无, and any other value
     * is shown as it is. It must be non-null, because equals is called on it when position 0
     * binds.
     */
    public String rank;
    public String headerName;
    public String headerValue;
    public PointRankingListAdapter(Context context,List<ApiGetPointRankingList.DataBean.SubDataBean> dataList,String rank,String headerName,
                                   String headerValue){
        this.context = context;
        this.dataList = dataList;
        this.rank = rank;
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    @NonNull
    @Override
    public PointRankingListViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pointranking_list_item, parent, false);
        return new PointRankingListViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PointRankingListAdapter.PointRankingListViewHoulder houlder, int position) {
        // Only position 0 shows the header. Every other position sets it to GONE, which also hides
        // it on a recycled holder that was last bound at position 0.
        if (position == 0){
            houlder.headerLayout.setVisibility(View.VISIBLE);
            houlder.headerNameView.setText(headerName);
            houlder.headerValueView.setText(headerValue);
            // Example: rank "5" is not 1 to 3 and not "0", so the badge text becomes "5". Rank "2"
            // sets the ranktwo background and clears the text.
            if (rank.equals("1") || rank.equals("2") || rank.equals("3")) {
                if (rank.equals("1"))
                {
                    houlder.rankBadge.setBackgroundResource(R.drawable.rankone);
                    houlder.rankBadge.setText("");
                } else if (rank.equals("2"))
                {
                    houlder.rankBadge.setBackgroundResource(R.drawable.ranktwo);
                    houlder.rankBadge.setText("");
                } else if (rank.equals("3"))
                {
                    houlder.rankBadge.setBackgroundResource(R.drawable.rankthree);
                    houlder.rankBadge.setText("");
                }
            }else{
                if (rank.equals("0")){
                    houlder.rankBadge.setText("无");
                }else{
                    houlder.rankBadge.setText(rank);
                }
            }
        }else{
            houlder.headerLayout.setVisibility(View.GONE);
        }
        // The total and name strings from the item go straight into the text views.
        houlder.totalView.setText(dataList.get(position).getTotal());
        houlder.nameView.setText(dataList.get(position).getName());
        // Row rankings follow the same 1 to 3 badge rule. For any other value, such as "7", the
        // background becomes colorPrimary and the text becomes "7". Each branch sets both the
        // background and the text, so a recycled holder keeps nothing from its earlier row.
        if (dataList.get(position).getRanking().equals("1"))
        {
            houlder.rankView.setBackgroundResource(R.drawable.rankone);
            houlder.rankView.setText("");
        } else if (dataList.get(position).getRanking().equals("2"))
        {
            houlder.rankView.setBackgroundResource(R.drawable.ranktwo);
            houlder.rankView.setText("");
        } else if (dataList.get(position).getRanking().equals("3"))
        {
            houlder.rankView.setBackgroundResource(R.drawable.rankthree);
            houlder.rankView.setText("");
        }else{
            houlder.rankView.setBackgroundResource(R.color.colorPrimary);
            houlder.rankView.setText("" + dataList.get(position).getRanking());
        }


    }

    //当前列表的长度
    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the row and header views for each inflated item. The header views exist in every row
     * and are only shown or hidden by visibility.
     */
    public class PointRankingListViewHoulder extends RecyclerView.ViewHolder{
        public TextView totalView,nameView,rankView, rankBadge, headerNameView, headerValueView;
        public LinearLayout headerLayout;
        public PointRankingListViewHoulder(@NonNull View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.header_layout);
            totalView = itemView.findViewById(R.id.total);
            nameView = itemView.findViewById(R.id.name);
            rankView = itemView.findViewById(R.id.rank);
            rankBadge = itemView.findViewById(R.id.tv_rank_badge);
            headerNameView = itemView.findViewById(R.id.header_name);
            headerValueView = itemView.findViewById(R.id.header_value);
        }
    }
}
