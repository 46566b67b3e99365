/*
 * Binds a flat, date-sorted list of income and expense entries to rows, and shows a year and month
 * header above the first row of each month. markMonthHeaders builds a flag list that runs parallel
 * to items, and onBindViewHolder reads that list by position. So whenever items is replaced,
 * markMonthHeaders must be called before the view is notified, or the headers will sit on the
 * wrong rows. Tapping a row starts a details screen through the hosting activity and passes along
 * the entry's id and its current position.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.IncomeDetailsActivity;
import cn.welbero.measurement_speed.PayDetailsActivity;
import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetAccountBookListNew;

import java.util.ArrayList;
import java.util.List;

/**
 * Account book entries across months, newest first as the server sends them. The first entry of
 * each month carries a year and month header. Type 1 is income and type 2 is expense; a tap opens
 * the matching details screen for result, passing the id and the row position, which a deleting
 * details screen hands back with result code 11.
 */
public class AccountBookListNewAdapter extends RecyclerView.Adapter<AccountBookListNewAdapter.AccountBookListNewViewHoulder> {
    /**
     * Replaced by markMonthHeaders, so this list and monthHeaders always refer to the same
     * entries.
     */
    public List<ApiGetAccountBookListNew.DataBean.SubDataBean> items;
    public Context context;
    public Activity activity;
    public ApiGetAccountBookListNew.DataBean data;
    /**
     * One flag per entry: true where the entry starts a new month. markMonthHeaders rebuilds it.
     */
    public List<Boolean> monthHeaders = new ArrayList<>();

    public AccountBookListNewAdapter(List<ApiGetAccountBookListNew.DataBean.SubDataBean> items, Context context, Activity activity, ApiGetAccountBookListNew.DataBean data) {
        this.items = items;
        this.context = context;
        this.activity = activity;
        this.data = data;
        // Builds the header flags right away so the first bind already has one flag per entry.
        markMonthHeaders(items);
    }

    /**
     * Marks the entries whose year and month ("yyyy-MM" at the start of the date) differ from the
     * entry before them. Call it after the list changes, before notifying.
     */
    public void markMonthHeaders(List<ApiGetAccountBookListNew.DataBean.SubDataBean> list) {
        this.items = list;
        monthHeaders = new ArrayList<>();
        // Starts as null, so the first entry always gets a header, because monthOf never returns
        // null and nothing equals null.
        String lastMonth = null;
        for (int i = 0; i < list.size(); i++) {
            // For example, the dates "2024-05-17", "2024-05-02" and "2024-04-30" give the flags
            // true, false and true.
            String month = monthOf(list.get(i).getDate());
            monthHeaders.add(!month.equals(lastMonth));
            lastMonth = month;
        }
    }

    /**
     * Takes the first seven characters, for example "2024-05" from "2024-05-17". A shorter date is
     * returned whole, and a null date becomes "".
     */
    public static String monthOf(String date) {
        if (date == null) {
            return "";
        }
        return date.length() >= 7 ? date.substring(0, 7) : date;
    }

    @NonNull
    @Override
    public AccountBookListNewViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_account_book_list_new, parent, false);
        return new AccountBookListNewViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountBookListNewViewHoulder holder, int position) {
        ApiGetAccountBookListNew.DataBean.SubDataBean item = items.get(position);
        int type = item.getType();

        // The header shows for a month's first entry, e.g. "2024年" and "05月" for "2024-05-17".
        if (position < monthHeaders.size() && monthHeaders.get(position)) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            // split always yields at least one part, so parts[0] exists. A date without "-" shows
            // a year label and an empty month.
            String[] parts = monthOf(item.getDate()).split("-");
            holder.yearView.setText(parts[0] + "年");
            holder.monthView.setText(parts.length > 1 ? parts[1] + "月" : "");
        } else {
            // The header must be hidden again explicitly, because a recycled holder may still show
            // one from an earlier row.
            holder.headerLayout.setVisibility(View.GONE);
        }

        // A missing price shows as 0.
        String price = item.getPrice() == null ? "0" : item.getPrice();
        // Only type 1 counts as income. Every other type is drawn as an expense with a minus sign.
        if (type == 1) {
            holder.amountView.setText("+" + price);
            holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.account_book_list_income));
            holder.icon.setImageResource(R.drawable.account_book_list_income);
        } else {
            holder.amountView.setText("-" + price);
            holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.account_book_list_pay));
            holder.icon.setImageResource(R.drawable.account_book_list_pay);
        }
        holder.nameView.setText(item.getName());
        holder.dateView.setText(item.getDate());
        // An empty remark hides its line.
        String remarks = item.getRemarks();
        if (remarks == null || remarks.equals("")) {
            holder.remarksView.setVisibility(View.GONE);
        } else {
            holder.remarksView.setVisibility(View.VISIBLE);
            holder.remarksView.setText(remarks);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than capturing the bound position, since
                // rows may have moved after binding. NO_POSITION means the row is no longer in the
                // adapter.
                int n = holder.getAdapterPosition();
                if (n == RecyclerView.NO_POSITION) {
                    return;
                }
                ApiGetAccountBookListNew.DataBean.SubDataBean entry = items.get(n);
                Intent intent;
                if (entry.getType() == 1) {
                    intent = new Intent(context, IncomeDetailsActivity.class);
                } else {
                    intent = new Intent(context, PayDetailsActivity.class);
                    // Only the expense screen receives the type. The income screen gets just the
                    // id and the position.
                    intent.putExtra("type", entry.getType());
                }
                intent.putExtra("id", entry.getId());
                // Sent as a string; the list screen parses it back when the entry is deleted.
                intent.putExtra("position", String.valueOf(n));
                // Started from the activity with request code 0, so the result comes back to that
                // activity rather than to this adapter.
                activity.startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AccountBookListNewViewHoulder extends RecyclerView.ViewHolder {
        public LinearLayout headerLayout;
        public TextView yearView;
        public TextView monthView;
        public ImageView icon;
        public TextView nameView;
        public TextView remarksView;
        public TextView amountView;
        public TextView dateView;

        public AccountBookListNewViewHoulder(@NonNull View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.account_book_list_deta);
            yearView = itemView.findViewById(R.id.account_book_list_deta_nian);
            monthView = itemView.findViewById(R.id.account_book_list_deta_yue);
            icon = itemView.findViewById(R.id.account_book_list_status);
            nameView = itemView.findViewById(R.id.account_book_list_type);
            remarksView = itemView.findViewById(R.id.account_book_list_remarks);
            amountView = itemView.findViewById(R.id.account_book_list_other);
            dateView = itemView.findViewById(R.id.account_book_list_date);
        }
    }
}
