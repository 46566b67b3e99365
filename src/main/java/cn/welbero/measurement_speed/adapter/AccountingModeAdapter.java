/*
 * Shows a list of account-book entries, giving each row a signed, colored amount, an icon picked
 * by category name, a name, a date and optional remarks. A tap opens a details screen for the
 * entry. All data comes from the items list passed to the constructor, and binding and clicks read
 * it by adapter position. The Context given at construction is used for inflation, resource
 * lookups and starting activities.
 */
package cn.welbero.measurement_speed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.welbero.measurement_speed.IncomeDetailsActivity;
import cn.welbero.measurement_speed.PayDetailsActivity;
import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetAccountBookList;

import java.util.List;

public class AccountingModeAdapter extends RecyclerView.Adapter<AccountingModeAdapter.AccountingModeViewHoulder> {
    /**
     * Backing list read on every bind and click; getItemCount reports its size, so it must not
     * change without notifying the adapter.
     */
    public List<ApiGetAccountBookList.DataBean.SubDataBean> items;
    public Context context;
    public Activity activity;

    public AccountingModeAdapter(List<ApiGetAccountBookList.DataBean.SubDataBean> items, Context context, Activity activity) {
        this.items = items;
        this.context = context;
        this.activity = activity;
    }

    @NonNull
    @Override
    public AccountingModeViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //实例化布局
        View view = LayoutInflater.from(context).inflate(R.layout.item_accounting_mode, parent, false);
        //返回对象
        return new AccountingModeViewHoulder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull AccountingModeViewHoulder holder, final int position) {
        // Concatenating with "" turns a null price into the literal "null", which the next check
        // maps to "0"; a price of 12.5 shows as "12.5".
        String price = items.get(position).getPrice() + "";
        final int type = items.get(position).getType();
        final String name = items.get(position).getName();

        if (price.equals("null")) {
            price = "0";
        }
        // Empty remarks collapse the remarks view with GONE so the row takes no space for it;
        // non-empty remarks restore VISIBLE, which matters when a holder is reused.
        String remarks = items.get(position).getRemarks();
        holder.remarksView.setText(remarks);
        if (remarks.equals("")) {
            holder.remarksView.setVisibility(View.GONE);
        } else {
            holder.remarksView.setVisibility(View.VISIBLE);
        }

        // Type 1 gets a "+" prefix and the income color, type 2 a "-" prefix and the expense
        // color; for example type 2 with price 30 shows "-30". Any other type leaves the amount
        // text and color as they were.
        if (type == 1) {
            holder.amountView.setText("+" + price);
            holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.accounting_amount_income));
        } else if (type == 2) {
            holder.amountView.setText("-" + price);
            holder.amountView.setTextColor(ContextCompat.getColor(context, R.color.accounting_amount_expense));
        }
        // The icon is chosen by comparing the entry name with localized string resources, so names
        // from the server must match those strings exactly. A name matching none of them leaves
        // the icon unchanged.
        if (name.equals(context.getResources().getString(R.string.account_type_canyin))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_canyin);
        } else if (name.equals(context.getResources().getString(R.string.account_type_zhusu))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_zhusu);
        } else if (name.equals(context.getResources().getString(R.string.account_type_weixiu))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_weixiu);
        } else if (name.equals(context.getResources().getString(R.string.account_type_you))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_you);
        } else if (name.equals(context.getResources().getString(R.string.account_type_rengong))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_rengong);
        } else if (name.equals(context.getResources().getString(R.string.account_type_wuliu))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_wuliu);
        } else if (name.equals(context.getResources().getString(R.string.account_type_qita))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_qita);
        } else if (name.equals(context.getResources().getString(R.string.account_type_work_income))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_work_income);
        } else if (name.equals(context.getResources().getString(R.string.account_type_qitashouru))) {
            holder.icon.setImageResource(R.drawable.accounting_icon_qitashouru);
        }
        holder.nameView.setText(name);
        // Date text is shown as the item provides it, with no formatting.
        holder.dateView.setText(items.get(position).getDate());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type 1 entry whose name matches account_type_qitashouru opens the expense details
                // with the type attached, and every other type 1 entry opens the income details
                // with only the id.
                if (type == 1) {
                    if (name.equals(context.getResources().getString(R.string.account_type_qitashouru))) {
                        Intent intent = new Intent(context, PayDetailsActivity.class);
                        // The id is read from the item at the position captured when the row was
                        // bound.
                        intent.putExtra("id", items.get(position).getId());
                        intent.putExtra("type", type);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, IncomeDetailsActivity.class);
                        intent.putExtra("id", items.get(position).getId());
                        context.startActivity(intent);
                    }
                } else if (type == 2) {
                    Intent intent = new Intent(context, PayDetailsActivity.class);
                    intent.putExtra("id", items.get(position).getId());
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the five row views found once per inflated item layout, so binding avoids repeated
     * findViewById calls.
     */
    public class AccountingModeViewHoulder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView amountView;
        public TextView dateView;
        public TextView remarksView;
        public TextView nameView;

        public AccountingModeViewHoulder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.item_activity_accounting_mode_status);
            nameView = itemView.findViewById(R.id.item_activity_accounting_mode_type);
            dateView = itemView.findViewById(R.id.item_activity_accounting_mode_date);
            amountView = itemView.findViewById(R.id.item_activity_accounting_mode_other);
            remarksView = itemView.findViewById(R.id.item_activity_accounting_mode_remarks);
        }
    }
}
