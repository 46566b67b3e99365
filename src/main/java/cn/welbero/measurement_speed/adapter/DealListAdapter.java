/*
 * Binds deal records to rows showing contact, address, image, price, area, a computed total and
 * the received amount, and tracks a per-row checked flag for batch selection. Rows behave in two
 * modes: with selectMode on, a tap toggles the row's flag and a checkbox icon is shown; with it
 * off, the tap goes to the OnDealActionListener. Flags live in a position-keyed map filled once in
 * the constructor, which selectAll writes and getSelectedIds reads to map flags back to deal ids.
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

import com.bumptech.glide.Glide;

import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.ApiGetDealList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealListAdapter extends RecyclerView.Adapter<DealListAdapter.DealListViewHoulder> {
    public Context context;
    public String baseUrl="https://service.example";
    public DecimalFormat formatter=new DecimalFormat("0.00");
    public List<String> selectedIds;
    public List<ApiGetDealList.DataBean> deals;
    public boolean selectMode=false;
    /**
     * Holds one key per deal index, filled in the constructor; bindings unbox
     * selection.get(position), so each bound position needs a key.
     */
    public Map<Integer,Boolean> selection=new HashMap<>();
    /**
     * Called on row taps outside select mode and on the receive button, so it has to be set before
     * either can be tapped.
     */
    public OnDealActionListener listener;
    public DealListAdapter(Context context,List<ApiGetDealList.DataBean> deals){
        this.context=context;
        this.deals=deals;
        selectedIds=new ArrayList<>();
        for(int i=0;i<deals.size();i++){
            selection.put(i,false);
        }
       
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    /**
     * Refills the same selectedIds list on every call with the currently selected ids.
     */
    public List<String> getSelectedIds() {
        selectedIds.clear();
        for(int i=0;i<deals.size();i++){
            if(selection.get(i)){
                selectedIds.add(deals.get(i).getId());
            }
        }
        return selectedIds;
    }

    public void setListener(OnDealActionListener listener) {
        this.listener = listener;
    }






    @Override
    public void onBindViewHolder(@NonNull DealListViewHoulder houlder, final int position) {
        houlder.address.setText(deals.get(position).getAddress());
        houlder.name.setText(deals.get(position).getName());
        houlder.mobile.setText(deals.get(position).getMobile());
        // The image path is appended to baseUrl after a slash; the placeholder and error images
        // are the same icon, so a failed load shows that icon.
        Glide.with(context)
                    .load(baseUrl+"/"+deals.get(position).getImage())
                    .placeholder(R.drawable.ic_image)
                    .error(R.drawable.ic_image)
                    .fallback(R.drawable.ic_image)
                .into(houlder.image);
        // Concatenating with "" turns a null price into the text "null", which is caught here
        // along with an empty value and shown as 0.
        String priceText=deals.get(position).getPrice()+"";
        if(priceText.equals("null")||priceText.equals("")){
            houlder.price.setText("0");
        }else{
            houlder.price.setText(priceText);
        }

        String areaText=deals.get(position).getArea()+"";
        if(areaText.equals("null")||areaText.equals("")){
            houlder.area.setText("0");
        }else{
            houlder.area.setText(areaText);
        }
        // drop thousands separators before parsing
        String[] areaParts=houlder.area.getText().toString().trim().split(",");
        String areaDigits="";
        for(int i=0;i<areaParts.length;i++){
            areaDigits=areaDigits+areaParts[i];
        }
        double area = Double.valueOf(areaDigits);
        String[] priceParts=houlder.price.getText().toString().trim().split(",");
        String priceDigits="";
        for(int i=0;i<priceParts.length;i++){
            priceDigits=priceDigits+priceParts[i];
        }
        double priceDouble= Double.valueOf(priceDigits);
        // The total is price times area with two decimals, e.g. price 2 and area 1,500 give
        // 3000.00.
        houlder.total.setText(formatter.format(priceDouble*area));
        String receivedText=deals.get(position).getReceived().trim();
        // An empty received value is parsed as "0", which shows as 0.00.
        houlder.receivedAmount.setText(formatter.format(Double.valueOf(receivedText.equals("")?"0":receivedText)));
        houlder.date.setText(deals.get(position).getDate());
        if(!deals.get(position).getReceived().trim().equals("")){
            // The label is a fixed prefix followed by the raw received text.
            houlder.receivedLabel.setText("实收"+deals.get(position).getReceived());
            // The receive click is only wired when a received value exists. Otherwise it is
            // cleared below.
            houlder.receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReceiveClick(position);
                }
            });
        }else{
            houlder.receivedLabel.setText("");
            // Clearing matters because row views are recycled and may still hold a listener bound
            // for an earlier position.
            houlder.receiveButton.setOnClickListener(null);
        }

        // Visibility is set on each bind, so a change to selectMode shows only in rows bound after
        // the change.
        if(selectMode){
            houlder.checkBox.setVisibility(View.VISIBLE);
        }else if(!selectMode){
            houlder.checkBox.setVisibility(View.GONE);
        }

       if(selection.get(position)){
           houlder.checkBox.setImageResource(R.drawable.ic_checked);
       }else{
           houlder.checkBox.setImageResource(R.drawable.ic_unchecked);
       }


        // position is captured when the row is bound; in select mode the tap flips that key and
        // rebinds every row so the checkbox icon updates.
        houlder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectMode){
                    if(selection.get(position)){
                        selection.put(position,false);
                    }else if(!selection.get(position)){
                        selection.put(position,true);
                    }
                    notifyDataSetChanged();
                }else if(!selectMode){
                    listener.getItem(position);
                }

            }
        });

    }

    @NonNull
    @Override
    public DealListViewHoulder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.list_deal_item,parent,false);
        return new DealListViewHoulder(view);
    }

    /**
     * Sets every flag from 0 to deals.size()-1 to the same value and rebinds all rows.
     */
    public void selectAll(boolean select) {
        for(int i=0;i< deals.size();i++){
            selection.put(i,select);
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag and does not rebind, so callers refresh the list themselves for visible
     * rows to show or hide the checkbox.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The pairing of fields to view ids is set by the code below, not by name: total is bound to
     * deal_total_area and receivedAmount to total_price_deal.
     */
    public class DealListViewHoulder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView address;
        public TextView mobile;
        public TextView price;
        public TextView date;
        public TextView area;
        public TextView receivedAmount;
        public TextView total;
        public ImageView image;
        public ImageView checkBox;
        public ImageView receiveButton;
        public TextView receivedLabel;
        public DealListViewHoulder(@NonNull View itemView) {
            super(itemView);
            receivedAmount=itemView.findViewById(R.id.total_price_deal);
            receivedLabel=itemView.findViewById(R.id.receive_number);
            price=itemView.findViewById(R.id.price_deal);
            area=itemView.findViewById(R.id.area_deal);
            date=itemView.findViewById(R.id.date_deal);
            receiveButton=itemView.findViewById(R.id.add_receive_button_deal);
            checkBox=itemView.findViewById(R.id.checkbox_deal);
            total=itemView.findViewById(R.id.deal_total_area);
            address=itemView.findViewById(R.id.address_deal);
            name=itemView.findViewById(R.id.name_deal);
            mobile=itemView.findViewById(R.id.mobile_deal);
            image=itemView.findViewById(R.id.plot_image_deal);
        }
    }

    /**
     * getItem receives the tapped position outside select mode; onReceiveClick is reachable only
     * from rows that have a non-empty received value.
     */
    public interface OnDealActionListener{
        void getItem(int position);
        void onReceiveClick(int position);
    }
    
}
