/*
 * Lists the user's plots, each with its image, name, area in mu, perimeter, date, address and
 * group name. It also keeps a parallel checkedStates list for multi-select. hideCheckBox decides
 * what a tap does: it either reports the row to ItemCheckedListener or toggles that row's check
 * and sends all checks to SelectionListener. plots is shared with the screen and can change size
 * without the adapter being told, so matchStatesToPlots pads or trims the checks before each bind,
 * tap and id query. The setters for the listeners and the mode hold no other state, and a change
 * shows only once rows are rebound.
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
import cn.welbero.measurement_speed.util.ApiGetFarms;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's plots. With the check boxes hidden a tap reports the row through ItemCheckedListener
 * (the screen opens its details); with them shown a tap toggles the row's check and reports all
 * checks through SelectionListener.
 */
public class MyFarmAdapter extends RecyclerView.Adapter<MyFarmAdapter.MyFarmViewHoulder> {
    public List<ApiGetFarms.DataBean> plots;
    public Context context;
    public static String baseUrl = "https://farmland.example";
    /**
     * Formats numbers with exactly two decimals, for example 12.5 becomes "12.50".
     */
    public DecimalFormat format = new DecimalFormat("0.00");
    /**
     * Starts in browse mode, so until setHideCheckBox(false) is called taps go to
     * itemCheckedListener.
     */
    public boolean hideCheckBox = true;
    /**
     * One check per plot, in list order.
     */
    public List<Boolean> checkedStates = new ArrayList<>();
    public SelectionListener selectionListener;
    public ItemCheckedListener itemCheckedListener;

    public interface SelectionListener {
        void onSelectionChanged(List<Boolean> checkedStates);
    }

    public interface ItemCheckedListener {
        void onItemChecked(int position, boolean checked);
    }

    /**
     * plots is kept by reference; the screen refills it in place and notifies.
     */
    public MyFarmAdapter(List<ApiGetFarms.DataBean> plots, Context context) {
        this.plots = plots;
        this.context = context;
        initCheckedStates();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setItemCheckedListener(ItemCheckedListener listener) {
        this.itemCheckedListener = listener;
    }

    /**
     * Does not notify on its own, so the caller must refresh the rows to show or hide the boxes.
     */
    public void setHideCheckBox(boolean hide) {
        this.hideCheckBox = hide;
    }

    /**
     * Unchecks every plot.
     */
    public void initCheckedStates() {
        // Replaces the list rather than clearing it, so a list handed earlier to
        // onSelectionChanged keeps its old values.
        checkedStates = new ArrayList<>();
        for (int i = 0; i < plots.size(); i++) {
            checkedStates.add(false);
        }
    }

    /**
     * Checks every plot.
     */
    public void selectAll() {
        // Like initCheckedStates, this does not notify, so visible rows keep their old icons until
        // they are rebound.
        checkedStates = new ArrayList<>();
        for (int i = 0; i < plots.size(); i++) {
            checkedStates.add(true);
        }
    }

    /**
     * The checked plots' ids joined by commas, e.g. "3,7", or "" when none is checked.
     */
    public String getCheckedIds() {
        // Lines the checks up with the plots first, so both lists can be read with the same index.
        matchStatesToPlots();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < plots.size(); i++) {
            if (checkedStates.get(i)) {
                // A comma is added only after the first id, so no comma leads or trails.
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(plots.get(i).getId());
            }
        }
        return ids.toString();
    }

    /**
     * The screen refills the plot list in place, so the checks are padded with false or cut to
     * its current size.
     */
    public void matchStatesToPlots() {
        // New plots come in unchecked. The list is trimmed from the end, so checks stay tied to
        // positions rather than to plot ids.
        while (checkedStates.size() < plots.size()) {
            checkedStates.add(false);
        }
        while (checkedStates.size() > plots.size()) {
            checkedStates.remove(checkedStates.size() - 1);
        }
    }

    @NonNull
    @Override
    public MyFarmViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_farm, parent, false);
        return new MyFarmViewHoulder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyFarmViewHoulder holder, int position) {
        // The plot list may have grown since the last bind, so checkedStates.get(position) below
        // needs this first.
        matchStatesToPlots();
        ApiGetFarms.DataBean plot = plots.get(position);
        holder.name.setText(plot.getName());
        // Square metres to mu, e.g. 2000 gives "3.00".
        holder.area.setText(format.format(Double.valueOf(plot.getArea_num()) * 0.0015));
        // The perimeter is shown as given, only rounded to two decimals.
        holder.perimeter.setText(format.format(Double.valueOf(plot.getPerimeter())));
        holder.date.setText(plot.getDate());
        holder.address.setText(plot.getAddress());
        // A plot in no group shows the ungrouped label.
        String groupName = plot.getFarm_group_name();
        if (groupName != null && groupName.trim().length() > 0) {
            holder.groupName.setText(groupName);
        } else {
            holder.groupName.setText(R.string.my_farm_ungrouped);
        }
        Glide.with(context)
                .load(baseUrl + "/" + plot.getImage())
                .placeholder(R.drawable.my_farm_image)
                .error(R.drawable.my_farm_image)
                .into(holder.image);

        if (hideCheckBox) {
            // The check state is kept while hidden, so showing the boxes again brings back the
            // earlier checks.
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The icon is chosen on every bind, because recycled holders would otherwise show
            // another plot's check.
            holder.checkBox.setImageResource(checkedStates.get(position) ? R.drawable.my_farm_checked : R.drawable.my_farm_unchecked);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int n = holder.getAdapterPosition();
                if (n == RecyclerView.NO_POSITION) {
                    return;
                }
                matchStatesToPlots();
                if (hideCheckBox) {
                    if (itemCheckedListener != null) {
                        // Always reports true. In this mode the row is not toggled and
                        // checkedStates is left unchanged.
                        itemCheckedListener.onItemChecked(n, true);
                    }
                } else {
                    checkedStates.set(n, !checkedStates.get(n));
                    // Rebinds only this row so its check icon changes.
                    notifyItemChanged(n);
                    if (selectionListener != null) {
                        // Passes the live list, not a copy, so the listener sees later changes
                        // unless a reset replaces the list.
                        selectionListener.onSelectionChanged(checkedStates);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return plots.size();
    }

    public class MyFarmViewHoulder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView area;
        public TextView perimeter;
        public TextView date;
        public TextView address;
        public TextView groupName;
        public ImageView checkBox;

        public MyFarmViewHoulder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_existing_tupian);
            name = itemView.findViewById(R.id.item_existing_name);
            area = itemView.findViewById(R.id.item_existing_mianji);
            perimeter = itemView.findViewById(R.id.item_existing_zhouchang);
            date = itemView.findViewById(R.id.item_existing_riqi);
            address = itemView.findViewById(R.id.item_existing_address);
            groupName = itemView.findViewById(R.id.item_existing_farm_group_name);
            checkBox = itemView.findViewById(R.id.item_existing_xuanze);
        }
    }
}
